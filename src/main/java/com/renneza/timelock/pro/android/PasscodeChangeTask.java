package com.renneza.timelock.pro.android;

import android.widget.Toast;

import app.files.FileTools;
import com.renneza.timelock.pro.android.data.ExtendedRecord;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;
import common.view.CopyCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Background task which updates all encrypted files to set the new passcode.
 * 
 */
class PasscodeChangeTask extends CopyCallback
{
	final ChangePasscodeActivity activity;
    private final int hourValue,  minuteValue,  secondValue;

    /**
     * Creates a new instance of this task with the wanted new passcode.
     * 
     * @param activity_ The owning activity.
     * @param _hour The new hour.
     * @param _minute The new minute.
     * @param _second The new second.
     */
    PasscodeChangeTask(ChangePasscodeActivity activity_, int _hour, int _minute, int _second) {
    	activity = activity_;
        hourValue = _hour;
		minuteValue = _minute;
		secondValue = _second;
    }
    
    /**
     * Collects the files of all folders and processes them one by one
     * (decrypting with the current passcode and encrypting with the new passcode).
     * 
     * @param params Currently not used.
     * @return 1 on success, otherwise the negated number of files that could not be converted.
     */
    protected Integer reencryptFiles(Void... params) {
        // Old code for decryption; the new code is built from the three chosen values.
        String oldCode = activity.getPasscode();
        String newCode = TimeLockApplication.formatLockCode(hourValue, minuteValue, secondValue);
        
        ArrayList<FileEntry> fileList = new ArrayList<>();
        // Files from all folders are gathered into one list before any is touched.
        Enumeration<ExtendedRecord> folders = ((TimeLockApplication)activity.getApplication()).getFolderTable().elements();
        while(folders.hasMoreElements()) {
        	ExtendedRecord folder = folders.nextElement();
        	fileList.addAll(folder.getItems());
        }
        
        // With no files, 1 is returned and nothing changes.
        if (fileList != null && !fileList.isEmpty() &&
                fileList.size() > 0) {
            int failedFiles = 0;
            totalCount = fileList.size();
            // One temp file is reused for every entry, so files are processed strictly one after
            // another.
            String sharedTempPath = ThumbnailGenerator.buildTimestampPaths(activity, false)[0];
            
            File tmpCopyOut = new File(sharedTempPath);

            for (int i = 0; i < fileList.size(); i++) {
            	// 1-based, so the first file reports 1 of totalCount.
            	currentIndex = i+1;
            	reportProgress(-1, -1);
                
                FileEntry oldRec = fileList.get(i);

                try {
                    if(oldRec.getDecryptedPath() != null) {
                        try {
                        	// The thumbnail is deleted and its path cleared even when the file
                        	// conversion below fails.
                        	new File(oldRec.getDecryptedPath()).delete();
                        } catch(Exception e) {}
                        
                        oldRec.setDecryptedPath(null);
                    }

                    // Decrypts into the temp file with the old code, then encrypts it back over
                    // the original path with the new code.
                    FileTools.copyDecrypt(oldRec.getFilePath(), tmpCopyOut, oldCode, this);
                    FileTools.copyEncrypt(tmpCopyOut, new File(oldRec.getFilePath()), newCode, this);

                } catch (Exception e) {
                    // A failed file is counted and the loop goes on with the next one.
                    failedFiles++;
                    e.printStackTrace();
                }
            }
            
    		// The temp file is removed once, after all entries.
    		try {tmpCopyOut.delete();} catch(Exception e) {}
            
            // e.g. 3 failed files give -3; none give 1. Zero is never returned.
            return (failedFiles > 0) ? -failedFiles : 1;
        } else {
            return 1;
        }
    }
    
    /**
     * Hides the progress of the owning activity, shows a status message
     * and stores the new lock time.
     * 
     * A positive result value indicates success.
     * 
     * @param result The result of the passcode change
     *               operation (negated error count on failure).
     */
    protected void onPasscodeChanged(Integer result) {
        activity.hideProgress();
        // The lock time is stored below in both branches, even when some files failed.
        if (result >= 0) {
            Toast.makeText(activity, "Change passcode success!!!",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, "Cannot convert " + -result + " files.",
                    Toast.LENGTH_SHORT).show();
        }
        ((TimeLockApplication)activity.getApplication()).applyLockTime(hourValue, minuteValue,secondValue);
        activity.showTime(activity.hour,activity.minute,activity.second);
    }

    /**
     * Sets the progress message to display the file count and, if known,
     * the processed megabytes.
     * 
     * @param values Progress values; nothing is shown if values[0] is above 8888.
     */
    protected void updateProgressMessage(Integer... values) 
    {
        super.onProgressUpdate(values);
        if (activity.getProgressDialog().isShowing()) {
            // Updates with values[0] above 8888 are ignored.
            if(values[0] > 8888) {
                return;
            }

            // values[1] and values[2] fill the placeholders of the count line.
            String line1 = String.format(
                    activity.getString(R.string.changecode_changepass_percentage_processing),
                    values[1],
                    values[2]);

            // values[3] is the byte position and values[4] the file length; negative means
            // unknown.
            if(values[3] >= 0 || values[4] >= 0) {
                
                int prog_A = values[3];
                int prog_B = values[4];
                // each file is copied twice (decrypt, then encrypt)
                if (values[0] > 0) {
                    // In the second pass the first pass's bytes are added. For a 1 MiB file half
                    // encrypted: 524288 + 1048576 of 2097152 bytes, shown as 1.50/2.00.
                    prog_A += values[4];
                }
                prog_B += values[4];

                String sPosition,sLength;

                // Bytes to MiB with two decimals.
                sPosition = String.format("%.2f", prog_A/(1024f*1024f));
                sLength = String.format("%.2f", prog_B/(1024f*1024f));

                // Unknown values show as "?" instead of a negative size.
                if(values[3] < 0) {
                    sPosition = "?";
                }
                if(values[4] < 0) {
                    sLength = "?";
                }
                
                line1 += ("\n"+sPosition+"/"+sLength);
            }

            activity.getProgressDialog().setMessage(line1);
        }
    }
    	
	@Override
	protected Object doInBackground(Object... params) {
		return reencryptFiles();
	}

	@Override
	protected void onPostExecute(Object result) {
		onPasscodeChanged((Integer) result);
	}
	
    @Override
    protected void onProgressUpdate(Object... values) {
    	updateProgressMessage((Integer[]) values);
    }	
}
