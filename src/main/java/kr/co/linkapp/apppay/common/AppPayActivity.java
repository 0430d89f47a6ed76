/*
 * Base for screens whose work finishes off the UI thread. Subclasses post UI work to handler, wrap
 * the work in the loading dialog, and implement printable. The print listener calls printable once
 * connectDevice(1) succeeds.
 */
package kr.co.linkapp.apppay.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.driver.bixolon.IMsrListener;

/**
 * The base of the screens that talk to the VAN, the printer or the card reader: a handler on the
 * main looper for work done on other threads, a loading dialog, and the Bixolon connection.
 */
public abstract class AppPayActivity extends Activity {
	/**
	 * Bound to the main looper, so posted Runnables run on the UI thread no matter which thread
	 * posts them.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog loadingDialog;

	public void startLoadingDialog(String message) {
		// The last argument, false, makes the dialog impossible to cancel while work runs.
		// ProgressDialog.show has to be called on the UI thread.
		loadingDialog = ProgressDialog.show(this, "", message, true, false);
	}

	/** Closes the loading dialog; the screens call it from their worker threads too. */
	public void stopLoadingDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The null check makes a second call do nothing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}

	/**
	 * Connects the Bixolon printer and its card reader. Mode 1 prints once connected: printable()
	 * runs. Mode 2 reads a card: the screen, a listener of the driver, hears connectOk().
	 */
	public void connectDevice(int mode) {
		startLoadingDialog("기기 연결중...");
		BixolonDriver driver = BixolonDriver.getInstance(this);
		if (mode == 1) {
			// Mode 2 adds no listener here, so the screen must already be registered with the
			// driver.
			driver.addListener(printListener);
		}
		driver.connect();
	}

	private final IMsrListener printListener = new IMsrListener() {
		public void connectOk() {
			// The listener removes itself on either outcome, so it fires once for each
			// connectDevice(1).
			BixolonDriver.getInstance(AppPayActivity.this).removeListener(this);
			stopLoadingDialog();
			printable();
		}

		public void connectFail() {
			BixolonDriver.getInstance(AppPayActivity.this).removeListener(this);
			stopLoadingDialog();
		}

		public void readMsr(String track) {
		}
	};

	/** Prints the screen's receipt once the printer is connected. */
	public abstract void printable();
}
