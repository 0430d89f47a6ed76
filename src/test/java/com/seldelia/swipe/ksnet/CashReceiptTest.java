/*
 * Covers what follows a cash sale from its receipt detail: issuing a receipt later through
 * ReCashPay, cancelling a plain cash sale, and cancelling a sale with an approved receipt through
 * CashBack. Each test ends by checking the salepayment rows and the screen opened with the started
 * intent.
 */
package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class CashReceiptTest extends AppTest {
	@Before
	public void registered() throws Exception {
		register();
	}

	@Test
	public void receiptIsIssuedForEarlierCashSale() throws Exception {
		String seqnNmbr = cashSale("12000", null).getStringExtra("seqnNmbr");
		ReceiptDetail detail = ReceiptQueryTest.detail(ReceiptQueryTest.recent(), 0);
		detail.cashIssue(null);
		// The intent the detail screen starts carries the sale to ReCashPay, which shows its
		// amount.
		ReCashPay pay = start(ReCashPay.class, waitForStart(detail));
		assertEquals("12,000", text(pay, R.id.textView1));
		pay.findViewById(R.id.radio1).performClick();
		((EditText) pay.findViewById(R.id.editText1)).setText("01012345678");
		pay.cashCheck(null);
		answer("현금영수증을 발급하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent ok = waitForStart(pay);
		// The receipt is written into the sale's own row rather than a new one, so the query uses
		// the sale's seqnNmbr.
		String[] stored = row("SELECT cardTidn, cardMnth, cardAuth FROM salepayment WHERE seqnNmbr = ?", seqnNmbr);
		assertArrayEquals(new String[] {"01012345678", "00"}, Arrays.copyOf(stored, 2));
		assertNotEquals("", stored[2]);
		CashOK cash = start(CashOK.class, ok);
		assertEquals("12,000", text(cash, R.id.textView1));
		assertEquals(stored[2], text(cash, R.id.textView3));
	}

	@Test
	public void plainCashIsCancelledFromReceiptDetail() throws Exception {
		String seqnNmbr = cashSale("12000", null).getStringExtra("seqnNmbr");
		ReceiptDetail detail = ReceiptQueryTest.detail(ReceiptQueryTest.recent(), 0);
		// A sale without a receipt is cancelled from the detail screen itself after one
		// confirmation.
		detail.backPay(null);
		answer("현금결제정보를 취소하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent cancel = waitForStart(detail);
		String jj = cancel.getStringExtra("seqnNmbr");
		// The cancel row is JJ with the amounts negated and no approval, since no receipt was
		// issued.
		assertArrayEquals(new String[] {"JJ", "-12000", "-10909", "-1091", ""},
				row("SELECT signGubn, signGaek, mechPric, mechVatn, cardAuth FROM salepayment WHERE seqnNmbr = ?", jj));
		assertEquals(jj, row("SELECT cancelSeqnNmbr FROM salepayment WHERE seqnNmbr = ?", seqnNmbr)[0]);
		CashCancel shown = start(CashCancel.class, cancel);
		assertEquals("-12,000", text(shown, R.id.textView1));
	}

	@Test
	public void cashBackCancelsApprovedReceipt() throws Exception {
		String seqnNmbr = cashSale("12000", "01012345678").getStringExtra("seqnNmbr");
		ReceiptDetail detail = ReceiptQueryTest.detail(ReceiptQueryTest.recent(), 0);
		detail.backPay(null);
		// With a receipt, backPay leads to CashBack instead, and CashBack asks for the
		// confirmation itself.
		CashBack back = start(CashBack.class, waitForStart(detail));
		assertEquals("12,000", text(back, R.id.textView1));
		back.cancelCheck(null);
		answer("현금영수증을 취소하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent cancel = waitForStart(back);
		assertEquals(CashCancel.class.getName(), cancel.getComponent().getClassName());
		String jj = cancel.getStringExtra("seqnNmbr");
		String[] original = row("SELECT cardAuth, cancelSeqnNmbr FROM salepayment WHERE seqnNmbr = ?", seqnNmbr);
		String[] stored = row("SELECT signGubn, signGaek, cardTidn, cardMnth, cardAuth FROM salepayment WHERE seqnNmbr = ?", jj);
		assertEquals(jj, original[1]);
		assertArrayEquals(new String[] {"JJ", "-12000", "01012345678", "00"}, Arrays.copyOf(stored, 4));
		// The cancel row carries its own approval number, different from the sale's, and copies
		// the ID and "00".
		assertNotEquals(original[0], stored[4]);
		assertEquals(stored[4], text(start(CashCancel.class, cancel), R.id.textView3));
		// The receipt list then shows the sale and its cancellation as two rows, the second marked
		// as cancelled.
		assertEquals(Arrays.asList("현금 (현금영수증)", "현금 (현금영수증)(취소)"),
				ReceiptQueryTest.rows(ReceiptQueryTest.recent(), R.id.textView2));
	}
}
