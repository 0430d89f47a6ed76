/*
 * Asks for a phone number. When one is given, it opens the messaging app through an smsto:
 * ACTION_SENDTO intent, puts the Printer.getReceiptText output in the body, and closes.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import kr.co.linkapp.apppay.common.Printer;

/**
 * Sends the receipt of one sale (extra seqnNmbr) as a text message. The receipt text is handed to
 * the phone's messaging app, which does the sending.
 */
public class Invoice extends Activity {
	private String seqnNmbr;
	private EditText numberEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice);

		seqnNmbr = getIntent().getStringExtra("seqnNmbr");
		numberEdit = (EditText) findViewById(R.id.editText1);
	}

	public void send(View v) {
		// The input is trimmed, so a number made only of spaces counts as empty.
		String number = numberEdit.getText().toString().trim();

		if (number.equals("")) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("영수증전송");
			ab.setMessage("전화번호를 입력해 주십시오.");
			ab.setPositiveButton("확인", null);
			ab.show();
			return;
		}

		// The number is used exactly as typed. Nothing is sent from here; the user still presses
		// send in the messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", new Printer(this).getReceiptText(seqnNmbr));
		startActivity(intent);
		finish();
	}
}
