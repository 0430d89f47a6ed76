/*
 * Drives the screen that sends a receipt by text message. A cash sale's confirmation screen hands
 * off to Invoice, and the first test checks that the typed number and the receipt text leave as an
 * SMS intent. The second checks that an empty number stops at a prompt instead.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvoiceTest extends AppTest {
	@Test
	public void receiptTextIsHandedToMessagingApp() throws Exception {
		register();
		CashOK ok = start(CashOK.class, cashSale("12000", null));
		// sendMms(null) is expected to start Invoice. waitForStart yields the intent it started,
		// so Invoice opens with the sale's extras, seqnNmbr among them.
		ok.sendMms(null);
		Invoice invoice = start(Invoice.class, waitForStart(ok));
		((EditText) invoice.findViewById(R.id.editText1)).setText("01012345678");
		invoice.send(null);

		Intent sms = shadowOf(invoice).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:01012345678", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("[현금]\n사업자번호: 1018645338\n"));
		// The transaction number must equal the seqnNmbr extra Invoice was started with, so the
		// text is built from the sale handed over.
		assertTrue(body, body.contains("\n거래번호: " + invoice.getIntent().getStringExtra("seqnNmbr") + "\n"));
		assertTrue(body, body.endsWith("\n합계: 12,000"));
		assertTrue(invoice.isFinishing());
	}

	@Test
	public void emptyNumberIsAskedFor() throws Exception {
		// There is no register() call and no stored sale: only the empty-number prompt is
		// expected, with no activity started.
		Invoice invoice = start(Invoice.class, new Intent().putExtra("seqnNmbr", "2601010001"));
		invoice.send(null);
		waitForDialog("전화번호를 입력해 주십시오.");
		assertNull(shadowOf(invoice).getNextStartedActivity());
	}
}
