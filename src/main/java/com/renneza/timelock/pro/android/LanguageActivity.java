/*
 * Language picker: each row in LANGUAGE_IDS is tagged with its index and shares one click
 * listener, and onResume marks the row whose index equals getLanguageIndex with a checkmark beside
 * its flag. applyLanguage refreshes the application's headers, stores the choice and restarts the
 * activity. Back finishes and starts SettingActivity rather than only closing.
 */
package com.renneza.timelock.pro.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class LanguageActivity extends BaseActivity {

	public static final int[] LANGUAGE_IDS = new int[] {
		R.id.languageSystem, R.id.languageEnglish, R.id.languageEspanol,
		R.id.languageFrancais, R.id.languageDeutsch, R.id.languagePortuguese,
		R.id.languageItalian, R.id.languageChineseSimplified
	};

	/**
	 * Parallel to LANGUAGE_IDS by index; the 0 for the system row means no left icon, since
	 * setCompoundDrawablesWithIntrinsicBounds treats 0 as none.
	 */
	public static final int[] FLAG_DRAWABLES = new int[] {
		0, R.drawable.flag_en, R.drawable.flag_es, R.drawable.flag_fr,
		R.drawable.flag_de, R.drawable.flag_pt_br, R.drawable.flag_it,
		R.drawable.flag_zh_cn
	};

	final View.OnClickListener itemClickListener = new LanguageClickListener(this);

	@Override
	public void onBackPressed() {
		returnToSettings();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_language);
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshSelection();
	}

	private void returnToSettings() {
		finish();
		Intent settingsIntent = new Intent(this, SettingActivity.class);
		startActivity(settingsIntent);
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	void applyLanguage(int index) {
		TimeLockApplication app = (TimeLockApplication) getApplication();
		app.refreshHeaders();
        setLanguage(index);
		restartActivity();
	}

	private void bindListeners() {
		for (int i = 0; i < LANGUAGE_IDS.length; i++) {
			View languageItem = findViewById(LANGUAGE_IDS[i]);
			languageItem.setTag(Integer.valueOf(i));
			languageItem.setOnClickListener(itemClickListener);
		}
	}

	private void refreshSelection() {
		for (int i = 0; i < LANGUAGE_IDS.length; i++) {
			TextView languageView = (TextView) findViewById(LANGUAGE_IDS[i]);
			// getLanguageIndex is called on every pass, and an index outside the table marks no
			// row.
			if (i == getLanguageIndex()) {
				languageView.setCompoundDrawablesWithIntrinsicBounds(
					FLAG_DRAWABLES[i], 0, R.drawable.checkmark, 0);
			} else {
				languageView.setCompoundDrawablesWithIntrinsicBounds(
					FLAG_DRAWABLES[i], 0, 0, 0);
			}
		}
	}

}
