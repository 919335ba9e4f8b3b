/*
 * Handles an incoming attachment by naming it and handing it to an AttachmentSaveTask. onCreate
 * shows the layout and calls loadAttachment. loadAttachment tries AttachmentNameResolver first and
 * then a name built from the intent's MIME type. If neither gives a name, it shows an input
 * message. Otherwise the task runs and later calls back onSaveSuccess or showMessage.
 */
package com.renneza.timelock.emailattachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.renneza.timelock.pro.android.R;

public class PopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailattachment);
		loadAttachment();
	}

	private void loadAttachment() {
		final AttachmentNameResolver nameResolver = new AttachmentNameResolver(
				this);
		// With no URI the resolver returns "null", so this path still starts a save, which then
		// fails and shows the unknown message.
		String filename = nameResolver.resolveName(getAttachmentUri());
		if (filename == null) {
			try {
				filename = nameFromMimeType();
			} catch (Exception e) {
			}
		}
		if (filename == null) {
			showMessageById(R.string.attachment_input);
			return;
		}
		saveAttachment(filename);
	}

	private void saveAttachment(String filename) {
		final AttachmentSaveTask saveTask = new AttachmentSaveTask(this);
		saveTask.execute(filename);
	}

	final void showMessage(final String message) {
		// Hides the loading view so only the message remains. A null message means the save
		// failed, and the generic unknown text is shown.
		findViewById(R.id.loading).setVisibility(View.GONE);
		final TextView messageView = (TextView) findViewById(R.id.message);
		messageView.setVisibility(View.VISIBLE);
		if (message == null) {
			messageView.setText(getString(R.string.attachment_unknown));
		} else {
			messageView.setText(message);
		}
	}

	final void onSaveSuccess() {
		// The toast is still shown after finish because it only needs this context to be created.
		finish();
		Toast.makeText(this, R.string.attachment_success, Toast.LENGTH_SHORT)
				.show();
	}

	final Uri getAttachmentUri() {
		Uri uri = getIntent().getData();
		if (uri == null) {
			// Intents that carry no data URI may pass the attachment as a stream extra instead.
			uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
		}
		return uri;
	}

	private void showMessageById(int messageId) {
		showMessage(getString(messageId));
	}

	/**
	 * Builds a name from the MIME type: "image/png" gives "attach.png", and an unknown type gives
	 * "attach.dat".
	 */
	private String nameFromMimeType() {
		final String type = getIntent().resolveType(PopupActivity.this);
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(
				type);
		if (extension == null) {
			extension = "dat";
		}
		return "attach".concat(".").concat(extension);
	}

}
