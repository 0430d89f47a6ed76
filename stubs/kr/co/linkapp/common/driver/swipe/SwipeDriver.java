// Stand-in for the swipe card reader's driver (a device that can't be had here). The reader counts
// as plugged in: a new listener hears connectedDevice at once. Card data reaches a screen through
// its ISwipeListener.OnSwipeEvent, called as the reader calls it.
package kr.co.linkapp.common.driver.swipe;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeDriver {
	private static SwipeDriver instance;

	private final List<ISwipeListener> listeners = new ArrayList<ISwipeListener>();

	public static synchronized SwipeDriver getInstance(Context context) {
		if (instance == null) {
			instance = new SwipeDriver();
		}
		return instance;
	}

	public synchronized void addListener(Activity activity, ISwipeListener listener) {
		listeners.add(listener);
		listener.connectedDevice(this);
	}

	public synchronized void removeListener(ISwipeListener listener) {
		listeners.remove(listener);
	}

	/** Whether the driver shows its own messages; the stand-in shows none. */
	public void isViewMessage(boolean viewMessage) {
	}

	/** Whether the driver checks that a read is a card; the stand-in reads no cards itself. */
	public void 카드유효성체크(boolean checkCard) {
	}
}
