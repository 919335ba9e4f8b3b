/*
 * Prepares an item for sharing by email in the background. prepareFile has the activity create a
 * temp file for the item's type and decrypts the item into it. It returns 1 on success, -1 when no
 * temp path was set, and -2 on any exception. showResult acts only while the email dialog is still
 * open: it closes the dialog and then either opens an email chooser with the file attached or
 * shows a failure alert. updateProgress writes size progress into that dialog.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import app.files.FileTools;

import com.renneza.timelock.pro.android.FileEntry;
import com.renneza.timelock.pro.android.R;

import common.view.ProgressCallback;

import java.io.File;

class ShareFileTask extends ProgressCallback {
    final MediaViewActivity activity;
    private final FileEntry item;

    ShareFileTask(MediaViewActivity activity, FileEntry item) {
        this.activity = activity;
        this.item = item;
    }

    protected Integer prepareFile(Void... aVoid) {
        try {
            activity.createTempFile(item.getFileType());

            // createTempFile reports its result only through activity.tempFilePath, which is read
            // here and again in showResult.
            if (activity.tempFilePath == null) {
                return -1;
            } else {
                File dec = new File(activity.tempFilePath);
                FileTools.copyDecrypt(item.getFilePath(), dec, activity.getPasscode(), this);
            }
        } catch (Exception ex) {
            return -2;
        }

        return 1;
    }

    protected void showResult(Integer shareResult) {
        // If the dialog is already closed, the result is dropped and no chooser opens.
        if (activity.getEmailDialog().isShowing()) {
            activity.getEmailDialog().dismiss();
            activity.markActive();
            if (shareResult > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks for apps that can send email.
                shareIntent.setType("message/rfc822");
                shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.view_share_email_content));

                // The attachment is a file URI pointing to the decrypted temp copy.
                Uri attachment = Uri.fromFile(new File(activity.tempFilePath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                activity.startActivity(Intent.createChooser(shareIntent, "Send email"));
            } else {
                new AlertDialog.Builder(activity).setMessage(R.string.view_email_prepare_fail_external)
                        .setNeutralButton(R.string.btn_ok1, null).create().show();
            }
        }
    }

    protected void updateProgress(Integer... rv) {
        super.onProgressUpdate(rv);

        // A first value above 8888 skips the update. Otherwise rv[1] and rv[2] are byte sizes
        // shown in megabytes, and negative ones show as ?; for example, 1048576 and 2097152 show
        // "1.00/2.00".
        if (rv[0] > 8888) {

        } else {
            if (activity.getEmailDialog().isShowing()) {
                String message = activity.getString(R.string.view_email_preparing);
                if (rv[1] >= 0 || rv[2] >= 0) {
                    String sizeSent = String.format("%.2f", rv[1] / 1048576f);
                    String sizeTotal = String.format("%.2f", rv[2] / 1048576f);
                    message += "\n" + (rv[1] < 0 ? "?" : sizeSent) + "/" + (rv[2] < 0 ? "?" : sizeTotal);
                }
                activity.getEmailDialog().setMessage(message);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return prepareFile((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        showResult((Integer) o);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }
}
