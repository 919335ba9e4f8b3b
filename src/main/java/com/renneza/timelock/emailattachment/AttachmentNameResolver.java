/*
 * Works out a file name for an attachment content URI. resolveName picks one of two lookups from
 * the URI text. For a URI containing the gmail-ls marker, resolveGmailName queries the part of the
 * URI before "/attachments/" for a joined info column and finds the entry whose first field
 * matches the attachment number. For any other URI, queryDisplayName reads the display name
 * column. Any exception becomes a null result.
 */
package com.renneza.timelock.emailattachment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

public class AttachmentNameResolver {

	// Attachment info entries use a pipe (|) to delimit their fields
	static String nameSeparatorPattern = "\\|";
	static String[] displayNameColumn = { OpenableColumns.DISPLAY_NAME };
	static String gmailAuthorityMarker = "gmail-ls";
	static String saveDialogTag = "SaveDialog";
	static String attachmentsPathMarker = "/attachments/";
	static String attachmentInfoKey = "joinedAttachmentInfos";
	static String[] attachmentInfoColumns = { attachmentInfoKey };
	Context context;

	public AttachmentNameResolver(Context context) {
		this.context = context;
	}

	/**
	 * Reads only the first row of the display name column. A null cursor or an empty result gives
	 * null.
	 */
	private String queryDisplayName(final String uriString) {
		ContentResolver contentResolver = context.getContentResolver();
		final Uri uri = Uri.parse(uriString);
		final Cursor attachmentCursor = contentResolver.query(uri,
				displayNameColumn, null, null, null);
		if (attachmentCursor != null) {
			try {
				if (attachmentCursor.moveToFirst()) {
					return attachmentCursor.getString(0);
				}
			} finally {
				attachmentCursor.close();
			}
		}
		return null;
	}

	private String resolveGmailName(final String uriString) {
		Log.d("attachlog", "resolveGMail: " + uriString);
		ContentResolver contentResolver = context.getContentResolver();

		final int attachmentsStart = uriString
				.indexOf(attachmentsPathMarker);
		if (attachmentsStart != -1) {
			// Query the part before the attachments marker for the joined
			// attachment infos and look up the entry with the attachment's
			// number.
			final String authorityAndPath = uriString
					.substring(0, attachmentsStart);
			final String attachmentNumber = uriString.substring(attachmentsStart
					+ attachmentsPathMarker.length(), uriString.indexOf('/',
					attachmentsStart + attachmentsPathMarker.length() + 1));
			final Cursor attachmentInfo = contentResolver.query(
					Uri.parse(authorityAndPath), attachmentInfoColumns, null, null,
					null);
			if (attachmentInfo != null) {
				if (attachmentInfo.moveToFirst()) {
					final String joinedInfos = attachmentInfo.getString(0);
					// Entries are separated by newlines. For an entry such as "3|report.pdf", the
					// second field is returned when the first field equals the number. An entry
					// without a pipe that matches would throw, which also ends as null.
					final String[] attachments = joinedInfos.split("\n");
					for (String attachment : attachments) {
						final String[] attachmentParts = attachment
								.split(nameSeparatorPattern);
						if (attachmentParts[0].equals(attachmentNumber)) {
							return attachmentParts[1];
						}
					}
				}
			}
		}
		return null;
	}

	public String resolveName(Uri uri) {
		String filename = null;
		// A missing URI yields the four-letter text "null", not a null reference. Callers
		// therefore do not fall back to another name, and the save step later fails on the missing
		// URI instead.
		if (uri == null) {
			filename = "null";
		} else {
			try {
				final String uriString = uri.toString();
				if (uriString.contains(gmailAuthorityMarker)) {
					filename = resolveGmailName(uriString);
				} else {
					filename = queryDisplayName(uriString);
				}
			} catch (Exception e) {
			}
		}
		return filename;
	}
}
