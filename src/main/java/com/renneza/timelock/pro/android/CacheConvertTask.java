package com.renneza.timelock.pro.android;

import android.os.AsyncTask;

import app.files.FileTools;
import com.renneza.timelock.pro.android.data.ContentRecord;

import java.io.File;
import java.util.ArrayList;

/**
 * Creates or deletes the decrypted thumbnail cache files of all records.
 */
class CacheConvertTask extends AsyncTask<Boolean, Integer, Void>
{
	final CacheActivity cacheActivity;

	CacheConvertTask(CacheActivity cacheActivity_)
	{
		cacheActivity = cacheActivity_;
	}
	
	/**
	 * Walks through all records in pages and decrypts or deletes their cached thumbnails.
	 *
	 * @param cache cache[0] is true to create the cache files, false to delete them.
	 * @return null.
	 */
	protected Void convertFiles(Boolean... cache) {
		// Records are read in pages of 10000, at offsets 0, 10000, 20000 and so on.
		final int rowLimit = 10000;
		int nextOffset = 0;
		
		while(true) {
			ArrayList<ContentRecord> records = cacheActivity.getContentDao().queryPage(nextOffset, rowLimit);
			for(int i = 0; i < records.size(); i++) {
				// Progress counts within the current page only and restarts at 0 for each page.
				publishProgress(i,records.size());
				// 30 ms per record, so a full page takes at least 300 s.
				try {Thread.sleep(30);}
				catch(Exception e){}
				
				ContentRecord record = records.get(i);
				
				File tCacheImageOut = new File(record.getThumbnail());
				
				if(cache[0]) {
					// Existing cache files are kept. Decrypt errors are swallowed, leaving that
					// record without a cache file.
					if(!tCacheImageOut.exists()) {
						try {
							FileTools.copyDecryptWithProgress(
									new File(record.getEncThumbPath()), tCacheImageOut,
									cacheActivity.getPasscode(), null, null);
						} catch (Exception e) {
						}
					}
				}
				else {
					if (tCacheImageOut.exists()) {
						// Up to six delete attempts; the final result is ignored.
						if (!tCacheImageOut.delete() && !tCacheImageOut.delete() && !tCacheImageOut.delete() && !tCacheImageOut.delete() && !tCacheImageOut.delete()) {
							tCacheImageOut.delete();
						}
					}
				}
			}
			nextOffset += rowLimit;
			// The loop stops only on an empty page, so the last query always returns nothing.
			if(records == null || records.isEmpty()) {
				break;
			}
		}
		
		return null;
	}

    /**
     * Notifies the owning activity that the conversion is finished.
     * 
     * @param success Unused result.
     */
    protected void onConvertFinished(Void success) {
        super.onPostExecute(success);
        // Runs on the UI thread after every page has been processed.
        cacheActivity.hideProgress();
    }	
    
    protected void onConvertProgress(Integer... counter) {
        super.onProgressUpdate(counter);
        // counter[0] is the index within the page, counter[1] is the page size.
        cacheActivity.updateProgress(counter[0], counter[1]);
    }
    
	@Override
	protected Void doInBackground(Boolean... cache) {
		return convertFiles(cache);
	}
	
	@Override
	protected void onPostExecute(Void success) {
		onConvertFinished(success);
	}
	
    @Override
    protected void onProgressUpdate(Integer... counter) {
    	onConvertProgress(counter);
    }	
}
