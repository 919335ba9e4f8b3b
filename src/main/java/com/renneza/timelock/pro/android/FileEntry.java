package com.renneza.timelock.pro.android;

/**
 * Entity interface for files
 */
public interface FileEntry
{
	/**
	 * PasscodeChangeTask reads getFilePath to re-encrypt the file in place and passes null to
	 * setThumbnailPath.
	 */
	int getId();

	void setImageKind(int type);

	/**
	 * Set the full path to the thumbnail file.
	 * @param path The full path to the thumbnail image.
	 */
	void setThumbnailPath(String path);

	void setDecrypted(boolean decrypted);

	int getFileType();

	long getTimestamp();

	/**
	 * @return The full path to the encrypted file.
	 */
	String getFilePath();

	String getThumbnail();

	String getEncThumb();

	/**
	 * @return The full path to the thumbnail.
	 */
	String getThumbnailPath();

	boolean isDecrypted();

	int getImageKind();

	String getDescription();
}
