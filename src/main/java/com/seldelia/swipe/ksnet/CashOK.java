/*
 * Shows a finished cash sale and offers a reprint and a text message. onCreate keeps seqnNmbr,
 * fills the three amount rows from the stored Salepayment and copies the extras straight into
 * their fields. rePrint and sendMms later use the same seqnNmbr, so it must name a stored row.
 * Back always returns to Main, never to the payment screens under this one.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.Printer;
import kr.co.linkapp.apppay.common.printer.PrinterConnection;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.common.string.DataFormat;

/**
 * Receipt screen for a cash sale, with or without a cash receipt. The amounts come from the
 * stored Salepayment for seqnNmbr; the ID number, approval number and VAN messages come from the
 * extras. CashCancel shows a cancelled one with the same code and layout.
 */
public class CashOK extends AppPayActivity {
	/**
	 * Set in onCreate from the extra and read later by printable and sendMms.
	 */
	private String seqnNmbr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashok);
		setTitle("현금결제");

		TextView amount = (TextView) findViewById(R.id.textView1);
		TextView sup = (TextView) findViewById(R.id.sup);
		TextView tax = (TextView) findViewById(R.id.tax);
		TextView phoneNumber = (TextView) findViewById(R.id.textView2);
		TextView authNum = (TextView) findViewById(R.id.textView3);
		TextView message1 = (TextView) findViewById(R.id.textView4);
		TextView notice2 = (TextView) findViewById(R.id.textView5);

		Intent starter = getIntent();
		/* 거래고유번호 */
		seqnNmbr = starter.getStringExtra("seqnNmbr");

		Salepayment salepayment = new Salepayment(this, seqnNmbr);
		amount.setText(DataFormat.format(salepayment.getTotalAmount().doubleValue(), "###,###,###"));
		sup.setText(DataFormat.format(salepayment.getSupplyAmount().doubleValue(), "###,###,###"));
		tax.setText(DataFormat.format(salepayment.getTaxAmount().doubleValue(), "###,###,###"));

		// Empty or absent for plain cash, and it decides whether the receipt rows below are shown.
		String auth = starter.getStringExtra("authNum");
		phoneNumber.setText(starter.getStringExtra("phoneNumber"));
		authNum.setText(auth);
		message1.setText(starter.getStringExtra("message1"));
		notice2.setText(starter.getStringExtra("notice2"));

		// Cash without a cash receipt has no ID number or approval number, so those rows are hidden.
		if (auth == null || auth.equals("")) {
			findViewById(R.id.receiptLayout).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; every other key keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// CLEAR_TOP with SINGLE_TOP returns to the existing Main and drops the screens above
			// it, instead of stacking a new Main.
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			// Returning true consumes the key, so the default back handling never finishes this
			// screen; CLEAR_TOP removes it instead.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void rePrint(View view) {
		PrinterConnection connection = new PrinterConnection(this);
		// Printing happens here only when a printer is already connected. Otherwise
		// connectDevice(1) connects and then calls printable().
		if (connection.isConnected()) {
			// When connectDevice is used instead, this same method is called later from the print
			// listener in AppPayActivity.
			printable();
		} else {
			connectDevice(1);
		}
	}

	@Override
	public void printable() {
		try {
			new Printer(this).print(seqnNmbr);
		} catch (Exception ex) {
			Toast.makeText(this, "영수증 출력에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	public void sendMms(View view) {
		Intent intent = new Intent(this, Invoice.class);
		// Invoice builds its message from this number, so it sends the same receipt that prints
		// here.
		intent.putExtra("seqnNmbr", seqnNmbr);
		startActivity(intent);
	}
}
