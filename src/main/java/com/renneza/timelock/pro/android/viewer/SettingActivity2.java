/*
 * Settings screen that turns taps on a fixed list of rows into screen launches, a support email or
 * purchase dialogs, and holds two toggles, external storage and notes folder visibility, as
 * fields. onCreate inflates the layout and initViews wires every listener. onResume reads both
 * toggles and the feature keys from TimeLockApplication and redraws the rows, and onPause writes
 * back any toggle that differs from the stored value. Feature keys 2 or 4 gate the security rows
 * and key 3 gates the notes row, deciding whether a row works or offers a purchase dialog.
 * Protected hooks let subclasses change how the external row behaves.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renneza.timelock.pro.android.CacheActivity;
import com.renneza.timelock.pro.android.CodeActivity;
import com.renneza.timelock.pro.android.DestructionActivity;
import com.renneza.timelock.pro.android.FullGuideActivity;
import com.renneza.timelock.pro.android.IFileActivity;
import com.renneza.timelock.pro.android.LanguageActivity;
import com.renneza.timelock.pro.android.LockActivity;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SecureActivity;
import com.renneza.timelock.pro.android.SoundActivity;
import com.renneza.timelock.pro.android.SpyActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.FeatureKeys;

public class SettingActivity2 extends LockTimeoutActivity
{
	/**
	 * A row's position in this array is the index passed to onSettingItemSelected (settingSpy is
	 * 8, settingCache is 10), so reordering the array changes which action each row triggers.
	 */
	private static int[] settingIds = {R.id.settingSound,R.id.settingPasscode,R.id.settingDestruction,R.id.settingLanguage,R.id.settingIFile,R.id.settingHelp,R.id.settingSupport,R.id.settingLock,R.id.settingSpy,R.id.settingSecured,R.id.settingCache};
	/**
	 * Working copies of the two toggles, package-visible so the listeners can flip them; onResume
	 * loads them and onPause saves them.
	 */
	boolean externalEnabled;
	boolean notesEnabled;

	/**
	 * One listener instance serves every row; rows are told apart by their tag, not by the view.
	 */
	private final View.OnClickListener itemClickListener  = new SettingItemClickListener(this);

	/**
	 * Rows 8 to 10 are usable when feature key 2 or key 4 is set: 8 opens SpyActivity, 9
	 * SecureActivity and any other index CacheActivity. Without either key the package dialog is
	 * shown instead.
	 */
	private void handleSecurityItem(int i) {
		TimeLockApplication app = (TimeLockApplication)getApplication();
		boolean flag = app.getSettingBoolean(FeatureKeys.KEYS[2]);
		boolean flag1 = app.getSettingBoolean(FeatureKeys.KEYS[4]);
		if(flag || flag1) {
			if(i == 8)
				openActivity(SpyActivity.class);
			else
			if(i == 9)
				openActivity(SecureActivity.class);
			else
				openActivity(CacheActivity.class);
		} else {
			showSecurityPackageDialog();
		}
	}
	
	/**
	 * Dispatches on the row index from settingIds; indices 0 to 10 each have a case, so the toast
	 * appears only for an index outside that range.
	 */
	void onSettingItemSelected(int i) {
		switch (i) {
		default:
			Toast.makeText(this, "Not implement yet.", Toast.LENGTH_SHORT).show();
			return;
		case 5: // '\005'
			openFullGuide();
			return;
		case 7: // '\007'
			openActivity(LockActivity.class);
			return;
		case 8: // '\b'
		case 9: // '\t'
		case 10: // '\n'
			handleSecurityItem(i);
			return;
		case 3: // '\003'
			openLanguage();
			return;
		case 1: // '\001'
			openActivity(CodeActivity.class);
			return;
		case 2: // '\002'
			openActivity(DestructionActivity.class);
			return;
		case 6: // '\006'
			sendSupportEmail();
			return;
		case 0: // '\0'
			openActivity(SoundActivity.class);
			return;
		case 4: // '\004'
			openActivity(IFileActivity.class);
			break;
		}
	}

	/**
	 * overridePendingTransition follows finish so these animations replace the default exit
	 * transition.
	 */
	private void goBack()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_fade_out);
	}

	/**
	 * This screen is finished, and so removed from the back stack, before LanguageActivity starts.
	 */
	private void openLanguage()
	{
		finish();
		Intent intent = new Intent(this, LanguageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	private void openFullGuide()
	{
		// FIRSTGUIDE is passed as false; the guide opens over this screen, which stays on the back
		// stack.
		Intent intent = new Intent(this, FullGuideActivity.class);
		intent.putExtra("FIRSTGUIDE", false);
		startActivity(intent);
		overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
	}

	private void initViews()
	{
		// Every id must exist in activity_setting; otherwise findViewById returns null and setTag
		// throws.
		for (int i = 0; i < settingIds.length; i++)
		{
			View view = findViewById(settingIds[i]);
			view.setTag(Integer.valueOf(i));
			view.setOnClickListener(itemClickListener);
		}

		// The destruction row and its divider are made visible only when feature key 0 is set;
		// otherwise they keep the layout's visibility.
		if (((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[0]))
		{
			findViewById(R.id.settingDestruction).setVisibility(View.VISIBLE);
			findViewById(R.id.settingDestructionLine).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.settingExternal).setOnClickListener(new ExternalToggleListener(this));
		setupSecuritySegment();
		setupNotesSegment();
	}
	
	private void setupSecuritySegment() {
		findViewById(R.id.settingSecuritySegment).setOnClickListener(new SecuritySegmentListener(this));
	}
	
	private void setupNotesSegment() {
		findViewById(R.id.settingNotesSegment).setOnClickListener(new NotesSegmentListener(this));
	}
	
	/**
	 * Buy calls onNotesPurchase through NotesPurchaseDialogListener; Cancel has no listener and
	 * just closes the dialog.
	 */
	final void showNotesPurchaseDialog() {
		DialogInterface.OnClickListener clickbutton = new NotesPurchaseDialogListener(this);
		(new AlertDialog.Builder(this)).setTitle(R.string.setting_header_51).setMessage(R.string.note_package_description).setNegativeButton(R.string.btn_cancel, null).setPositiveButton(R.string.btn_buy, clickbutton).create().show();
	}
	
	/**
	 * Empty here; being protected, it can be overridden by a subclass to act on the Buy button.
	 */
	protected void onNotesPurchase() {
	}
	
	/**
	 * The package layout, inflated with no parent, becomes the dialog body; Buy calls pauseHelper
	 * and Cancel only closes.
	 */
	final void showSecurityPackageDialog() {
		Log.d("meobudebug", "showSecurityPackagePopup");
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.activity_setting_package_security, null);
		DialogInterface.OnClickListener clickbutton = new SecurityPackageDialogListener(this);
		(new AlertDialog.Builder(this)).setTitle(R.string.package_security_title).setView(view).
		setNegativeButton(R.string.btn_cancel, null).setPositiveButton(R.string.btn_buy, clickbutton).create().show();
	}
	
	private void sendSupportEmail()
	{
		// The body is three resource strings with the device model and the Android release
		// inserted between them.
		String s = getString(R.string.settingSupportEmailTo);
		String s1 = getString(R.string.settingSupportEmailSubject);
		String s2 = "";
		String s3 = s2 + getString(R.string.settingSupportEmailContent1);
		String s4 = s3 + android.os.Build.MODEL;
		String s6 = s4 + getString(R.string.settingSupportEmailContent3);
		String s7 = s6 + android.os.Build.VERSION.RELEASE;
		String s8 = s7 + getString(R.string.settingSupportEmailContent4);
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("message/rfc822");
		intent.putExtra("android.intent.extra.EMAIL", new String[] { s });
		intent.putExtra("android.intent.extra.SUBJECT", s1);
		intent.putExtra("android.intent.extra.TEXT", s8);
		startActivity(Intent.createChooser(intent, "Send email"));
	}

	/**
	 * Reads the stored flag and redraws the switch; SettingExternalActivity overrides this as
	 * empty.
	 */
	protected void loadExternalSetting() {
		externalEnabled = ((TimeLockApplication) getApplication()).isStoreExternalEnabled();
		updateExternalSwitch();
	}

	/**
	 * Shared launcher for rows and subclass listeners; unlike openLanguage it keeps this screen
	 * open.
	 */
	protected void openActivity(Class activity) {
		startActivity(new Intent(this, activity));
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}
	
	protected void updateExternalSwitch() {
		// The right-hand drawable shows on or off, and the sdcard icon stays on the left in both
		// states.
		if(externalEnabled)
			((TextView)findViewById(R.id.settingExternal)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sdcard, 0, R.drawable.switch_on, 0);
		else
			((TextView)findViewById(R.id.settingExternal)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sdcard, 0, R.drawable.switch_off, 0);
	}
	
	/**
	 * Writes only when the field differs from the stored value, so an unchanged flag causes no
	 * write.
	 */
	protected void saveExternalSetting() {
		TimeLockApplication app = (TimeLockApplication)getApplication();
		boolean flag = app.isStoreExternalEnabled();
		if(externalEnabled != flag)
			app.setStoreExternalEnabled(externalEnabled);
	}
	
	/**
	 * Empty here; SecurityPackageDialogListener calls it on Buy, so a subclass override decides
	 * what that does.
	 */
	protected void pauseHelper() {
	}
	
	/**
	 * With feature key 3 the title is setting_header_5 and the notes row shows a switch for
	 * notesEnabled. Without it the title becomes setting_header_51 with a purchase icon, and the
	 * notes row loses all drawables.
	 */
	protected void updateNotesSegment() {
		TimeLockApplication app = (TimeLockApplication)getApplication();
		boolean flag = app.getSettingBoolean(FeatureKeys.KEYS[3]);
		if(flag) {
			TextView textview = (TextView) findViewById(R.id.settingNotesSegmentTitle);
			textview.setText(R.string.setting_header_5);
			textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if(notesEnabled)
				((TextView)findViewById(R.id.settingNotes)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_notes, 0, R.drawable.switch_on, 0);			
			else
				((TextView)findViewById(R.id.settingNotes)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_notes, 0, R.drawable.switch_off, 0);		
		} else {
			TextView textview = (TextView) findViewById(R.id.settingNotesSegmentTitle);
			textview.setText(R.string.setting_header_51);
			textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_purchase, 0);
			((TextView)findViewById(R.id.settingNotes)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	/**
	 * Same key 2 or key 4 test as handleSecurityItem. Unlocked rows get their icons and arrows;
	 * locked ones lose them and the title gains a purchase icon. The cache row keeps its icon and
	 * arrow either way.
	 */
	protected void updateSecuritySegment() {
		TimeLockApplication app = (TimeLockApplication)getApplication();
		boolean flag = app.getSettingBoolean(FeatureKeys.KEYS[2]);
		boolean flag1 = app.getSettingBoolean(FeatureKeys.KEYS[4]);
		if(flag || flag1) {
			TextView textview = (TextView) findViewById(R.id.settingSecuritySegmentTitle);
			textview.setText(R.string.setting_header_4);
			textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((TextView)findViewById(R.id.settingSecured)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_securedfolder, 0, R.drawable.arrow, 0);			
			((TextView)findViewById(R.id.settingSpy)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_intruder, 0, R.drawable.arrow, 0);		
			((TextView)findViewById(R.id.settingCache)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autolock, 0, R.drawable.arrow, 0);	
		} else {
			TextView textview = (TextView) findViewById(R.id.settingSecuritySegmentTitle);
			textview.setText(R.string.setting_header_41);
			textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_purchase, 0);
			((TextView)findViewById(R.id.settingSecured)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((TextView)findViewById(R.id.settingSpy)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((TextView)findViewById(R.id.settingCache)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_autolock, 0, R.drawable.arrow, 0);	
		}
	}
	
	@Override
	public void onBackPressed()
	{
		goBack();
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		// The layout must be set before initViews, which looks up every row by id.
		super.onCreate(bundle);
		setContentView(R.layout.activity_setting);
		initViews();
	}

    @Override
	protected void onPause() {
		super.onPause();
		saveExternalSetting();
		TimeLockApplication app = (TimeLockApplication)getApplication();
		boolean flag = app.getSettingBoolean(FeatureKeys.KEYS[3]);
		boolean flag1 = app.isNotesFolderVisible();
		// Written only if feature key 3 is enabled and the value changed. updateFolderPage is
		// called for 0x7ffffffe with the same value.
		if(flag && notesEnabled != flag1) {
			app.setNotesFolderVisible(notesEnabled);
			app.updateFolderPage(0x7ffffffe, notesEnabled);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Order matters: load the external flag, redraw security, then read notesEnabled before
		// updateNotesSegment so the switch shows the stored visibility rather than a stale field.
		loadExternalSetting();
		updateSecuritySegment();
		notesEnabled = ((TimeLockApplication)getApplication()).isNotesFolderVisible();
		updateNotesSegment();
	}
	
}
