/*
 * Covers card payment on CardPay. A swiped and signed card must be approved, stored with a masked
 * number and shown on CardOK. An unsigned, expired or truncated card stops at its own message.
 */
package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CardPayTest extends AppTest {
	@Before
	public void registered() throws Exception {
		register();
	}

	@Test
	public void swipedSignedCardIsApprovedStoredAndShownOnCardOK() throws Exception {
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText("12000");
		// The field shows the amount with commas at once.
		assertEquals("12,000", text(pay, R.id.editText1));
		((Spinner) pay.findViewById(R.id.spinner1)).setSelection(3);
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		sign(pay.findViewById(R.id.signView));
		pay.cardCheck(null);
		answer("카드결제를 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent ok = waitForStart(pay);
		String seqnNmbr = ok.getStringExtra("seqnNmbr");
		// 12000 splits as 10909 plus 1091 (12000 / 11 = 1090.9, rounded to 1091); the card number
		// keeps its first six and last four digits; spinner position 3 comes back as cardMnth "3".
		assertArrayEquals(new String[] {"JA", "12000", "10909", "1091", "411111******1111", "3"},
				row("SELECT signGubn, signGaek, mechPric, mechVatn, cardTidn, cardMnth FROM salepayment WHERE seqnNmbr = ?", seqnNmbr));
		CardOK card = start(CardOK.class, ok);
		assertEquals("12,000", text(card, R.id.textView1));
		assertEquals("10,909", text(card, R.id.sup));
		assertEquals("1,091", text(card, R.id.tax));
		assertEquals("411111******1111", text(card, R.id.textView2));
		assertEquals("3개월", text(card, R.id.textView5));
		assertEquals("12/99", text(card, R.id.textView4));
	}

	@Test
	public void unsignedCardStopsWithItsDialog() throws Exception {
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText("5000");
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		// sign is never called, so the check stops at the missing-signature dialog, which is
		// answered instead of a confirmation.
		pay.cardCheck(null);
		answer("서명정보가 없습니다.", DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void expiredCardIsRefused() throws Exception {
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText("5000");
		pay.OnSwipeEvent(3, EXPIRED_TRACK.length(), EXPIRED_TRACK);
		sign(pay.findViewById(R.id.signView));
		pay.cardCheck(null);
		// The expiry is refused only after the payment is confirmed, and nothing reaches
		// salepayment.
		answer("카드결제를 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		waitForDialog("유효기간 경과\n유효기간이 지난 카드입니다.");
		assertEquals(null, row("SELECT * FROM salepayment"));
	}

	/** A read cut off before the expiry, from either reader, is refused and asked for again. */
	@Test
	public void readCutOffBeforeTheExpiryIsReadAgain() throws Exception {
		CardPay pay = start(CardPay.class, null);
		String cut = TRACK.substring(0, 20);
		pay.OnSwipeEvent(2, cut.length(), cut);
		pay.readMsr(cut);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("카드를 다시 읽어주십시오.", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.editText1)).setText("5000");
		pay.cardCheck(null);
		waitForDialog("카드정보를 입력해 주십시오.");
	}
}
