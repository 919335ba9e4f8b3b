package com.renneza.timelock.pro.android;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import app.files.MediaActivity;

/**
 * Base activity that locks the app after a period of inactivity.
 */
public class LockTimeoutActivity extends MediaActivity {
    /**
     * Idle checker runnable.
     */
    private Runnable idleCheck = new LockCheckRunnable(this);
    /**
     * Indicates whether this activity has been paused.
     */
    public boolean paused = false;
    /**
     * Indicates whether the activity is appearing to be in idle state
     */
    boolean idle;
    /**
     * Available timeout options in milliseconds (-1 disables the timeout).
     */
    public static final int TIMEOUT_OPTIONS[] = { 2*60*1000, 5*60*1000, 10*60*1000, 20*60*1000, -1 };
    /**
     * Indicates the current timeout value.
     */
    public static int currentTimeout = 0;
    /**
     * The time at which the last user interaction with this activity ocurred.
     */
    public long lastActiveTime = 0;
    
    /**
     * Returns the header view of the current layout, looked up by
     * {@link R.id#header} or else by {@link R.id#main_header}.
     * 
     * @return The header View for the current layout.
     */
    private View getHeaderView() {
        // Returns null when the layout has neither view, and the idle-check scheduling
        // dereferences the result, so every layout using this activity must contain one of them.
        View header = findViewById(R.id.header);
        if (header == null) {
            header = findViewById(R.id.main_header);
        }
        return header;
    }
    
    /**
     * Set the intent flags required for proper task management.
     * 
     * @param intent The intent to process
     */
    private void applyTaskFlags(final Intent intent)
    {
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices can only clear the
        // activities above the target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            addLegacyFlags(intent);
        } else {
            addModernFlags(intent);
        }
    }

    /**
     * Add the flags required for SDK versions before 11.
     * @param intent The intent on which to add the flags.
     */
	private void addLegacyFlags(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * Add the flags required for SDK versions 11 and above
	 * @param intent The intent on which to add the flags.
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addModernFlags(Intent intent) {
		// CLEAR_TASK must be combined with NEW_TASK; together they replace the whole task, leaving
		// no unlocked screen on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}
    
    /**
     * Sets the current timeout to the option at the given index.
     * 
     * @param idx The index into {@link #TIMEOUT_OPTIONS}
     */
    public static void setTimeoutIndex(int idx) {
        // idx must be 0 to 4, or this throws ArrayIndexOutOfBoundsException; index 4 gives -1,
        // which disables idle checks.
        currentTimeout = TIMEOUT_OPTIONS[idx];
    }
    
    /**
     * Queries the power manager whether the screen is on.
     * 
     * @param pm The power manager to use
     * @return Whether the screen is currently on
     */
    @SuppressWarnings("deprecation")
    protected boolean isScreenOn(final PowerManager pm) {
        return pm.isScreenOn();
    }

    /**
     * Get to know whether screen is on
     * @param pm PowerManager
     * @return true, if screen is currently on
     */
    protected boolean isDeviceInteractive(final PowerManager pm) {
        // isInteractive exists only from API 20; older devices fall back to the deprecated
        // isScreenOn.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return isScreenOn(pm);
        }
        return pm.isInteractive();
    }

    /**
     * Locks the app if the screen is no longer on.
     */
    private void lockIfScreenOff() {
        // Pausing with the screen still on does not lock here; only screen-off pauses do.
        if (!isDeviceInteractive((PowerManager) getSystemService(POWER_SERVICE))) {
            lockApp();
        }
    }

    /**
     * Sets the idle flag.
     */
    protected void markIdle() {
        // While idle, LockCheckRunnable keeps moving lastActiveTime to now, so the idle timeout
        // cannot fire until markActive is called.
        this.idle = true;
    }
    
    /**
     * Sets the active flag and stores the current time.
     */
    public void markActive() {
        this.idle = false;
        this.lastActiveTime = System.currentTimeMillis();
    }
    
    /**
     * Returns the passcode cached by the application, else the one passed
     * in the starting intent.
     * @return The passcode or the empty string ("") if none was stored
     */
    public String getPasscode() {
    	String cc;
    	// The lock code held by the application wins over the intent extra.
    	if(TimeLockApplication.getLockCode() != null && TimeLockApplication.getLockCode().length() > 0) {
    		cc = TimeLockApplication.getLockCode();
    	}
    	else {
			cc = getIntent().getStringExtra("intent_cache_passcode");
		    // Null and empty extras both become "", so callers never receive null.
		    if(cc == null || cc.length() <= 0) {
		    	cc = "";
		    }
    	}
    	return cc;
    }
    
    /**
     * Calls finish on this task and goes back to the clock screen
     */
    public void lockApp() {
    	((TimeLockApplication)getApplication()).releaseFolders();
        this.finish();
        Intent intent = new Intent(this, ClockActivity.class);
        // Applied before startActivity so the clock screen replaces this task rather than stacking
        // on it.
        applyTaskFlags(intent);
        startActivity(intent);
        // Must follow startActivity to affect that transition.
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.hold_fade_out);
        ((TimeLockApplication)getApplication()).releaseFolders();
    }

    @Override
	protected void onPause() {
        super.onPause();

        this.paused = true;
        // Pending checks are dropped so none runs while paused; onResume posts a fresh one.
        getHeaderView().removeCallbacks(this.idleCheck);
        //release wakelock
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        lockIfScreenOff();
    }

    @Override
	protected void onResume() {
        super.onResume();

        // The screen stays on only while this activity is in the foreground; onPause clears the
        // flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The timeout option is re-read on every resume, so a changed setting applies on return.
        setTimeoutIndex(((TimeLockApplication)getApplication()).getLockOptionIndex());
        // Resetting the clock means time spent paused does not count towards the timeout.
        this.lastActiveTime = System.currentTimeMillis();
        this.paused = false;
        // A -1 option posts nothing, so no idle lock happens.
        scheduleIdleCheck(currentTimeout);
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Each interaction only moves the timestamp; the pending check sees it and reschedules for
        // the remaining time.
        this.lastActiveTime = System.currentTimeMillis();
    }
    
    @Override
    protected boolean isShakeEnabled() {
    	return true;
    }

    @Override
    protected void onShake() {
        lockApp();
    }
    
    /**
     * Starts this activity, setting the cached passcode if it was not set.
     * This is to distribute the current passcode.
     */
    @Override
	public void startActivity(Intent intent) {
        // Forwards the passcode to every started activity unless the intent already carries a
        // non-empty one.
        String cc = intent.getStringExtra("intent_cache_passcode");
        if(cc == null || cc.length() <= 0) {
            cc = getPasscode();
            intent.putExtra("intent_cache_passcode", cc);
        }
        super.startActivity(intent);
    }

    /**
     * Creates a delayed task for idle checking. 
     * @param timeout The milliseconds from now to schedule the task for.
     */
    void scheduleIdleCheck(long timeout) {
        // Negative timeouts disable checking. One second of slack is added: a 2-minute option
        // posts the check after 121000 ms.
        if (timeout >= 0) {
            getHeaderView().postDelayed(this.idleCheck, timeout + 1000);
        }
    }
}
