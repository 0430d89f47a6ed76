/*
 * Answers the printer question by asking BixolonDriver's shared instance for the given context on
 * every call, and holds no state of its own.
 */
package kr.co.linkapp.apppay.common.printer;

import android.content.Context;

import kr.co.linkapp.common.driver.bixolon.BixolonDriver;

/** Whether the Bixolon printer is connected. */
public class PrinterConnection {
	private final Context context;

	public PrinterConnection(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		return BixolonDriver.getInstance(context).isConnected();
	}
}
