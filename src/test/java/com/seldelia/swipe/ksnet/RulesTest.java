/*
 * Checks business rules, registering before every test. Separate VAT is added on top of the
 * amount, then stored and shown split. A day's transaction numbers are its yyMMdd date plus a
 * rising four-digit count. A swiped card shows only its masked number, and clearing the amount
 * empties the total.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {
	@Before
	public void registered() throws Exception {
		register();
	}

	@Test
	public void separateVatIsAddedOnTopOfTheAmount() throws Exception {
		setting("부가세포함여부", "별도");
		Intent ok = cashSale("10000", null);
		assertArrayEquals(new String[] {"11000", "10000", "1000"},
				row("SELECT signGaek, mechPric, mechVatn FROM salepayment WHERE seqnNmbr = ?", ok.getStringExtra("seqnNmbr")));
		CashOK screen = start(CashOK.class, ok);
		assertEquals("11,000", text(screen, R.id.textView1));
		assertEquals("10,000", text(screen, R.id.sup));
		assertEquals("1,000", text(screen, R.id.tax));
	}

	@Test
	public void transactionNumbersOfADayShareItsPrefixAndIncrease() throws Exception {
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		// The first sale of the day is the date plus 0001 and the next is the date plus 0002;
		// today is read once, before both sales.
		assertEquals(today + "0001", cashSale("1000", null).getStringExtra("seqnNmbr"));
		assertEquals(today + "0002", cashSale("2000", null).getStringExtra("seqnNmbr"));
	}

	@Test
	public void swipedCardShowsOnlyItsMaskedNumber() throws Exception {
		CardPay pay = start(CardPay.class, null);
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		// OnSwipeEvent is called directly, as the reader would call it. Idling the main looper
		// lets work the screen posted there run before the button text is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Of the 16-digit number, the first six and last four digits stay and the middle six
		// become asterisks.
		assertEquals("411111******1111", text(pay, R.id.button1));
	}

	@Test
	public void clearingTheAmountEmptiesTheTotal() throws Exception {
		CardPay pay = start(CardPay.class, null);
		EditText amount = pay.findViewById(R.id.editText1);
		amount.setText("5000");
		assertEquals("5,000", text(pay, R.id.결제총액));
		// An empty amount must give an empty total, not 0.
		amount.setText("");
		assertEquals("", text(pay, R.id.결제총액));
	}
}
