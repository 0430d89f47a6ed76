/*
 * Checks for a saved Dpt_Id every time it is created. If one is saved, it shows the menu, and each
 * menu button opens one screen.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.co.linkapp.apppay.common.AppPay;

/**
 * Start screen. Until a terminal is registered (no "Dpt_Id" saved by Auth) it hands over to Auth
 * and closes; afterwards it is the menu. CardOK, CardCancel and the cash receipt screens come back
 * here with CLEAR_TOP|SINGLE_TOP, so one Main stays at the bottom of the stack.
 */
public class Main extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String dptId = AppPay.getInstance(this).getDptId();
		// Only null counts as unregistered. finish keeps this Main off the stack, so back from
		// Auth does not land on a screen with no layout.
		if (dptId == null) {
			startActivity(new Intent(this, Auth.class));
			finish();
			// Returning here skips setContentView, so the menu is never set up before
			// registration.
			return;
		}

		setContentView(R.layout.main);
	}

	public void cardPay(View v) {
		startActivity(new Intent(this, CardPay.class));
	}

	public void cashPay(View v) {
		startActivity(new Intent(this, CashPay.class));
	}

	public void recentReceipt(View v) {
		Intent intent = new Intent(this, ReceiptQuery.class);
		// Both receipt buttons open ReceiptQuery; only this one adds the isRecent extra, set to
		// true.
		intent.putExtra("isRecent", true);
		startActivity(intent);
	}

	public void receiptSearch(View v) {
		startActivity(new Intent(this, ReceiptQuery.class));
	}

	public void salesQuery(View v) {
		startActivity(new Intent(this, SalesQuery.class));
	}

	public void sickbyul(View v) {
		startActivity(new Intent(this, SickbyulDeviceInfo.class));
	}

	public void settings(View v) {
		startActivity(new Intent(this, Settings.class));
	}
}
