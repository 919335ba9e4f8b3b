/*
 * Overrides FileCollector callbacks so that each file kind becomes a FileItem in the result list.
 * Each callback receives a File and a result list whose element 0 collects folders and element 1
 * collects files. File callbacks add an item only when the BrowserActivity mode allows that kind,
 * and folders are added in every mode. Word and spreadsheet files are routed through onPdf, so
 * they become documents.
 */
package com.renneza.timelock.filebrowser;

import java.io.File;
import java.util.ArrayList;

class FileListCollector extends FileCollector {

	final BrowserActivity activity;

	FileListCollector(final BrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDirectory(File file, ArrayList result) {
		// Skips folders whose names start with a dot, such as ".cache".
		if (!file.getName().startsWith(".")) {
			FileItem item = new FileItem();
			item.isFolder = true;
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			((ArrayList) result.get(0)).add(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onImage(File file, ArrayList result) {
		// Images are added for type 1 and for no type, and left out for types 2, 3 and 4.
		if (activity.isImagesMode()) {
			final FileItem item = new FileItem();
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			item.isImage = true;
			((ArrayList) result.get(1)).add(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onVideo(File file, ArrayList result) {
		// Videos are added for type 2 and for no type.
		if (activity.isVideosMode()) {
			final FileItem item = new FileItem();
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			item.isVideo = true;
			((ArrayList) result.get(1)).add(item);
		}
	}

	@SuppressWarnings("unchecked")
	protected void collectAudio(File file, ArrayList result) {
		// Audio is listed only in mode 3. The base walker has no audio kind, so nothing calls this.
		if (activity.isDocumentMode()) {
			final FileItem item = new FileItem();
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			item.isAudio = true;
			((ArrayList) result.get(1)).add(item);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPdf(File file, ArrayList result) {
		// Documents are listed in modes 3 and 4 (the document file browser).
		if (activity.isAnyFileMode()) {
			final FileItem item = new FileItem();
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			item.isDocument = true;
			((ArrayList) result.get(1)).add(item);
		}
	}

	@Override
	protected void onWord(File file, ArrayList result) {
		// Word files become document items and follow the same mode check as PDFs.
		onPdf(file, result);
	}

	@Override
	protected void onSpreadsheet(File file, ArrayList result) {
		onPdf(file, result);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onOther(File file, ArrayList result) {
		// Other files (archives) are listed in modes 3 and 4.
		if (activity.isAnyFileMode()) {
			final FileItem item = new FileItem();
			item.path = file.getAbsolutePath();
			item.name = file.getName();
			// Every file that reaches onOther is flagged as an archive.
			item.isArchive = true;
			((ArrayList) result.get(1)).add(item);
		}
	}
}
