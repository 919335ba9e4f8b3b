/*
 * Runs a clock screen whose hands also serve as a passcode dial. The time a user sets is hashed
 * and compared with a stored hash; repeated misses trigger an escalating lockout and, when
 * enabled, a wipe of the passcode. The same dial can set an alarm, which is turned into a
 * wall-clock time and sent to AlarmService. Display work is requested by posting one reusable
 * ClockUpdateRunnable with the current request type, and the package-private methods are left open
 * to the helper objects built with this activity. Alarm state, failure counters and the lockout
 * deadline are loaded from shared preferences in onResume and written back in onPause.
 */
package com.renneza.timelock.pro.android.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.files.MediaActivity;

import com.renneza.timelock.pro.android.FullGuideActivity;
import com.renneza.timelock.pro.android.R;
import com.renneza.timelock.pro.android.SafeActivity;
import com.renneza.timelock.pro.android.TimeLockApplication;
import com.renneza.timelock.pro.android.alarm.AlarmService;
import com.renneza.timelock.pro.android.data.ClockDial;
import com.renneza.timelock.pro.android.data.FeatureKeys;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;

public class ClockActivity extends MediaActivity {
	/**
	 * The index in this array is the digit it draws, so getDigitDrawables()[d] gives the image for
	 * d, and every digit passed to setDigitImage must be 0 to 9.
	 */
	final static int[] DIGIT_DRAWABLE_IDS = new int[] {
		R.drawable.num_0, R.drawable.num_1,
		R.drawable.num_2, R.drawable.num_3,
		R.drawable.num_4, R.drawable.num_5,
		R.drawable.num_6, R.drawable.num_7,
		R.drawable.num_8, R.drawable.num_9
	};
	/**
	 * Keys in the "alarm" preferences file; only KEY_PASSWORD is stored in the separate "passcode"
	 * file, through savePassword.
	 */
	static final String KEY_ALARM_ENABLED = "alarmState";
	static final String KEY_ALARM_VALUE = "alarmCurrentValue";
	static final String KEY_PASSWORD = "storedPassword";
	static final String KEY_PASSWORD_FAIL_COUNT = "passwordFailCount";
	static final String KEY_PASSWORD_ATTEMPT_COUNT = "passwordAttemptCount4Delay";
	static final String KEY_PASSWORD_LOCKOUT_DATE = "passwordAttemptDate4Delay";

	/**
	 * Cached from the application setting in onResume; setDigits plays the tick sound only while
	 * this is true.
	 */
	private boolean indicatorSoundEnabled = false;
	Drawable digitDrawables[];
	boolean alarmEnabled;
	float lastTouchX;
	float lastTouchY;
	int handIndex;
	/**
	 * Alarm dial position, where 5 units make one hour and each unit is 12 minutes, so one turn of
	 * 60 units covers 12 hours (see computeAlarmTime and setAlarmValue).
	 */
	float alarmValue;
	/**
	 * Snapshot of alarmValue taken whenever alarm editing starts, so a drag has a starting
	 * position to animate from.
	 */
	float alarmAnchor;
	TimeState zeroTime;
	/**
	 * Result of the last checkPasscode: -1 for a mismatch or an active lockout, 0 while a new
	 * passcode is still being set up, 1 for a match.
	 */
	int passwordState;
	/**
	 * Cleared in onPause; while false, scheduleUpdate posts nothing, so refreshClock has no
	 * effect.
	 */
	protected boolean updating;
	/**
	 * Ordinal of a ClockRequest, copied into requestExecutor each time an update is posted.
	 */
	protected int requestType;
	/**
	 * True between lockClock and a finished unlock attempt; while set, setAlarmEnabled is ignored
	 * and a press on the center button counts as a passcode entry.
	 */
	protected boolean locked = false;

	/**
	 * Last digit drawn in each slot. They start at -1, so the first setDigits call redraws all six
	 * images.
	 */
	private int hour0Digit = -1;
	private int hour1Digit = -1;
	private int minute0Digit = -1;
	private int minute1Digit = -1;
	private int second0Digit = -1;
	private int second1Digit = -1;
	private TimeState displayedTime;
	private TimeState targetTime;
	/**
	 * Time last committed by moveHands; checkPasscode hashes exactly this value, so it is the
	 * passcode the user entered.
	 */
	private TimeState enteredTime;
	/**
	 * MD5 hex hash of the confirmed passcode. It is null or empty while no passcode exists, which
	 * switches checkPasscode into setup mode.
	 */
	private String storedPassword;
	/**
	 * Holds the first entry while a passcode is being set up. Once a passcode exists, onResume
	 * sets it equal to storedPassword, so the setup branch is skipped.
	 */
	private String repeatPassword;

	/**
	 * Pivot of the hand rotations, measured lazily; -1 means not yet measured.
	 */
	private float centerX = -1;
	private float centerY = -1;

	//Password protection
	private int failCount;
	/**
	 * Wrong entries since the last success. Unlike failCount, this is not reset by the wipe, and
	 * it picks the lockout length in handleWrongPasscode.
	 */
	private int attemptCount;
	/**
	 * Epoch milliseconds until which passcode entry is refused; 0 means no lockout.
	 */
	private long lockoutUntil;
	//Password protection

