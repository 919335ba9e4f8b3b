package com.renneza.timelock.pro.android;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Activity for changing the lock code.
 */
public class ChangePasscodeActivity extends LockTimeoutActivity {
    private AlertDialog progressDialog;
	private WheelView minuteWheel;
	/**
	 * Array of drawables used to display numbers (digits) in the image view flip.
	 */
    Drawable digitDrawableCache[];
    /**
     * Array of drawable IDs used to populated the cache.
     */
    static final int DIGIT_IMAGE_IDS[] = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9 };
    /**
     * The change listener for input passcode fields.
     */
    OnWheelChangedListener wheelListener = new WheelChangeListener(this);
    /**
     * Listener for the set button.
     */
    private final View.OnClickListener setListener = new SetClickListener(this);
    /**
     * Listener for the cancel/reset button.
     */
    private final View.OnClickListener cancelListener = new CancelClickListener(this);
    /**
     * Listener for incrementing the hour digit.
     */
    private final View.OnClickListener hourNextListener = new HourUpListener(this);
    /**
     * Listener for decrementing the hour digit.
     */
    private final View.OnClickListener hourPrevListener = new HourDownListener(this);
    /**
     * Listener for incrementing the minute digit.
     */
    private final View.OnClickListener minuteNextListener = new MinuteUpListener(this);
    /**
     * Listener for decrementing the minute digit.
     */
    private final View.OnClickListener minutePrevListener = new MinuteDownListener(this);
    /**
     * Listener for incrementing the second digit.
     */
    private final View.OnClickListener secondNextListener = new SecondUpListener(this);
    /**
     * Listener for decrementing the second digit.
     */
    private final View.OnClickListener secondPrevListener = new SecondDownListener(this);
    /** Currently set hour value */
	int hour;
	/**
	 * The minute and second values follow the wheels through WheelChangeListener, not the stored
	 * lock time.
	 */
	int minute;
	int second;
    /** The hour input wheel */
	WheelView hourWheel;
    /** The seconds input wheel */
	WheelView secondWheel;
	
    /**
     * Ends the current change passcode activity with a sliding transition.
     */
    private void exitWithSlide() {
        this.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    
    /**
     * Set up the UI for the three input wheels.
     */
    private void setupWheels() {
        hourWheel = (WheelView) findViewById(R.id.inputHourWheel);
        // Resource 0 removes the wheel's background.
        hourWheel.setBackgroundResource(0);
        // The hour adapter gets 0 as its second argument; the minute and second adapters get 1.
        DigitWheelAdapter hourAdapter = new DigitWheelAdapter(this, 0);
        hourWheel.setViewAdapter(hourAdapter);
        // One listener serves all three wheels and tells them apart by reference to the wheel
        // fields.
        hourWheel.addChangingListener(wheelListener);
        
        minuteWheel = (WheelView) findViewById(R.id.inputMinuteWheel);
        minuteWheel.setBackgroundResource(0);
        DigitWheelAdapter passAdapter = new DigitWheelAdapter(this, 1);
        minuteWheel.setViewAdapter(passAdapter);
        minuteWheel.addChangingListener(wheelListener);
        secondWheel = (WheelView) findViewById(R.id.inputSecondWheel);
        secondWheel.setBackgroundResource(0);
        DigitWheelAdapter secondAdapter = new DigitWheelAdapter(this, 1);
        secondWheel.setViewAdapter(secondAdapter);
        secondWheel.addChangingListener(wheelListener);
    }
    
    /**
     * Sets the current time according to the internal time.
     */
    void loadCurrentTime() {
        // Pending values from the application; refreshDisplay applies them to both the clock
        // images and the wheels.
        hour = ((TimeLockApplication)getApplication()).getPendingHour();
        minute = ((TimeLockApplication)getApplication()).getPendingMinute();
        second = ((TimeLockApplication)getApplication()).getPendingSecond();
        refreshDisplay();
    }

    private void refreshDisplay() {
		showTime(hour, minute, second);
        setHourIndex(hour);
        setMinuteIndex(minute);
        setSecondIndex(second);
	}
    
    /**
     * Setup the click listeners for all of the buttons in the layout.
     */
    private void bindButtons() {
    	// Only binds the buttons; the wheels are set up by setupWheels.
    	findViewById(R.id.cancel).setOnClickListener(cancelListener);
        findViewById(R.id.set).setOnClickListener(setListener);
        
        findViewById(R.id.inputHourPrevIcon).setOnClickListener(hourPrevListener);
        findViewById(R.id.inputHourNextIcon).setOnClickListener(hourNextListener);

        findViewById(R.id.inputMinutePrevIcon).setOnClickListener(minutePrevListener);
        findViewById(R.id.inputMinuteNextIcon).setOnClickListener(minuteNextListener);

        findViewById(R.id.inputSecondPrevIcon).setOnClickListener(secondPrevListener);
        findViewById(R.id.inputSecondNextIcon).setOnClickListener(secondNextListener);
    }
    
    /**
     * Lazily creates a non-cancelable progress dialog.
     * 
     * @return The progress dialog instance.
     */
    protected AlertDialog getProgressDialog() {
        // Built once. Not cancelable, so Back cannot dismiss it during re-encryption.
        if(progressDialog == null) {
            progressDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.changecode_changepass_processing)
                .create();
        }
        return progressDialog;
    }
    
    /**
     * Sets the index of the specified wheel without applying animation.
     * 
     * @param current Current hour value
     */
    void setHourIndex(int current) {
        hourWheel.setCurrentItem(current);
    }
    
    /**
     * Perform a background task to re-encrypt all files using the new password.
     * This step should be executed after the user has clicked the "set" button.
     * 
     * @param newHour New hour 
     * @param newMinute New minute 
     * @param newSecond New second 
     */
    protected void applyNewPasscode(int newHour, int newMinute, int newSecond) {
    	// showProgress marks the activity idle, so the idle lock cannot fire while files are
    	// re-encrypted.
    	showProgress();
    	Toast.makeText(this, "Please stay here until the process finish!", Toast.LENGTH_LONG).show();
        executeTask(new PasscodeChangeTask(this, newHour,newMinute,newSecond));
    }

    /**
     * Sets the supplied image view to display the specified digit.
     * 
     * @param view The view to modify
     * @param digit The digit to display
     */
    void setDigitImage(ImageView view, int digit) {
        // digit must be 0 to 9, the size of the drawable cache.
        view.setImageDrawable(getDigitDrawables()[digit]);
    }

    /**
     * Sets the UI to loading state.
     */
    protected void showProgress() {
        // The message is reset because PasscodeChangeTask replaces it with progress text.
        getProgressDialog().setMessage(getString(R.string.changecode_changepass_processing));
        getProgressDialog().show();
        
        markIdle();
    }
	
    
    /**
     * Sets the index of the specified wheel without applying animation.
     * 
     * @param current Minute value
     */
    void setMinuteIndex(int current) {
    	minuteWheel.setCurrentItem(current);
    }

    /**
     * Sets the index of the specified wheel without applying animation.
     * 
     * @param current Second value
     */
    void setSecondIndex(int current) {
    	secondWheel.setCurrentItem(current);
    }

    /**
     * Displays the supplied time in the clock.
     * 
     * @param hour The hour to display.
     * @param minute The minute to display.
     * @param second The second to display.
     */
	void showTime(int hour, int minute, int second) {
    	// Each value is shown as two digits, e.g. hour 7 as 0 and 7, hour 23 as 2 and 3. Values
    	// above 99 overrun the digit array.
    	setDigitImage((ImageView) findViewById(R.id.clockHour0),(hour / 10));
        setDigitImage((ImageView) findViewById(R.id.clockHour1),(hour % 10));
        setDigitImage((ImageView) findViewById(R.id.clockMinute0),(minute / 10));
        setDigitImage((ImageView) findViewById(R.id.clockMinute1),(minute % 10));
        setDigitImage((ImageView) findViewById(R.id.clockSecond0),(second / 10));
        setDigitImage((ImageView) findViewById(R.id.clockSecond1),(second % 10));
	}


    /**
     * Dismisses the progress dialog, if showing, and marks the activity active.
     */
    protected void hideProgress() {
        // Only an open dialog ends the idle state begun in showProgress.
        if(getProgressDialog().isShowing()) {
            getProgressDialog().dismiss();
            markActive();
        }
    }
    
    /**
     * Returns an array of all digit drawables, lazily initializes it.
     * 
     * @return A Drawable array consisting of instances for each single digit.
     */
    Drawable[] getDigitDrawables() {
        // Loaded once per activity instance and then reused for every digit view.
        if (digitDrawableCache == null) {
            digitDrawableCache = new Drawable[DIGIT_IMAGE_IDS.length];
            for(int i=0; i < DIGIT_IMAGE_IDS.length; i++) {
                digitDrawableCache[i] = getResources().getDrawable(DIGIT_IMAGE_IDS[i]);
            }
        }
        return digitDrawableCache;
    }

    @Override
    public void onBackPressed() {
        // Leaves without applying the wheel selection.
        exitWithSlide();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepasscode);
        bindButtons();
        // Wheels must exist before onResume calls loadCurrentTime, which sets their indexes.
        setupWheels();
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Leaving during re-encryption dismisses the dialog and ends the idle state; super.onPause
        // has already dropped the idle checks.
        markActive();
        hideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume discards unsaved wheel changes and reloads the pending time.
		loadCurrentTime();
	}
}
