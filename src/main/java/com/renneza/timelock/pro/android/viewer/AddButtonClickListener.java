/*
 * Click handler for the add button of ImportVoiceActivity; each click opens the recording screen
 * through startRecording.
 */
package com.renneza.timelock.pro.android.viewer;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {
    final ImportVoiceActivity owner;

    AddButtonClickListener(ImportVoiceActivity owner) {this.owner = owner;}

    @Override
    public void onClick(View v) {
        owner.startRecording();
    }
}
