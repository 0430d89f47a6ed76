/*
 * A single process-wide instance holds the shared preferences and the parameter map, and every
 * screen gets the same one from getInstance. Preference reads go straight to the stored values.
 * createSeqnNmbr keeps its counter in the same preferences, so numbering continues after a
 * restart.
 */
package kr.co.linkapp.apppay.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The app's settings as the screens read them from AppPayUserPrefs, its transaction numbers, and
 * an in-memory store of values handed between screens (the signature image "사인이미지").
 */
public class AppPay {
	public static final String USER_PREFERENCES = "AppPayUserPrefs";

	private static AppPay instance;

	private final SharedPreferences mUserSettings;
	private final HashMap<String, Object> parameters = new HashMap<String, Object>();

	private AppPay(Context context) {
		// The application context is kept, so the singleton does not hold on to the first activity
		// that asked for it.
		mUserSettings = context.getApplicationContext().getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static synchronized AppPay getInstance(Context context) {
		// The method is synchronized on the class, so two threads can't both create an instance.
		if (instance == null) {
			instance = new AppPay(context);
		}
		return instance;
	}

	/** "swipe" (the default) or "bixolon", as the settings screen saved it. */
	public String getTypeCardReader() {
		return mUserSettings.getString("TypeCardReader", "swipe");
	}

	/** The terminal ID that registration saved, null before registration. */
	public String getDptId() {
		return mUserSettings.getString("Dpt_Id", null);
	}

	/**
	 * A new transaction number: today's yyMMdd and a four-digit counter that starts again at 0001
	 * each day, e.g. "2612160003". The numbers of one day share their prefix and keep increasing.
	 */
	public synchronized String createSeqnNmbr() {
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		int count = 1;
		// A different or missing seqnDate means a new day, and the count starts again at 1. If the
		// stored count for today is 2, the next number ends in 0003.
		if (today.equals(mUserSettings.getString("seqnDate", ""))) {
			count = mUserSettings.getInt("seqnCount", 0) + 1;
		}
		// The count is stored before returning, so no later call gets the same number. Past 9999
		// the format gives five digits.
		mUserSettings.edit().putString("seqnDate", today).putInt("seqnCount", count).commit();
		return today + String.format("%04d", count);
	}

	public void putParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	public void removeParameter(String key) {
		parameters.remove(key);
	}
}
