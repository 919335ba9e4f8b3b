/*
 * Runs for SafeFolderActivity. doInBackground walks the URI array, and for each item tries a chain
 * of readers until ThumbnailGenerator has written both output paths. It then registers the content
 * through TimeLockApplication.addContent and, if asked, deletes the source. Progress arrives as
 * Integer arrays that showProgress turns into dialog text or log lines, and stack traces go to a
 * per-run log file. onPostExecute decodes the returned count, which has offsets added to it, into
 * a notice, a list reload and possibly a prompt to delete the sources.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.files.FileTools;
import app.files.PickerUtils;
import com.renneza.timelock.pro.android.FileType;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.data.ThumbnailGenerator;

import common.view.CopyCallback;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Imports a batch of picked URIs into the safe folder in the background. It tries up to five ways
 * to read each source and reports failures to the activity.
 */
class UriImportTask extends CopyCallback {
	final SafeFolderActivity activity;
	private final Uri[] uris;
	/**
	 * Compared with FileType ordinals. Only Photo and Video map to a MediaStore table when sources
	 * are deleted.
	 */
	private final int mediaType;
	/**
	 * Passed unchanged to addContent.
	 */
	private final int options;
	/**
	 * When true, each source is removed right after its item is registered. When false, showResult
	 * may offer deletion afterwards.
	 */
	private final boolean deleteSource;
	/**
	 * Created by importFiles and kept after the stream closes, so showResult can pass it to
	 * showUnsupportedDialog.
	 */
	File logFile = null;
	/**
	 * Open only while importFiles runs. It is closed and set to null at the end, after which log
	 * writes from showProgress are dropped.
	 */
	PrintStream logStream = null;
	
	/**
	 * Only stores its arguments. The import begins when the task is executed.
	 */
	UriImportTask(SafeFolderActivity activity, Uri[] uris,
			int mediaType, int options, boolean deleteSource) {
		super();
		this.activity = activity;
		this.uris = uris;
		this.mediaType = mediaType;
		this.options = options;
		this.deleteSource = deleteSource;
	}
	
