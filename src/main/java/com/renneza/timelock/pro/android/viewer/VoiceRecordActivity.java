/*
 * Records audio from the microphone to a file and returns the file's path, plus an optional name,
 * as the activity result. onCreate shows a name field prefilled with the time when the voicename
 * extra asks for it. onResume prepares a recorder that writes to the path from ensureVoicePath.
 * The record button starts recording, and the stop button stops, releases the recorder and returns
 * RESULT_OK. Back and the cancel choice release the recorder and return RESULT_CANCELED. onPause
 * releases the recorder, so the recorder field is null from pause until the next resume.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.renneza.timelock.pro.android.ActivityVoiceRecord;
import com.renneza.timelock.pro.android.LockTimeoutActivity;
import com.renneza.timelock.pro.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceRecordActivity extends LockTimeoutActivity implements View.OnClickListener {

	/**
	 * The four screen states that updateViewState applies.
	 */
	private enum RecorderState {
		StartANewRecord,
		Prepared,
		Started,
		Stopped,
	}
	
	/**
	 * Null after releaseRecorder; prepareRecorder builds a new one when needed.
	 */
	MediaRecorder recorder;
	/**
	 * Resolved once by ensureVoicePath and then kept, so the recorder output and the returned
	 * voicepath extra name the same file.
	 */
	String voicePath;
	private SimpleDateFormat dateFormat;
	
	/**
	 * Builds a request with no preset path, so ensureVoicePath will create a cache file.
	 */
	public static Intent createIntent(Context context, boolean forName) {
		return createIntent(context, null, forName);
	}
	
	public static Intent createIntent(Context context, String soundPath,
			boolean needName) {
		// The intent targets ActivityVoiceRecord.
		Intent intent = new Intent(context, ActivityVoiceRecord.class);
		if(soundPath != null) {
			if(isValidPath(soundPath))
				intent.putExtra("voicepath", soundPath);
		}
		
		// Stored as a boolean; isNameRequested reads it back with false as the default.
		intent.putExtra("voicename", needName);
		return intent;
	}
	
	private static boolean isValidPath(String soundPath) {
		// Every path is accepted
		return true;
	}

	/**
	 * Reads the path that stopAndSave put into the result intent.
	 */
	public static String getVoicePath(Intent data) {
		return data.getStringExtra("voicepath");
	}
	
	/**
	 * The record button is visible only in Prepared and the stop button only in Started, and the
	 * loading view shows in StartANewRecord and Started. The chronometer base is reset in Prepared
	 * and Started, so it counts from zero when recording begins.
	 */
	private void updateViewState(RecorderState newState) {
		Chronometer clock = (Chronometer) findViewById(R.id.duration);
		switch(newState) {
			case StartANewRecord:
				findViewById(R.id.record).setVisibility(View.INVISIBLE);
				findViewById(R.id.stop).setVisibility(View.INVISIBLE);
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				clock.setVisibility(View.INVISIBLE);
				break;
			case Prepared:
				findViewById(R.id.record).setVisibility(View.VISIBLE);
				findViewById(R.id.stop).setVisibility(View.INVISIBLE);
				findViewById(R.id.loading).setVisibility(View.INVISIBLE);
				clock.setBase(SystemClock.elapsedRealtime());
				clock.setVisibility(View.VISIBLE);
				break;
			case Started:
				findViewById(R.id.record).setVisibility(View.INVISIBLE);
				findViewById(R.id.stop).setVisibility(View.VISIBLE);
				findViewById(R.id.loading).setVisibility(View.VISIBLE);
				clock.setBase(SystemClock.elapsedRealtime());
				clock.start();
				break;
			case Stopped:
			default:
				findViewById(R.id.record).setVisibility(View.INVISIBLE);
				findViewById(R.id.stop).setVisibility(View.INVISIBLE);
				findViewById(R.id.loading).setVisibility(View.INVISIBLE);
				clock.stop();
				break;
		}
	}

	/**
	 * Reads the name that stopAndSave stored as a String; it is empty when no name was asked for
	 * or the field could not be read.
	 */
	public static String getVoiceName(Intent data) {
		return data.getStringExtra("voicename");
	}

	/**
	 * The transition override follows finish so the closing uses the slide animations.
	 */
	private void closeWithAnimation() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	/**
	 * Returns false when the extra is absent or reading the intent throws.
	 */
	private boolean isNameRequested() {
		boolean needName = false;
		try {
			needName = getIntent().getBooleanExtra("voicename", false);
		} catch (Exception e) {
			// Ignore
		}
		
		return needName;
	}
	
	/**
	 * The path is chosen in order: the intent's voicepath extra, then a new "<millis>.voice" file
	 * in the external cache, then one in the internal cache if the first attempt threw. If all of
	 * these fail, voicePath stays null and the next call tries again.
	 */
	private String ensureVoicePath() {
		if(voicePath == null) {
			String outputPath = null;
			
			try {
				outputPath = getIntent().getStringExtra("voicepath");
			} catch(Exception e) {
				// Ignore
			}
			
			if(outputPath == null) {
				try {
					File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".voice");
					if(!file.createNewFile())
						file.createNewFile();
					outputPath = file.getAbsolutePath();
				} catch(Exception e) {
					//Ignore
				}
				if(outputPath == null)
				try {
					File file = new File(getCacheDir(), System.currentTimeMillis() + ".voice");
					if(!file.createNewFile())
						file.createNewFile();
					outputPath = file.getAbsolutePath();
				} catch(Exception e) {
					//Ignore
				}
			}
			voicePath = outputPath;
		}
		
		return voicePath;
	}
	
	/**
	 * The loading state is shown while prepareRecorder runs. On failure, a dialog offers Retry,
	 * handled by DismissClickListener, and Cancel, handled by CancelRecordingListener.
	 */
	final void prepareRecording() {
		updateViewState(RecorderState.StartANewRecord);
		if(prepareRecorder())
			updateViewState(RecorderState.Prepared);
		else {
			//show some error
			DismissClickListener retry = new DismissClickListener(this);
			CancelRecordingListener cancel = new CancelRecordingListener(this);
			AlertDialog alert = (new AlertDialog.Builder(this)).
					setMessage("Prepare failed. Try again later.")
					.setPositiveButton("Retry now", retry)
					.setNegativeButton("Cancel record", cancel)
					.create();
			alert.show();
		}
	}
	
	/**
	 * This requires a successful prepareRecording first. On failure, a dialog offers Retry through
	 * ConfirmDeleteClickListener and Cancel through CancelRecordingListener.
	 */
	private void startRecordingNow() {
		if(startRecorder())
			updateViewState(RecorderState.Started);
		else {
			// show some error	
			ConfirmDeleteClickListener retry = new ConfirmDeleteClickListener(this);
			CancelRecordingListener cancel = new CancelRecordingListener(this);
			AlertDialog dialog = (new AlertDialog.Builder(this)).
					setMessage("Start failed. Problem with recorder. Try again later.")
                    .setPositiveButton("Retry now", retry)
                    .setNegativeButton("Cancel record", cancel)
                    .create();
			dialog.show();
		}
	}
	
	/**
	 * Used by back and by the cancel choice; no path or name is returned.
	 */
	final void cancelRecording() {
		releaseRecorder();
		setResult(RESULT_CANCELED);
		closeWithAnimation();
	}
	
	/**
	 * Protected, so a subclass can supply another layout that has the same view ids.
	 */
	protected int getLayoutId() {
		return R.layout.activity_voice_record;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The recorder is released and the cancel result set after the default back handling.
		cancelRecording();
	}
	
	/**
	 * The screen goes to Stopped, then the recorder is stopped and released before the result is
	 * built, so the output file is complete when the path is returned.
	 */
	private void stopAndSave() {
		updateViewState(RecorderState.Stopped);
		releaseRecorder();
		Intent intent = new Intent();
		// The name stays empty when none was requested or reading the field throws.
		String name = "";
		if(isNameRequested()) {
			try {
				name = ((EditText) findViewById(R.id.name)).getText().toString();
			} catch(Exception e) {
				//Ignore
			}
		}
		intent.putExtra("voicename", name);
		// Returns the cached path that was given to setOutputFile.
		intent.putExtra("voicepath", ensureVoicePath());
		setResult(RESULT_OK, intent);
		closeWithAnimation();
	}
	
	@Override
	public void onClick(View v) {
		// Only the record and stop buttons get this listener in onCreate, so every click other
		// than record is a stop.
		switch(v.getId()) {
		case R.id.record:
			startRecordingNow();
			break;
		default:
			stopAndSave();
			break;
		}
	}
	
	/**
	 * A recorder that was reset is reused; onPause releases it, so each resume builds a new one.
	 * MediaRecorder needs source, format, output file and encoder set in this order before prepare.
	 * Any exception returns false.
	 */
	private boolean prepareRecorder() {
		boolean result = true;
		
		try {
		    if (recorder == null) {
		        recorder = new MediaRecorder();
		    }
		    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		    recorder.setOutputFile(ensureVoicePath());
		    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		    recorder.prepare();
		} catch(Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * A null or unprepared recorder throws inside start; the exception is caught and false is
	 * returned.
	 */
	private boolean startRecorder() {
		boolean result = false;
		try {
			recorder.start();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * If reset fails, the recorder is released and set to null, so the next prepareRecorder builds
	 * a new one.
	 */
	final void resetRecorder() {
		try {
			recorder.reset();
		} catch (Exception e) {
			releaseRecorder();
		}
	}
	
	/**
	 * stop throws when recording never started, and both calls throw on a null recorder. Each is
	 * caught separately, so release still runs and the method can be called repeatedly.
	 */
	private void releaseRecorder() {
		try {
			recorder.stop();
		} catch (Exception e) {
			// Ignore
		}
		try {
			recorder.release();
		} catch (Exception e) {
			// Ignore
		}
		recorder = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // The name field is prefilled with the current time, for example "03:07:09 PM ".
        if(isNameRequested()) {
        	TextView name = (TextView) findViewById(R.id.name);
        	name.setVisibility(View.VISIBLE);
        	name.setText(getDateFormat().format(new Date()));
        } else {
        	findViewById(R.id.name).setVisibility(View.GONE);
        }
        findViewById(R.id.record).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
	}

	private SimpleDateFormat getDateFormat() {
		if(dateFormat == null)
			dateFormat = new SimpleDateFormat("hh:mm:ss a ");
		return dateFormat;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume prepares a fresh recording, because onPause released the previous recorder.
		prepareRecording();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseRecorder();
	}
}
