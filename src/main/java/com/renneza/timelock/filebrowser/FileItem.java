/*
 * Holds one grid entry: its absolute path, its display name, and kind flags that FileListCollector
 * sets.
 */
package com.renneza.timelock.filebrowser;

public class FileItem {

	public boolean isFolder = false;
	public boolean isVideo = false;
	public boolean isImage = false;
	public boolean isDocument = false;
	public boolean isAudio = false;
	public boolean isArchive = false;

	public String path;
	public String name;
}
