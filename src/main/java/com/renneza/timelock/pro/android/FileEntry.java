package com.renneza.timelock.pro.android;

/**
 * Entity interface for files
 */
public interface FileEntry
{
	/**
	 * PasscodeChangeTask reads getFilePath to re-encrypt the file in place and passes null to
	 * setDecryptedPath.
	 */
	int getId();

	void setImageKind(int type);

	/**
	 * Set the full path to the decrypted copy of the file.
	 * @param path The full path to the decrypted copy.
	 */
	void setDecryptedPath(String path);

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
	 * @return The full path to the decrypted copy.
	 */
	String getDecryptedPath();

	boolean isDecrypted();

	int getImageKind();

	String getDescription();
}
