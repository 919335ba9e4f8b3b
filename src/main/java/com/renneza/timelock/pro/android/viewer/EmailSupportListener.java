/*
 * Builds a support email and opens it when the dialog button is clicked. The recipient, subject
 * and body come from string resources, with the device model and OS release added to the body. The
 * given file is attached, and a chooser lets the user pick the sending app.
 */
package com.renneza.timelock.pro.android.viewer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.renneza.timelock.pro.android.R;

import java.io.File;

class EmailSupportListener implements DialogInterface.OnClickListener {
	final SafeFolderActivity activity;
	private final File file;
	
	EmailSupportListener(SafeFolderActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String to = activity.getString(R.string.settingSupportEmailTo);
		String body = activity.getString(R.string.settingSupportEmailContent1)
				+ Build.MODEL + activity.getString(R.string.settingSupportEmailContent3)
				+ Build.VERSION.RELEASE + activity.getString(R.string.settingSupportEmailContent4);
		String subject = activity.getString(R.string.settingSupportEmailSubject) + " / "
				+ activity.getString(R.string.safe_import_faile_support_title);
		
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		
		// The chooser lets the user pick which app sends the message, rather than using a default.
		activity.startActivity(Intent.createChooser(email, "Send email"));
	}
}