	private final View.OnTouchListener clockTouchListener = new ClockTouchListener(this);

	/**
	 * A single runnable is reused for every update, so the request type has to be set on it right
	 * before each post.
	 */
	private final ClockUpdateRunnable requestExecutor = new ClockUpdateRunnable(this);

	/**
	 * Sets the request and posts it to the clock view's message queue. The work runs later on the
	 * UI thread, not during this call.
	 */
	private void scheduleUpdate() {
		if (updating) {
			requestExecutor.setRequest(requestType);
			findViewById(R.id.clockBaseView).post(requestExecutor);
		}
	}

	final TimeState getDisplayedTime() {
		if (displayedTime == null) {
			displayedTime = new TimeState();
		}
		return displayedTime;
	}

	final TimeState getTargetTime() {
		if (targetTime == null) {
			targetTime = new TimeState();
		}
		return targetTime;
	}

	final TimeState getEnteredTime() {
		if (enteredTime == null) {
			enteredTime = new TimeState();
		}
		return enteredTime;
	}

	/**
	 * Sends a CREATE with the next matching alarm time when the alarm is on, or a CANCEL when it
	 * is off, so AlarmService always follows alarmEnabled.
	 */
	private void syncAlarm() {
		if (alarmEnabled) {
			// This value is passed on, but computeAlarmTime reads the field itself.
			int value = (int) alarmValue;
			long date = computeAlarmTime(value);
			scheduleAlarmService(date);
		} else {
			scheduleAlarmService(0);
		}
	}

	/**
	 * Picks the shorter way round the dial. Going from 350 to 10 gives diff1 = 340 and diff2 = 20,
	 * so fromD becomes -10 and the hand turns 20 degrees forward instead of 340 back.
	 */
	private Animation createAlarmAnimation(float fromD, float toD, float dx, float dy, int duration) {
		float diff1 = fromD - toD;
		float diff2 = toD + 360 - fromD;
		if (diff1 > diff2) {
			fromD -= 360;
		}
		return createRotateAnimation(fromD, toD, dx, dy, duration);
	}

	/**
	 * Seeds a fresh java.util.Random with each of hour, minute and second and takes its first
	 * nextInt. It joins the three decimals and hashes them with MD5. The result is deterministic,
	 * so the same dialled time always gives the same stored hash.
	 */
	public static String hashDigits(final int h, final int m, final int s) {
		int h1 = new Random(h).nextInt();
		int m1 = new Random(m).nextInt();
		int s1 = new Random(s).nextInt();
		StringBuilder b = new StringBuilder();
		b.append(Integer.toString(h1));
		b.append(Integer.toString(m1));
		b.append(Integer.toString(s1));

		String r = md5Hex(b.toString());
		return r;
	}

