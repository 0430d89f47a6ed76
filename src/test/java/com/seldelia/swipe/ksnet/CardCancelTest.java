/*
 * Covers refunding a card sale. A refund started from the newest receipt must add a JC row that
 * points back to the sale. A sale older than a day is refused with a dialog, and a truncated card
 * read is refused.
 */
package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.linkapp.apppay.common.SQLDbHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CardCancelTest extends AppTest {
	@Before
	public void registered() throws Exception {
		register();
	}

	/** Opens the latest receipt from ReceiptQuery's list, as the user does. */
	@Test
	public void cardSaleIsCancelledFromItsReceipt() throws Exception {
		String sale = cardPaid("12000").getStringExtra("seqnNmbr");
		ReceiptDetail detail = ReceiptQueryTest.detail(ReceiptQueryTest.recent(), 0);
		// imageButton4 makes the detail screen start a screen, and that screen's intent is used to
		// open CardBack.
		detail.findViewById(R.id.imageButton4).performClick();
		CardBack back = start(CardBack.class, waitForStart(detail));
		back.OnSwipeEvent(2, TRACK.length(), TRACK);
		sign(back.findViewById(R.id.signView));
		back.cardCheck(null);
		answer("카드결제를 취소 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent cancelled = waitForStart(back);
		String cancel = cancelled.getStringExtra("seqnNmbr");
		// The refund row holds the sale's amounts negated, so 12000 split as 10909 plus 1091
		// becomes -12000, -10909 and -1091, with baseSeqnNmbr naming the sale.
		assertArrayEquals(new String[] {"JC", "-12000", "-10909", "-1091", sale},
				row("SELECT signGubn, signGaek, mechPric, mechVatn, baseSeqnNmbr FROM salepayment WHERE seqnNmbr = ?", cancel));
		// The sale itself records the refund's number in cancelSeqnNmbr, linking the two rows both
		// ways.
		assertArrayEquals(new String[] {cancel}, row("SELECT cancelSeqnNmbr FROM salepayment WHERE seqnNmbr = ?", sale));
		CardCancel screen = start(CardCancel.class, cancelled);
		assertEquals("-12,000", text(screen, R.id.textView1));
		assertEquals("-10,909", text(screen, R.id.sup));
		assertEquals("-1,091", text(screen, R.id.tax));
	}

	@Test
	public void saleOlderThanADayIsNotRefundedForThisBusiness() throws Exception {
		String sale = cardPaid("12000").getStringExtra("seqnNmbr");
		// 25 hours back, so the sale is more than a day old whatever the current time.
		Date dayAgo = new Date(System.currentTimeMillis() - 25 * 3600 * 1000L);
		SQLiteDatabase db = new SQLDbHelper(context()).getWritableDatabase();
		// signDate and signTime are rewritten in the yyMMdd and HHmmss forms the test expects
		// those columns to hold.
		db.execSQL("UPDATE salepayment SET signDate = ?, signTime = ? WHERE seqnNmbr = ?", new Object[] {
				new SimpleDateFormat("yyMMdd").format(dayAgo), new SimpleDateFormat("HHmmss").format(dayAgo), sale});
		db.close();
		ReceiptDetail detail = ReceiptQueryTest.detail(ReceiptQueryTest.recent(), 0);
		// For this business the refund is refused with a dialog, and no screen is started.
		detail.backPay(null);
		waitForDialog("반품을 원하시면 가나다상사 본사로 문의하세요.\n\n02-555-0100");
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** A read cut off before the expiry, from either reader, is refused and asked for again. */
	@Test
	public void readCutOffBeforeTheExpiryIsReadAgain() throws Exception {
		CardBack back = start(CardBack.class, null);
		// Twenty characters keep the 16 digits and the "=" but only three characters after it.
		String cut = TRACK.substring(0, 20);
		back.OnSwipeEvent(2, cut.length(), cut);
		back.readMsr(cut);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("카드를 다시 읽어주십시오.", ShadowToast.getTextOfLatestToast());
		// After the refused read no card is held, so the check asks for card details.
		back.cardCheck(null);
		waitForDialog("카드정보를 입력해 주십시오.");
	}
}
