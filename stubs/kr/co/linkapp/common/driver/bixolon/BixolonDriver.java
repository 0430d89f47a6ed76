// Stand-in for the Bixolon printer with its card reader (a device that can't be had here). A
// connection always succeeds: connecting first, then connected on the main looper, when the
// listeners hear connectOk. Printing writes each line, and the size of a printed image, to the log
// under the tag "BixolonDriver". Card data reaches a screen through its IMsrListener.readMsr.
package kr.co.linkapp.common.driver.bixolon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BixolonDriver {
	private static final String TAG = "BixolonDriver";
	private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
	private static BixolonDriver instance;

	private final List<IMsrListener> listeners = new ArrayList<IMsrListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int state = DISCONNECTED;

	public static synchronized BixolonDriver getInstance(Context context) {
		if (instance == null) {
			instance = new BixolonDriver();
		}
		return instance;
	}

	public synchronized void addListener(IMsrListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(IMsrListener listener) {
		listeners.remove(listener);
	}

	public boolean isConnected() {
		return state == CONNECTED;
	}

	public boolean isConnecting() {
		return state == CONNECTING;
	}

	public void connect() {
		state = CONNECTING;
		handler.post(new Runnable() {
			public void run() {
				state = CONNECTED;
				for (IMsrListener listener : new ArrayList<IMsrListener>(listeners)) {
					listener.connectOk();
				}
			}
		});
	}

	/** The stand-in reads no cards itself: card data comes through the screen's readMsr. */
	public void startReadingMsr() {
	}

	public void stopReadingMsr() {
	}

	public void printText(String text) {
		for (String line : text.split("\n")) {
			Log.i(TAG, line);
		}
	}

	/** Logs the size of a BMP image, which holds its width and height at bytes 18 and 22. */
	public void printImage(byte[] bmp) {
		Log.i(TAG, "[image " + readInt(bmp, 18) + "x" + readInt(bmp, 22) + "]");
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}
}
