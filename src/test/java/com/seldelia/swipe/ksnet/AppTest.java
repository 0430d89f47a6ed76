/*
 * The shared base of the Robolectric job tests. It resets the app's singletons before each test,
 * drives screens as a user would (typing, swiping, signing, answering dialogs) and reads results
 * back from started intents and the salepayment table. Worker threads deliver through the main
 * looper, so every wait idles that looper in a loop until its condition holds or ten seconds pass.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.SQLDbHelper;
import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.driver.swipe.SwipeDriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: registration, waiting for worker threads, dialogs, touch and the database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A Luhn-valid card that expires in December 2099, as a reader delivers its track. */
	static final String TRACK = "4111111111111111=9912101123456789";
	/**
	 * A track whose expiry has passed; expiredCardIsRefused relies on it being turned down.
	 */
	static final String EXPIRED_TRACK = "4111111111111111=2001101123456789";

	/** Each test is a new install: the app's singletons start again. */
	@Before
	public void newInstall() throws Exception {
		// Each listed class must declare a static field named instance, or getDeclaredField throws
		// NoSuchFieldException and every test fails before it starts.
		for (Class<?> single : new Class<?>[] {AppPay.class, BixolonDriver.class, SwipeDriver.class}) {
			Field instance = single.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Registers terminal DPT0000001 of business 1018645338 through Auth, as a user does. */
	static void register() throws Exception {
		waitForStart(register("1018645338", "DPT0000001"));
	}

	static Auth register(String businessNumber, String deviceId) {
		// setup() drives the activity through create, start and resume, so its views exist before
		// the fields are filled.
		Auth auth = Robolectric.buildActivity(Auth.class).setup().get();
		((EditText) auth.findViewById(R.id.editText1)).setText(businessNumber);
		EditText device = (EditText) auth.findViewById(R.id.editText2);
		device.setText(deviceId);
		// The Done action on the terminal field submits the entries; callers wait for the outcome
		// themselves.
		device.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return auth;
	}

	static void setting(String key, String value) {
		// commit writes synchronously, so a screen started right after sees the value.
		context().getSharedPreferences("AppPayUserPrefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Runs the main looper until the condition holds, while worker threads finish their work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time, polled every 20 ms; the condition is checked only after the
		// main looper has been idled, so results posted by worker threads are handled first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Intent waitForStart(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each started intent is taken off the shadow's queue as it is read, so a later
				// call sees only newer starts.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	static AlertDialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				// Only the latest dialog is checked, and its message must match exactly, line
				// breaks included.
				return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
			}
		});
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void answer(String message, int button) throws Exception {
		waitForDialog(message).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws one stroke across the view with touch events. */
	static void sign(View view) {
		long t = SystemClock.uptimeMillis();
		// The stroke runs from (20,20) to (320,220) in ten steps of 30 by 20 pixels, each well
		// above SignView's 4-pixel tolerance, so every step adds to the path.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 20 + 30 * i, 20 + 20 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 320, 220, 0));
	}

	static void pressBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Pays the amount by swiped, signed card on CardPay and returns the intent that opens CardOK. */
	static Intent cardPaid(String amount) throws Exception {
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText(amount);
		// Calls the reader callback directly with the track and its length, as a swipe would
		// deliver them.
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		sign(pay.findViewById(R.id.signView));
		pay.cardCheck(null);
		answer("카드결제를 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		return waitForStart(pay);
	}

	/** A cash sale through CashPay, with an income-deduction receipt for the ID number if one is given; CashOK's intent. */
	static Intent cashSale(String amount, String id) throws Exception {
		CashPay pay = start(CashPay.class, null);
		((EditText) pay.findViewById(R.id.editText2)).setText(amount);
		if (id != null) {
			// radio1 switches the sale to one with a receipt, which the ID field and the second
			// confirmation text depend on.
			pay.findViewById(R.id.radio1).performClick();
			((EditText) pay.findViewById(R.id.editText1)).setText(id);
		}
		pay.cashCheck(null);
		answer(id == null ? "결제정보를 등록하시겠습니까?" : "현금영수증을 발급하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		return waitForStart(pay);
	}

	/** The first row of a query, each column as text. */
	static String[] row(String sql, String... args) {
		SQLiteDatabase db = new SQLDbHelper(context()).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// Returns null, not an empty array, when nothing matches; callers compare it or index
			// into it.
			if (!cursor.moveToFirst()) {
				return null;
			}
			String[] row = new String[cursor.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			return row;
		} finally {
			cursor.close();
			db.close();
		}
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
