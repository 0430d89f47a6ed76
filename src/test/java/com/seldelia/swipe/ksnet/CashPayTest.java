/*
 * Covers cash sales on CashPay: a plain sale, a sale with an income-deduction receipt whose ID
 * comes from a swiped card, reading that ID through either reader path, and the rule that a
 * receipt needs an ID.
 */
package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class CashPayTest extends AppTest {
	@Test
	public void cashWithoutReceiptIsStoredAndShownOnCashOK() throws Exception {
		// There is no register call: a sale without a receipt is expected to go through on a fresh
		// install.
		Intent ok = cashSale("12000", null);
		// A plain cash sale is a JG row with no approval number or ID, split as 10909 plus 1091.
		assertArrayEquals(new String[] {"JG", "12000", "10909", "1091", "", ""},
				row("SELECT signGubn, signGaek, mechPric, mechVatn, cardAuth, cardTidn FROM salepayment WHERE seqnNmbr = ?", ok.getStringExtra("seqnNmbr")));
		CashOK cash = start(CashOK.class, ok);
		assertEquals("12,000", text(cash, R.id.textView1));
		assertEquals("10,909", text(cash, R.id.sup));
		assertEquals("1,091", text(cash, R.id.tax));
		assertEquals(View.GONE, cash.findViewById(R.id.receiptLayout).getVisibility());
	}

	@Test
	public void incomeDeductionReceiptForSwipedCardIsApproved() throws Exception {
		register();
		CashPay pay = start(CashPay.class, null);
		((EditText) pay.findViewById(R.id.editText2)).setText("12000");
		pay.findViewById(R.id.radio1).performClick();
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		shadowOf(Looper.getMainLooper()).idle();
		// For a receipt the swiped card number is used whole and unmasked, unlike in a card
		// payment.
		assertEquals("4111111111111111", text(pay, R.id.editText1));
		pay.cashCheck(null);
		answer("현금영수증을 발급하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent ok = waitForStart(pay);
		String[] stored = row("SELECT signGubn, signGaek, cardMnth, cardTidn, cardAuth FROM salepayment WHERE seqnNmbr = ?",
				ok.getStringExtra("seqnNmbr"));
		// cardAuth is checked separately: it must be non-empty and shown unchanged on CashOK.
		assertArrayEquals(new String[] {"JG", "12000", "00", "4111111111111111"}, java.util.Arrays.copyOf(stored, 4));
		assertNotEquals("", stored[4]);
		CashOK cash = start(CashOK.class, ok);
		assertEquals("12,000", text(cash, R.id.textView1));
		assertEquals("4111111111111111", text(cash, R.id.textView2));
		assertEquals(stored[4], text(cash, R.id.textView3));
	}

	@Test
	public void bixolonReadGivesWholeCardNumber() throws Exception {
		setting("TypeCardReader", "bixolon");
		CashPay pay = start(CashPay.class, null);
		pay.findViewById(R.id.radio1).performClick();
		pay.readMsr(TRACK);
		shadowOf(Looper.getMainLooper()).idle();
		// readMsr gives the same whole number as the swipe callback.
		assertEquals("4111111111111111", text(pay, R.id.editText1));
	}

	/** A read without a receipt is ignored; a receipt without an ID number is refused. */
	@Test
	public void receiptNeedsAnIdNumber() throws Exception {
		CashPay pay = start(CashPay.class, null);
		((EditText) pay.findViewById(R.id.editText2)).setText("12000");
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		shadowOf(Looper.getMainLooper()).idle();
		// With the receipt option still off, the swipe leaves the ID field empty.
		assertEquals("", text(pay, R.id.editText1));
		pay.findViewById(R.id.radio1).performClick();
		// Choosing the receipt without typing an ID makes the check stop at a dialog.
		pay.cashCheck(null);
		waitForDialog("휴대폰 번호나 카드번호를 입력해 주십시오.");
	}
}
