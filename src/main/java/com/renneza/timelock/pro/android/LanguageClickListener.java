/*
 * Reads the integer tag of the clicked view and passes it to applyLanguage, so each language row
 * carries its own choice as its tag.
 */
package com.renneza.timelock.pro.android;

import android.view.View;

class LanguageClickListener implements View.OnClickListener {
    final LanguageActivity activity;

    LanguageClickListener(LanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int selected = LanguageActivity.getTagInt(view);
        activity.applyLanguage(selected);
    }
}