	/**
	 * Masks each digest byte to 0..255 and left-pads it to two hex chars, for example 0x0A becomes
	 * "0a". The 16 MD5 bytes therefore always give 32 characters. Any exception is printed and the
	 * method returns an empty string instead.
	 */
	public static final String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());
			byte[] digestM = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digestM.length; i++) {
				String hexM = Integer.toHexString(0xFF & digestM[i]);
				while (hexM.length() < 2) {
					hexM = "0" + hexM;
				}
				sb.append(hexM);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * A time of zero or less selects the CANCEL action; the time is sent as the "notificationDate"
	 * extra in both cases.
	 */
	private void scheduleAlarmService(final long time) {
		Intent intent = new Intent(this, AlarmService.class);
		if (time <= 0) {
			intent.setAction("CANCEL");
		} else {
			intent.setAction("CREATE");
		}
		intent.putExtra("notificationDate", time);
		startService(intent);
	}

	/**
	 * Scales every clock part from a 640-unit design to the shorter screen side. Example: a 1080
	 * px side at 480 dpi is 2.25 inches, so padding = floor(22.5) = 22. The box is 1080 - 44 =
	 * 1036, the scale is 1036 / 640 ≈ 1.62, and a digit becomes (int)(47 × 1.62) = 76 px wide.
	 */
	public static void layoutClock(final Activity context) {
		// The status bar height is looked up by resource name and falls back to 0 if the platform
		// has no such dimension.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		final int statusBarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.densityDpi;
		float deviceWidth = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels * 1f / density : metrics.heightPixels * 1f / density;
		float padding = (float) Math.floor(deviceWidth * 10f);
		setViewPadding(context.findViewById(R.id.clockPage), padding, padding, padding, padding);

		float maxSize = 640f;
		float boxSize = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
		// In landscape the status bar takes vertical space from the short side, so it is taken off
		// the box as well.
		boxSize = metrics.widthPixels < metrics.heightPixels ? boxSize - (padding * 2) : boxSize - (padding * 2) - statusBarHeight;
		maxSize = (boxSize) / maxSize;

		float centerSize = 90 * maxSize;
		setViewSize(context.findViewById(R.id.clockCenter), centerSize, centerSize);
		setViewSize(context.findViewById(R.id.clockCenterButton), centerSize, centerSize);
		// setViewMargins takes top, left, bottom, right in that order, so this is a top margin of
		// 20 design units.
		setViewMargins(context.findViewById(R.id.clockNumbers), 20 * maxSize, 0, 0, 0);

		float digitWidth = 47 * maxSize;
		float digitHeight = 63 * maxSize;
		setViewSize(context.findViewById(R.id.clockSeparator), 24 * maxSize, 70 * maxSize);
		setViewSize(context.findViewById(R.id.clockSeparator1), 24 * maxSize, 70 * maxSize);
		setViewSize(context.findViewById(R.id.clockHour0), digitWidth, digitHeight);
		setViewSize(context.findViewById(R.id.clockHour1), digitWidth, digitHeight);
		setViewSize(context.findViewById(R.id.clockMinute0), digitWidth, digitHeight);
		setViewSize(context.findViewById(R.id.clockMinute1), digitWidth, digitHeight);
		setViewSize(context.findViewById(R.id.clockSecond0), digitWidth, digitHeight);
		setViewSize(context.findViewById(R.id.clockSecond1), digitWidth, digitHeight);
	}

	/**
	 * The view must already have layout params, because they are changed in place and then set
	 * again so the new size takes effect.
	 */
	public static void setViewSize(View view, float width, float height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) width;
		params.height = (int) height;
		view.setLayoutParams(params);
	}

	public static void setViewPadding(View view, float left, float top, float right, float bottom) {
		view.setPadding((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * Uses commit, so the passcode is written synchronously before this returns.
	 */
	public static void savePassword(final TimeLockApplication application, final String password) {
		application.getSharedPreferences("passcode", Context.MODE_PRIVATE).edit().putString(KEY_PASSWORD, password).commit();
	}

	/**
	 * Every branch ends in hideView.
	 */
	private void animateViewVisibility(final boolean visible, final View animatedView) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hideView(visible, animatedView);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hideViewCompat(visible, animatedView);
		} else {
			hideViewModern(visible, animatedView);
		}
	}

	/**
	 * Example: alarmValue 37 gives hour floor(7.4) = 7 and minutes 12 × 2 = 24. If 07:24 today has
	 * passed it tries 19:24, and if that has passed too it returns 07:24 plus one day.
	 */
	private long computeAlarmTime(int pos) {
		// The time is taken from the stored alarm value, not from the argument.
		float hour = alarmValue / 5;
		float minutes = 12 * (int) (alarmValue % 5);

		// The hand can go round only once,
		// a single turn represents 12 hours
		hour = (float) Math.floor(hour);

		// Set up the calendar object
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, (int) minutes);
		cal.set(Calendar.HOUR_OF_DAY, (int) hour);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// The first comparison moves the alarm to the afternoon slot; the second rolls it to
		// tomorrow morning when both of today's slots are over.
		if (cal.getTimeInMillis() < System.currentTimeMillis()) {
			cal.set(Calendar.HOUR_OF_DAY, ((int) hour) + 12);
			if (cal.getTimeInMillis() < System.currentTimeMillis()) {
				cal.set(Calendar.HOUR_OF_DAY, (int) hour);
				return cal.getTimeInMillis() + (24 * 60 * 60 * 1000);
			}
		}
		return cal.getTimeInMillis();
	}

	private Animation createRotateAnimation(float fromD, float toD, float dx, float dy, int duration) {
		Animation r = new RotateAnimation(fromD, toD, dx, dy);
		// Fill-after keeps the hand at its end angle once the animation stops, so the view's own
		// rotation never has to change.
		r.setFillAfter(true);
		r.setDuration(duration);
		return r;
	}

	/**
	 * Parameter order is top, left, bottom, right, which is not the usual left-top order. The
	 * params are cast, so the parent must hand out margin-capable params.
	 */
	public static void setViewMargins(View view, float top, float left, float bottom, float right) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.topMargin = (int) top;
		params.leftMargin = (int) left;
		params.bottomMargin = (int) bottom;
		params.rightMargin = (int) right;
		view.setLayoutParams(params);
	}

	/**
	 * A true argument shows the view. A false one also clears a running animation first, because
	 * fill-after would otherwise keep the view drawn.
	 */
	private void hideView(final boolean hide, final View view) {
		if (hide) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}

	private static boolean isNullOrEmpty(final String text) {
		return text == null || text.isEmpty() || text.length() <= 0;
	}

	private void hideViewCompat(final boolean hide, final View view) {
		hideView(hide, view);
	}

	/**
	 * Gives a clockwise angle from 12 o'clock, with screen y growing downward. For example, dx = 1
	 * and dy = -1 (up-right) gives 45, dx = 1 and dy = 1 gives 135, and a straight-down offset
	 * gives 180. Each quadrant adds a quarter turn to an atan of 0 to 90, so the result stays in
	 * [0, 360).
	 */
	static float angleOf(float dx, float dy) {
		float angle;
		if (dx == 0 || dy == 0) {
			if (dx == 0) {
				angle = dy > 0 ? 180 : 0;
			} else {
				angle = dx >= 0 ? 90 : 270;
			}
		} else {
			if (dx > 0 && dy > 0) {
				angle = 90 + (float) Math.toDegrees(Math.atan(dy / dx));
			} else if (dx > 0 && dy < 0) {
				angle = 0 + (float) Math.toDegrees(Math.atan(dx / -dy));
			} else if (dx < 0 && dy > 0) {
				angle = 180 + (float) Math.toDegrees(Math.atan(-dx / dy));
			} else {
				angle = 270 + (float) Math.toDegrees(Math.atan(-dy / -dx));
			}
		}
		return angle;
	}

	private void hideViewModern(final boolean hide, final View view) {
		hideView(hide, view);
	}

	/**
	 * The values are in dial units and are turned into degrees through ClockDial, plus the same
	 * 90-degree offset the other hands use. A negative lastHour means there is no previous
	 * position, so the hand jumps there with a 0 ms animation instead of a 300 ms sweep.
	 */
	private void animateAlarmHand(float hour, float lastHour) {
		Animation animation;
		float hourAngle = ClockDial.minutesToDegrees(hour) + 90;
		if (lastHour < 0) {
			animation = createAlarmAnimation(hourAngle, hourAngle, getCenterX(), getCenterY(), 0);
		} else {
			float lastHourAngle = ClockDial.minutesToDegrees(lastHour) + 90;
			animation = createAlarmAnimation(lastHourAngle, hourAngle, getCenterX(), getCenterY(), 300);
		}
		animation.setAnimationListener(animationListener);
		View content = findViewById(R.id.clockAlarmView);
		// The animation is not started on a GONE view, which happens whenever the alarm is off.
		if (content.getVisibility() != View.GONE) {
			content.startAnimation(animation);
		}
	}

	/**
	 * Disabling the alarm also removes notification 0. The touch mode and AlarmService are then
	 * brought in line with the new flag.
	 */
	void setAlarmEnabled(final boolean enabled) {
		if (!locked) {
			if (!enabled) {
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
			}
			alarmEnabled = enabled;
			updateTouchMode();
			syncAlarm();
		}
	}

	private void animateAlarmHandV11(float hour, float lastHour) {
		animateAlarmHand(hour, lastHour);
	}

	private final Animation.AnimationListener animationListener = new ClockAnimationListener(this);

	/**
	 * Only acts on a real change. updateBlockedView, called directly, forces the view even when
	 * the flag already matches.
	 */
	private void setBlocked(boolean hacked) {
		if (hacked != hackerBlocked) {
			updateBlockedView(hacked);
		}
	}

	private void animateAlarmHandV12(float hour, float lastHour) {
		animateAlarmHand(hour, lastHour);
	}

	/**
	 * While blocked, the center button is disabled, so no passcode can be entered until
	 * updateLockoutCountdown lifts the block.
	 */
	private void updateBlockedView(boolean hacked) {
		hackerBlocked = hacked;
		ImageView button = (ImageView) findViewById(R.id.clockCenterButton);
		if (hacked) {
			TextView block = (TextView) findViewById(R.id.hackerBlock);
			block.setText("");
			block.setVisibility(View.VISIBLE);
			button.setEnabled(false);
		} else {
			findViewById(R.id.hackerBlock).setVisibility(View.GONE);
			button.setEnabled(true);
		}
	}

	private void setSecondHandVisible(boolean visible) {
		animateViewVisibility(visible, findViewById(R.id.clockSecondView));
	}

	private void setAlarmHandVisible(boolean visible) {
		animateViewVisibility(visible, findViewById(R.id.clockAlarmView));
	}

	/**
	 * The activity finishes itself after launching the guide, so back navigation does not return
	 * here.
	 */
	private void openGuide() {
		Intent intent = new Intent(this, FullGuideActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.hold_fade_in, R.anim.hold_fade_out);
		finish();
	}

	private void setupAlarmClick() {
		findViewById(R.id.alarmClick).setOnClickListener(new ToggleClickListener(this));
	}

	/**
	 * With the alarm on, touches on the clock drag the alarm hand and the second hand is swapped
	 * for it. With it off, the touch listener is removed and the clock simply shows the time.
	 */
	private void updateTouchMode() {
		if (alarmEnabled) {
			findViewById(R.id.clockBaseView).setOnTouchListener(clockTouchListener);
			findViewById(R.id.alarmView).setEnabled(true);

			setSecondHandVisible(false);
			setAlarmHandVisible(true);

			alarmAnchor = alarmValue;

			setRequestType(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			findViewById(R.id.alarmView).setEnabled(false);

			setAlarmHandVisible(false);
			setSecondHandVisible(true);

			setRequestType(ClockRequest.RequestUpdateTime.ordinal());
		}
	}

	/**
	 * Shows whole seconds left, rounded up: 59,500 ms gives 59 + 1 = 60. The text is only reset
	 * when it changes. Once the deadline passes, the label is cleared and the block is lifted.
	 */
	final void updateLockoutCountdown() {
		if (System.currentTimeMillis() < lockoutUntil) {
			int seconds = (int) ((lockoutUntil - System.currentTimeMillis()) / 1000 + 1);
			TextView block = (TextView) findViewById(R.id.hackerBlock);
			if (!block.getText().toString().equals(Integer.toString(seconds))) {
				block.setText(Integer.toString(seconds));
			}
		} else {
			((TextView) findViewById(R.id.hackerBlock)).setText("");
			setBlocked(false);
		}
	}

	/**
	 * The same center button locks the clock when it is open and checks the dialled time when it
	 * is locked.
	 */
	final void handlePress() {
		if (locked) {
			handleUnlockAttempt();
		} else {
			lockClock();
		}
	}

	/**
	 * Locking attaches the touch listener so the hands can be dialled, and requests a run back to
	 * zero time as the starting point for entry.
	 */
	private void lockClock() {
		locked = true;
		findViewById(R.id.clockBaseView).setOnTouchListener(clockTouchListener);
		setClockVisible(false);
		setAlarmHandVisible(false);
		setSecondHandVisible(true);

		setRequestType(ClockRequest.RequestZeroTimeAnimation.ordinal());
	}

	/**
	 * Success clears all counters and the lockout and unlocks. A state of 0 means setup is still
	 * running: with no passcode yet, the dial resets for the next entry and stays locked. A state
	 * of 0 with a passcode restores the normal clock. Only a state of -1 reaches
	 * handleWrongPasscode.
	 */
	private void handleUnlockAttempt() {
		if (!locked) {
			return;
		}
		
		checkPasscode();
		if (passwordState > 0) {
			// انجح كلمة مرور
			failCount = 0;
			attemptCount = 0;
			lockoutUntil = 0;
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setRequestType(ClockRequest.RequestZeroTimeAnimation.ordinal());
			locked = false;
			return;
		}

		if (passwordState == 0) {
			if (isNullOrEmpty(storedPassword)) {
				setRequestType(ClockRequest.RequestZeroTimeAnimation.ordinal());
				return;
			}
			
			setClockVisible(true);
			if (alarmEnabled) {
				setAlarmHandVisible(true);
				alarmAnchor = alarmValue;
				setSecondHandVisible(false);
				setRequestType(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
			} else {
				findViewById(R.id.clockBaseView).setOnTouchListener(null);
				setRequestType(ClockRequest.RequestUpdateTime.ordinal());
			}
			locked = false;
			return;
		}

		handleWrongPasscode();
	}

	/**
	 * Restores the open clock view for the current alarm mode and clears locked.
	 */
	private void resetClockState() {
		setClockVisible(true);
		if (alarmEnabled) {
			setAlarmHandVisible(true);
			setSecondHandVisible(false);
			alarmAnchor = alarmValue;
			setRequestType(ClockRequest.RequestCurrentAlarmTouchUp.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setRequestType(ClockRequest.RequestUpdateTime.ordinal());
		}
		locked = false;
	}

	/**
	 * An entry during an active lockout counts nothing; it just shows the block again. Otherwise
	 * both counters rise. failCount reaching 5 wipes the passcode when both application settings
	 * allow it. attemptCount sets the lockout: 1 and 2 only warn, then 3 gives 60 s, 4 gives 120
	 * s, 5 gives 240 s, and 6 or more keep the 600 s default.
	 */
	private void handleWrongPasscode() {
		if (System.currentTimeMillis() < lockoutUntil) {
			setBlocked(true);
			resetClockState();
			return;
		}

		playSound(2);
		failCount++;
		attemptCount++;

		// The wipe clears the passcode in memory and in preferences, then runs InitDataTask, and
		// returns before any lockout is set.
		if (failCount >= 5 && ((TimeLockApplication) getApplication()).getSettingBoolean(FeatureKeys.KEYS[0]) && ((TimeLockApplication) getApplication()).isSelfDestructionActive()) {
			setRequestType(ClockRequest.RequestZeroTimeAnimation.ordinal());
			ConfirmListener listener = new ConfirmListener(this);
			new AlertDialog.Builder(this).setTitle(R.string.clock_password_destruction_title).setMessage(R.string.clock_password_destruction).setNeutralButton(R.string.btn_ok1, listener).create().show();
			failCount = 0;
			storedPassword = "";
			repeatPassword = "";
			savePassword((TimeLockApplication) getApplication(), storedPassword);

			InitDataTask task = new InitDataTask(this);
			executeTask(task);
			return;
		}

		int secs = 10 * 60; // 10 mins
		if (attemptCount < 3) {
			Toast.makeText(this, R.string.clock_password_fail, Toast.LENGTH_SHORT).show();
			setRequestType(ClockRequest.RequestZeroTimeAnimation.ordinal());
		} else {
			switch (attemptCount) {
				case 3:
					secs = 60;
					break;
				case 4:
					secs = 120;
					break;
				case 5:
					secs = 240;
					break;
			}

			// secs is widened to long before multiplying, so the millisecond deadline cannot
			// overflow int arithmetic.
			lockoutUntil = System.currentTimeMillis() + secs * 1000L;
			String message = String.format(getString(R.string.clock_password_hacker_protection), secs);
			new AlertDialog.Builder(this).setTitle(R.string.clock_password_hacker_protection_title).setMessage(message).setNeutralButton(R.string.btn_ok1, null).create().show();
			setBlocked(true);
			resetClockState();
		}

		// Hook for subclasses, reached after every counted wrong entry except the one that
		// triggers the wipe.
		onPasscodeFailed();
	}

	boolean hackerBlocked = false;

	/**
	 * A width of 0 before layout keeps the cache invalid, so the value is measured again until the
	 * view has its real size.
	 */
	final float getCenterX() {
		if (centerX <= 0) {
			centerX = findViewById(R.id.clockBaseView).getWidth() / 2.0f;
		}
		return centerX;
	}

	float getCenterY() {
		if (centerY <= 0) {
			centerY = findViewById(R.id.clockHourView).getHeight() / 2.0f;
		}
		return centerY;
	}

	/**
	 * Requests a plain time update right away, before onResume loads the alarm state and may
	 * change the request type.
	 */
	private void startUpdates() {
		updating = true;
		requestType = ClockRequest.RequestUpdateTime.ordinal();
		scheduleUpdate();
	}

	private void stopUpdates() {
		updating = false;
	}

	/**
	 * Passes the application's lock code to SafeActivity as an extra and may play sound 4
	 * depending on the application setting.
	 */
	protected void startSafeActivity() {
		Intent intent = new Intent(this, SafeActivity.class);
		intent.putExtra("intent_cache_passcode", TimeLockApplication.getLockCode());
		startActivity(intent);
		overridePendingTransition(R.anim.hold_fade_in, R.anim.slide_out_to_top);

		if (((TimeLockApplication) getApplication()).isSoundSafeActive()) {
			playSound(4);
		}
	}

	/**
	 * The drawables are loaded once on first use and reused for every digit update.
	 */
	Drawable[] getDigitDrawables() {
		if (digitDrawables == null) {
			digitDrawables = new Drawable[DIGIT_DRAWABLE_IDS.length];
			for (int i = 0; i < DIGIT_DRAWABLE_IDS.length; ++i) {
				Drawable d = getResources().getDrawable(DIGIT_DRAWABLE_IDS[i]);
				digitDrawables[i] = d;
			}
		}
		return digitDrawables;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Portrait and landscape use different layouts, but both must contain the IDs that
		// layoutClock and the listeners look up.
		if (metrics.widthPixels < metrics.heightPixels) {
			setContentView(R.layout.activity_clock);
		} else {
			setContentView(R.layout.activity_clockh);
		}

		layoutClock(this);
		setupAlarmClick();
		findViewById(R.id.clockCenterButton).setOnClickListener(new ButtonClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopUpdates();

		// A null passcode is saved as empty, which onResume's isNullOrEmpty check treats the same
		// as unset.
		if (isNullOrEmpty(storedPassword)) {
			storedPassword = "";
		}

		// Everything is written with commit so the state is on disk before the activity can be
		// killed. The activity also unlocks and hides the clock, so it never resumes mid-entry.
		getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putBoolean(KEY_ALARM_ENABLED, alarmEnabled).putFloat(KEY_ALARM_VALUE, alarmValue).putInt(KEY_PASSWORD_FAIL_COUNT, failCount).putInt(KEY_PASSWORD_ATTEMPT_COUNT, attemptCount).putLong(KEY_PASSWORD_LOCKOUT_DATE, lockoutUntil).commit();
		savePassword((TimeLockApplication) getApplication(), storedPassword);

		locked = false;
		setClockVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		((TimeLockApplication) getApplication()).releaseFolders();
		((TimeLockApplication) getApplication()).clearPendingTime();
		startUpdates();

		// The alarm is read before updateTouchMode and syncAlarm, which depend on it, and
		// AlarmService is re-synced on every resume.
		alarmEnabled = getSharedPreferences("alarm", Context.MODE_PRIVATE).getBoolean(KEY_ALARM_ENABLED, false);
		alarmValue = getSharedPreferences("alarm", Context.MODE_PRIVATE).getFloat(KEY_ALARM_VALUE, 0.0f);
		updateTouchMode();
		syncAlarm();

		storedPassword = getSharedPreferences("passcode", Context.MODE_PRIVATE).getString(KEY_PASSWORD, "");
		failCount = getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt(KEY_PASSWORD_FAIL_COUNT, 0);
		attemptCount = getSharedPreferences("alarm", Context.MODE_PRIVATE).getInt(KEY_PASSWORD_ATTEMPT_COUNT, 0);
		lockoutUntil = getSharedPreferences("alarm", Context.MODE_PRIVATE).getLong(KEY_PASSWORD_LOCKOUT_DATE, 0);

		TimeLockApplication application = (TimeLockApplication) getApplication();

		// With no passcode, the clock opens locked in setup mode. Both setup fields are nulled so
		// the first press becomes the first entry.
		if (isNullOrEmpty(storedPassword)) {
			Toast.makeText(this, com.renneza.timelock.pro.android.R.string.clock_password_require, Toast.LENGTH_SHORT).show();
			storedPassword = repeatPassword = null;
			lockClock();
		} else {
			repeatPassword = storedPassword;
			setClockVisible(true);
			// A lockout saved before the pause is shown again at once, even if setBlocked would
			// see no change.
			if (System.currentTimeMillis() < lockoutUntil) {
				updateBlockedView(true);
			}
		}
		
		indicatorSoundEnabled = application.isSoundIndicatorActive();
	}

	protected void onPasscodeFailed() {

	}

	void refreshClock() {
		scheduleUpdate();
	}

	/**
	 * A negative anchor means no drag is in progress: an unchanged value only reschedules, and a
	 * new one jumps without syncing the alarm. With an anchor, the hand sweeps from it and
	 * AlarmService is updated. Example digits: value 37.4 rounds to 37, which gives hour 7 and
	 * minute 24, so 07:24:00 is shown.
	 */
	void setAlarmValue(float value, float anchor) {
		if (anchor < 0) {
			if (alarmValue == value) {
				refreshClock();
			} else {
				animateAlarmValue(value, -1);
				alarmValue = value;
			}
		} else {
			animateAlarmValue(value, anchor);
			alarmValue = value;
			syncAlarm();
		}

		float h = Math.round(value);
		getDisplayedTime().am = true;
		getDisplayedTime().hour = (float) Math.floor(h / 5);
		getDisplayedTime().minute = (h % 5) * 12;
		getDisplayedTime().second = 0;
		applyTime(getDisplayedTime());
	}

	/**
	 * Only slots whose digit changed are redrawn. The tick sound plays only while locked, with the
	 * indicator setting on, and while the request is RequestCurrentTimeMoving.
	 */
	void setDigits(int h0, int h1, int m0, int m1, int s0, int s1) {
		boolean digitsChanged = false;
		if (h0 != hour0Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockHour0);
			setDigitImage(clockDigit, h0);
			hour0Digit = h0;
			digitsChanged = true;
		}
		if (h1 != hour1Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockHour1);
			setDigitImage(clockDigit, h1);
			hour1Digit = h1;
			digitsChanged = true;
		}
		if (m0 != minute0Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockMinute0);
			setDigitImage(clockDigit, m0);
			minute0Digit = m0;
			digitsChanged = true;
		}
		if (m1 != minute1Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockMinute1);
			setDigitImage(clockDigit, m1);
			minute1Digit = m1;
			digitsChanged = true;
		}
		if (s0 != second0Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockSecond0);
			setDigitImage(clockDigit, s0);
			second0Digit = s0;
			digitsChanged = true;
		}
		if (s1 != second1Digit) {
			ImageView clockDigit = (ImageView) findViewById(R.id.clockSecond1);
			setDigitImage(clockDigit, s1);
			second1Digit = s1;
			digitsChanged = true;
		}
		if (digitsChanged) {
			if (indicatorSoundEnabled) {
				if (locked) {
					if (requestType == ClockRequest.RequestCurrentTimeMoving.ordinal()) {
						playSound(1);
					}
				}
			}
		}
	}

	void setDigitImage(ImageView clockDigit, int digit) {
		clockDigit.setImageDrawable(getDigitDrawables()[digit]);
	}

	/**
	 * Example: hour 12 with am set gives 12, then 12 - 12 = 0, so the digits read 00. An afternoon
	 * hour 3 becomes 15. Minute or second values that round to 60 wrap once to 0.
	 */
	void applyTime(TimeState targetTime) {
		int h = Math.round(targetTime.hour);
		h += targetTime.am ? 0 : 12;
		if (targetTime.am && h > 11) {
			h -= 12;
		}
		int m = Math.round(targetTime.minute);
		if (m > 59) {
			m -= 60;
		}
		int s = Math.round(targetTime.second);
		if (s > 59) {
			s -= 60;
		}
		setDigits(h / 10, h % 10, m / 10, m % 10, s / 10, s % 10);
	}

	/**
	 * When the dial already rests on the target, only a refresh is posted, which avoids restarting
	 * the same animation. Otherwise the hands animate and the target is stored as the entered time
	 * that checkPasscode will hash.
	 */
	void moveHands(TimeState targetTime, TimeState nextTargetTime) {
		if (targetTime != null) {
			if (nextTargetTime == null) {
				if (getEnteredTime().isSameAs(targetTime)) {
					// We are at the target time and we want to stay here.
					refreshClock();
				} else {
					animateHands(targetTime, null);
					getEnteredTime().copyFrom(targetTime);
				}
			} else {
				if (getEnteredTime().isSameAs(targetTime) && targetTime.isSameAs(nextTargetTime)) {
					// We are at the target time and we want to stay here.
					refreshClock();
				} else {
					animateHands(targetTime, nextTargetTime);
					getEnteredTime().copyFrom(targetTime);
				}
			}
		}
	}

	void setClockVisible(boolean b) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hideHands(b);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hideHandsCompat(b);
		} else {
			hideHandsModern(b);
		}
	}

	/**
	 * Reads the entered time and compares its hash. With no first entry yet, the hash is held and
	 * state is 0. In setup, a matching second entry becomes the passcode, and a differing one
	 * drops the first entry so setup starts over. With a passcode, it returns 1 or -1. A success
	 * also hands the time and hash to setPendingTime.
	 */
	protected void checkPasscode() {
		if (System.currentTimeMillis() < lockoutUntil) {
			passwordState = -1;
			return;
		}

		// The components are truncated to int, so fractional positions on the dial hash the same
		// as the whole value below them.
		int h = (int) getEnteredTime().hour;
		int m = (int) getEnteredTime().minute;
		int s = (int) getEnteredTime().second;
		String hash = hashDigits(h, m, s);

		if (isNullOrEmpty(repeatPassword)) {
			Toast.makeText(this, R.string.clock_password_repeat, Toast.LENGTH_SHORT).show();
			passwordState = 0;
			repeatPassword = hash;
		} else {
			if (isNullOrEmpty(storedPassword)) {
				if (hash.equals(repeatPassword)) {
					Toast.makeText(this, R.string.clock_password_success, Toast.LENGTH_SHORT).show();
					passwordState = 1;
					storedPassword = hash;
					((TimeLockApplication) getApplication()).setPendingTime(h, m, s, storedPassword);
				} else {
					Toast.makeText(this, R.string.clock_password_retry, Toast.LENGTH_SHORT).show();
					passwordState = 0;
					repeatPassword = null;
				}
			} else {
				if (hash.equals(storedPassword)) {
					passwordState = 1;
					((TimeLockApplication) getApplication()).setPendingTime(h, m, s, storedPassword);
				} else {
					passwordState = -1;
				}
			}
		}
	}

	/**
	 * All API levels end in animateAlarmHand.
	 */
	void animateAlarmValue(float value, float anchor) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			animateAlarmHand(value, anchor);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			animateAlarmHandV11(value, anchor);
		} else {
			animateAlarmHandV12(value, anchor);
		}
	}

	/**
	 * Rotates the hands, then updates the digits to the same target so both displays agree.
	 */
	void animateHands(TimeState targetTime, TimeState nextTargetTime) {
		if (targetTime == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			animateHandsLegacy(targetTime, nextTargetTime);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			animateHandsV11(targetTime, nextTargetTime);
		} else {
			animateHandsV12(targetTime, nextTargetTime);
		}
		applyTime(targetTime);
	}

	void hideHands(boolean visible) {
	}

	/**
	 * nextTargetTime is used as the start angle and targetTime as the end angle. Start angles use
	 * 6 degrees per second or minute and 30 per hour. Example: a continuous start of 3:15:30 gives
	 * a second hand at 270, a minute hand at 183 and an hour hand at 187.5. Equal or absent start
	 * times give a 0 ms jump; otherwise the move takes 300 ms.
	 */
	void animateHandsLegacy(TimeState targetTime, TimeState nextTargetTime) {
		if (targetTime == null) {
			return;
		}

		float cs = ClockDial.unitsToDegrees(targetTime.second) + 90;
		float cm = ClockDial.minutesToDegrees(targetTime.minute) + 90;
		float ch = ClockDial.hoursToDegrees(targetTime.hour) + 90;
		if (targetTime.continuous) {
			cm = ClockDial.minutesSecondsToDegrees(targetTime.minute, targetTime.second) + 90;
			ch = ClockDial.hoursMinutesToDegrees(targetTime.hour, targetTime.minute) + 90;
		}
		float ls;
		float lm;
		float lh;
		int duration;
		if (nextTargetTime == null || nextTargetTime.isSameAs(targetTime)) {
			ls = cs;
			lm = cm;
			lh = ch;
			duration = 0;
		} else {
			ls = nextTargetTime.second * 6 + 90;
			lm = nextTargetTime.minute * 6 + 90;
			lh = nextTargetTime.hour * 5 * 6 + 90;
			if (nextTargetTime.continuous) {
				lm += nextTargetTime.second / 60.f * 6;
				lh += nextTargetTime.minute / 60.f * 5 * 6;
			}
			duration = 300;
		}

		Animation secondRotate = createAlarmAnimation(ls, cs, getCenterX(), getCenterY(), duration);
		Animation minuteRotate = createAlarmAnimation(lm, cm, getCenterX(), getCenterY(), duration);
		Animation hourRotate = createAlarmAnimation(lh, ch, getCenterX(), getCenterY(), duration);
		// The listener is attached to the hour rotation only, so it fires once per set of hand
		// moves.
		hourRotate.setAnimationListener(animationListener);
		View secondView = findViewById(R.id.clockSecondView);
		// The second hand is skipped while GONE, as in alarm mode, but the minute and hour hands
		// always animate.
		if (secondView.getVisibility() != View.GONE) {
			secondView.startAnimation(secondRotate);
		}
		findViewById(R.id.clockMinuteView).startAnimation(minuteRotate);
		findViewById(R.id.clockHourView).startAnimation(hourRotate);
	}

	void hideHandsCompat(boolean visible) {
		hideHands(visible);
	}

	void animateHandsV11(TimeState targetTime, TimeState nextTargetTime) {
		animateHandsLegacy(targetTime, nextTargetTime);
	}

	void hideHandsModern(boolean visible) {
		hideHands(visible);
	}

	protected void openSafe() {
		startSafeActivity();
	}

	void animateHandsV12(TimeState targetTime, TimeState nextTargetTime) {
		animateHandsLegacy(targetTime, nextTargetTime);
	}

	/**
	 * Built once as 00:00:00 with am and continuous set, then shared, so callers must not change
	 * it.
	 */
	TimeState getZeroTime() {
		if (zeroTime == null) {
			zeroTime = new TimeState();
			zeroTime.hour = 0;
			zeroTime.minute = 0;
			zeroTime.second = 0;
			zeroTime.am = true;
			zeroTime.continuous = true;
		}
		return zeroTime;
	}
}