	/**
	 * Returns the failure count plus two kinds of offset: 2508 once if any failing URI is from
	 * com.google.android.apps, and 5016 once if any other failure hit FileNotFoundException at
	 * least twice. For example, three failures with one of them Google-hosted give 3 + 2508 =
	 * 2511. Returns 0 when uris is null.
	 */
	protected Integer importFiles(Void... params) {
		if (uris != null) {
			// totalCount and currentIndex are superclass fields. currentIndex is set 1-based
			// before each item, so the third URI is index 3.
			totalCount = uris.length;
			// If the log file cannot be created, logStream stays null and every log write below is
			// skipped.
			try {
				logFile = FileTools.createTempFile(activity);
				logStream = new PrintStream(logFile);
			} catch (Exception e) { }
			
			int failures = 0;
			boolean googleOffsetAdded = false;
			boolean browserOffsetAdded = false;
			// Read once per batch and passed to buildTimestampPaths for every item.
			boolean isPrimaryExt = ((TimeLockApplication) activity
					.getApplication()).isStoreExternalEnabled();
			for (int i = 0; i < uris.length; i++) {
				currentIndex = i + 1;
				reportProgress(-1, -1);
				
				if (logStream != null) {
					logStream.println("##########Item." + i + "##########"
							+ uris[i]);
				}
				
				// Every attempt for this item reuses both output paths, so each failed attempt
				// deletes them before the next one writes.
				String[] outputPaths = ThumbnailGenerator.buildTimestampPaths(activity, isPrimaryExt);
				// success covers the current item only and is reset for each URI.
				boolean success = false;
				// Stays 0 unless the second attempt sets it. A 0 later triggers the
				// media-timestamp and clock fallbacks.
				long timestamp = 0;
				int notFoundCount = 0;
				
				{
					FileInputStream in = null;
					ParcelFileDescriptor descriptor = null;
					try {
						// First attempt: a plain file descriptor from the content resolver, given
						// to processStreamThumbnail both as the descriptor and wrapped in a
						// stream.
						descriptor = activity.getContentResolver()
								.openFileDescriptor(uris[i], "r");
						FileDescriptor fd = descriptor
								.getFileDescriptor();
						in = new FileInputStream(fd);
						ThumbnailGenerator.processStreamThumbnail(fd,
								in, mediaType, outputPaths, this);
						success = true;
						Log.d("meobudebug", "import at 1st try");
					} catch (FileNotFoundException e) {
						
						// notFoundCount counts FileNotFoundException from attempts 1, 3 and 4. It
						// decides whether the fifth attempt runs and whether the
						// unsupported-source offset is added.
						notFoundCount++;//anw 1 time
						
						if (logStream != null) {
							try {
								logStream.println("###1st try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} catch (Exception e) {
						
						if (logStream != null) {
							try {
								logStream.println("###1st try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} finally {
						// Both are closed in finally whatever the outcome, each in its own try, so
						// a failing close cannot leave the other open.
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) { }
						}
						if (descriptor != null) {
							try {
								descriptor.close();
							} catch (Exception e) { }
						}
					}
				}
				if (!success) {//sạch cho try sau
					try {
						if (new File(outputPaths[0]).delete()) {}
					} catch (Exception e) { }
					try {
						if (new File(outputPaths[1]).delete()) {}
					} catch (Exception e) { }
				}
				
				// The second attempt runs only for file-scheme URIs. It reads the path directly
				// and takes the file's last-modified time as the item timestamp.
				if (!success && uris[i].getScheme().contains("file")) {
					try {
						File f = new File(uris[i].getPath());
						// A file that does not exist is not an exception here: success stays false
						// and nothing is logged.
						if (f.exists()) {
							ThumbnailGenerator.processFileThumbnail(f, mediaType,
									outputPaths, this);
							// Only this attempt fills timestamp, so only file URIs that pass here
							// keep their own modification time.
							timestamp = f.lastModified();
							success = true;
							Log.d("meobudebug", "import at 2nd try");
						}
					} catch (Exception e) {
						
						if (logStream != null) {
							try {
								logStream.println("###2nd try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					}
					if (!success) {
						try {
							if (new File(outputPaths[0]).delete()) {}
						} catch (Exception e) { }
						try {
							if (new File(outputPaths[1]).delete()) {}
						} catch (Exception e) { }
					}
				}
				
				// The third attempt opens an asset descriptor instead of a plain one.
				if (!success) {
					FileInputStream in = null;
					AssetFileDescriptor assetDescriptor = null;
					try {
						assetDescriptor = activity.getContentResolver()
								.openAssetFileDescriptor(uris[i], "r");
						FileDescriptor fd = assetDescriptor
								.getFileDescriptor();
						in = new FileInputStream(fd);
						ThumbnailGenerator.processStreamThumbnail(fd,
								in, mediaType, outputPaths, this);
						success = true;
						Log.d("meobudebug", "import at 3rd try");
					} catch (FileNotFoundException e) {
						
						notFoundCount++;
						
						if (logStream != null) {
							try {
								logStream.println("###3rd try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} catch (Exception e) {
						
						if (logStream != null) {
							try {
								logStream.println("###3rd try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) { }
						}
						if (assetDescriptor != null) {
							try {
								assetDescriptor.close();
							} catch (Exception e) { }
						}
					}
					if (!success) {//sạch cho try sau
						try {
							if (new File(outputPaths[0]).delete()) {}
						} catch (Exception e) { }
						try {
							if (new File(outputPaths[1]).delete()) {}
						} catch (Exception e) { }
					}
				}
				
				// The fourth attempt copies the stream into a temp file and processes that copy.
				if (!success) {
					InputStream in = null;
					File tempCopy = null;
					try {
						in = activity.getContentResolver().openInputStream(uris[i]);
						// With no directory given, createTempFile uses the default temporary
						// directory. The copy is deleted in finally whether processing worked or
						// not.
						tempCopy = File.createTempFile("mbu", null);
						FileTools.copyFile(in, tempCopy);
						
						ThumbnailGenerator.processFileThumbnail(tempCopy, mediaType,
								outputPaths, this);
						success = true;
						Log.d("meobudebug", "import at 4th try");
					} catch (FileNotFoundException e) {
						
						notFoundCount++;
						
						if (logStream != null) {
							try {
								logStream.println("###4th try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} catch (Exception e) {
						
						if (logStream != null) {
							try {
								logStream.println("###4th try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					} finally {
						//close stream khong kiem tra thanh cong
						if (in != null) {
							try {
								in.close();
							} catch (Exception e) { }
						}
						if (tempCopy != null) {
							tempCopy.delete();
						}
					}
					if (!success) {//sạch cho try sau
						try {
							if (new File(outputPaths[0]).delete()) {}
						} catch (Exception e) { }
						try {
							if (new File(outputPaths[1]).delete()) {}
						} catch (Exception e) { }
					}
				}
				
				// The fifth attempt is skipped when attempts 1, 3 and 4 all threw
				// FileNotFoundException.
				if (!success && notFoundCount < 3) {
					ParcelFileDescriptor descriptor = null;
					AssetFileDescriptor assetDescriptor = null;
					InputStream in = null;
					File tempCopy = null;
					// The fifth attempt keeps opening separate from processing. Part 5th.1 opens
					// through a plain descriptor, 5th.2 through an asset descriptor, and 5th.3
					// copies whichever stream opened into a temp file, so a processing failure
					// cannot cut the open fallback short.
					try {
						descriptor = activity.getContentResolver()
								.openFileDescriptor(uris[i], "r");
						in = new FileInputStream(descriptor.getFileDescriptor());
					} catch (Exception e) {
						if (logStream != null) {
							try {
								logStream.println("###5th.1 try###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
						if (descriptor != null) {
							try {
								descriptor.close();
							} catch (Exception e1) { }
						}
						if (in != null) {
							try {
								in.close();
							} catch (Exception e1) { }
							in = null;
						}
					}
					// Falls back to the asset descriptor only when no stream could be opened from
					// the plain descriptor.
					if (in == null) {
						try {
							assetDescriptor = activity.getContentResolver()
									.openAssetFileDescriptor(uris[i], "r");
							in = new FileInputStream(assetDescriptor.getFileDescriptor());
						} catch (Exception e) {
							if (logStream != null) {
								try {
									logStream.println("###5th.2 try###");
									e.printStackTrace(logStream);
								} catch (Exception e1) { }
							}
							if (assetDescriptor != null) {
								try {
									assetDescriptor.close();
								} catch (Exception e1) { }
							}
							if (in != null) {
								try {
									in.close();
								} catch (Exception e1) { }
								in = null;
							}
						}
					}
					if (in != null) {
						try {
							tempCopy = File.createTempFile("mbu", null);
							FileTools.copyFile(in, tempCopy);
							
							ThumbnailGenerator.processFileThumbnail(tempCopy, mediaType,
									outputPaths, this);
							success = true;
							Log.d("meobudebug", "import at 5th try");
							success = true;
						} catch (Exception e) {
							if (logStream != null) {
								try {
									logStream.println("###5th.3 try###");
									e.printStackTrace(logStream);
								} catch (Exception e1) { }
							}
						}
						if (!success) {//sạch cho media sau
							try {
								if (new File(outputPaths[0]).delete()) {}
							} catch (Exception e) { }
							try {
								if (new File(outputPaths[1]).delete()) {}
							} catch (Exception e) { }
						}
					}
					//close stream khong kiem tra thanh cong
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) { }
					}
					if (tempCopy != null) {
						tempCopy.delete();
					}
					if (descriptor != null) {
						try {
							descriptor.close();
						} catch (Exception e) { }
					}
					if (assetDescriptor != null) {
						try {
							assetDescriptor.close();
						} catch (Exception e) { }
					}
				}
				
				// The timestamp comes from the file's modification time in the second attempt,
				// else from the media timestamp, else the current time when it is 0 or the lookup
				// throws.
				if (success) {
					if (timestamp == 0) {
						try {
							timestamp = PickerUtils.getMediaTimestamp(activity, uris[i]);
						} catch (Exception e) {
							timestamp = System.currentTimeMillis();
						}
					}
					if (timestamp == 0) {
						timestamp = System.currentTimeMillis();
					}
					// displayName starts as null, so the conditional always calls getDisplayName.
					// If that throws, addContent receives a null name.
					String displayName = null;
					try {
						displayName = displayName != null ? displayName : PickerUtils
								.getDisplayName(activity, uris[i]);
					} catch (Exception e) { }
					// A failure to register the content counts as a failed item.
					try {
						((TimeLockApplication) activity.getApplication()).addContent(
								displayName, outputPaths, mediaType,
								activity.getFolderDatabase(), activity.getItemDatabase(),
								timestamp, options);
					} catch (Exception e) {
						failures++;
						success = false;
						if (logStream != null) {
							try {
								logStream.println("###New problem###");
								e.printStackTrace(logStream);
							} catch (Exception e1) { }
						}
					}
				} else {
					// Each failed item adds 1, and each offset is added at most once per batch.
					// For example five Google-hosted failures give 5 + 2508 = 2513.
					failures++;
					// large offsets on top of the failure count tell showResult which notice to show
					if (uris[i].toString().contains("com.google.android.apps")) {
						if (!googleOffsetAdded) {
							failures += 2508;
							googleOffsetAdded = true;
						}
					} else {
						// notFoundCount > 1 means at least two of attempts 1, 3 and 4 threw
						// FileNotFoundException.
						if (notFoundCount > 1 && !browserOffsetAdded) {
							failures += 5016;
							browserOffsetAdded = true;
						}
					}
				}
				
				// Source deletion runs only for items that were imported and registered. File
				// URIs delete the file. Content URIs with a numeric id are rebuilt on the external
				// MediaStore table for photos and videos, and other media types are left alone.
				// URIs without an id are deleted as given.
				try {
					// An item whose addContent threw has success reset to false, so its source is
					// kept. Any exception in this block is swallowed for this item only.
					if (deleteSource && success) {
						if (uris[i].getScheme().contains("file")) {
							File file = new File(uris[i].getPath());
							if (file.delete()) {}
						} else {
							long id = -1;
							try {
								// A missing last segment gives -1. A non-numeric one throws and
								// also leaves id at -1.
								id = ContentUris.parseId(uris[i]);
							} catch (Exception e) { }
							if (id < 0) {
								activity.getContentResolver()
										.delete(uris[i], null, null);
							} else {
								Uri convertedUri = null;
								if (mediaType == FileType.Photo.ordinal()) {
									convertedUri = ContentUris.withAppendedId(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
								} else if (mediaType == FileType.Video.ordinal()) {
									convertedUri = ContentUris.withAppendedId(
											MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
								}
								if (convertedUri != null) {
									activity.getContentResolver().delete(
											convertedUri, null, null);
								}
							}
						}
					}
				} catch (Exception e) { }
			}
			// The log is flushed and closed once after the loop. logFile itself stays on disk for
			// showResult.
			if (logStream != null) {
				try {
					logStream.flush();
				} catch (Exception e1) { }
				try {
					logStream.close();
				} catch (Exception e1) { }
				logStream = null;
			}
			// Without offsets this is simply the number of failed items, and 0 when all were
			// imported.
			return failures;
		}
		return 0;
	}
	
	/**
	 * Decodes the value from importFiles. Above 7524 means both offsets, above 5016 the
	 * unsupported-browser offset, and above 2508 the Google offset. One offset is removed and the
	 * rest is the failure count, e.g. 2511 shows the Google dialog and leaves 3.
	 */
	protected void showResult(Integer result) {
		// The progress UI is hidden first in every case, including the all-success path.
		activity.hideAddProgress();
		// Zero means every item was both imported and registered.
		if (result > 0) {
			boolean supressedNotice = false;
			
			// When both offsets are present only the Google dialog appears. For example two
			// failures with both offsets give 7526, which leaves 2.
			if (result > 7524) {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.safe_add_google_offline)
						.setNeutralButton(R.string.btn_ok1, null).create().show();
				result -= 7524;
			} else if (result > 5016) {
				Toast.makeText(activity, R.string.safe_add_notsupport_filebrowse,
						Toast.LENGTH_SHORT).show();
				result -= 5016;
			} else if (result > 2508) {
				new AlertDialog.Builder(activity)
						.setMessage(R.string.safe_add_google_offline)
						.setNeutralButton(R.string.btn_ok1, null).create().show();
				result -= 2508;
			} else {
				// No offset is present, so the value is a plain failure count, and only the log
				// dialog explains it.
				supressedNotice = true;
			}
			
			// Fewer failures than items means at least one item was added, so the list is
			// reloaded.
			if (result < uris.length) {
				activity.reloadItems();
			}
			
			// Only failures without an offset get the dialog with the import log.
			if (supressedNotice) {
				// For example two plain failures out of five URIs give result 2, so the list
				// reloads and the log dialog reports 2.
				activity.showUnsupportedDialog(logFile, result);
			}
			
		} else {
			activity.reloadItems();
			// All items were imported; on releases before KitKat the user may still delete the
			// sources if deleteSource was off.
			if (!deleteSource && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// The dialog's positive button hands the same URIs and media type to
				// SourceDeleteListener.
				SourceDeleteListener sourceDeleteListener = new SourceDeleteListener(
						this, uris, mediaType);
				new AlertDialog.Builder(activity)
						.setMessage(R.string.safe_import_delete_source)
						.setPositiveButton(R.string.safe_delete_confirm_yes, sourceDeleteListener)
						.setNegativeButton(R.string.safe_delete_confirm_no, null)
						.create().show();
			}
		}
	}
	
	/**
	 * A progress[0] above 8888 marks a log entry whose value is in progress[1]. Otherwise [1] and
	 * [2] fill the percentage text, and [3] and [4] are byte counts shown in MiB, e.g. 5242880 as
	 * "5.00". A negative count shows "?", and when both are negative the size line is left out.
	 */
	protected void showProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		// values above 8888 carry a log entry instead of progress
		if (progress[0] > 8888) {
			// Log entries that arrive after importFiles has closed the stream are dropped, because
			// logStream is then null.
			if (logStream != null) {
				try {
					logStream.println("[" + progress[1] + "]");
				} catch (Exception e) { }
			}
		} else {
			if (activity.getAddProcessingDialog().isShowing()) {
				// progress[1] and progress[2] fill the resource's format placeholders in order.
				String msg = String.format(
						activity.getString(R.string.safe_add_percentage_processing),
						progress[1], progress[2]);
				if (progress[3] < 0 && progress[4] < 0) {
				} else {
					// The cast to float comes before the divisions, so 1572864 bytes becomes 1.50
					// rather than a truncated integer.
					String currentMb = String.format("%.2f", (float) progress[3] / 1024 / 1024);
					String totalMb = String.format("%.2f", (float) progress[4] / 1024 / 1024);
					msg += "\n" + (progress[3] < 0 ? "?" : currentMb) + "/" + (progress[4] < 0 ? "?" : totalMb);
				}
				activity.getAddProcessingDialog().setMessage(msg);
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return importFiles((Void[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Receives the value importFiles returned, and the offsets are decoded only here.
		showResult((Integer) result);
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		showProgress((Integer[]) progress);
	}
	
}
