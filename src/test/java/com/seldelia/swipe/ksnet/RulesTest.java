package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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

	/** Registers a cash sale without receipt on CashPay and returns the intent that opens CashOK. */
	private static Intent cashPaid(CashPay cash, String amount) throws Exception {
		((EditText) cash.findViewById(R.id.editText2)).setText(amount);
		cash.cashCheck(null);
		answer("결제정보를 등록하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		return waitForStart(cash);
	}

	@Test
	public void separateVatIsAddedOnTopOfTheAmount() throws Exception {
		setting("부가세포함여부", "별도");
		CashPay cash = start(CashPay.class, null);
		Intent ok = cashPaid(cash, "10000");
		assertEquals("11,000", text(cash, R.id.결제총액));
		assertArrayEquals(new String[] {"11000", "10000", "1000"},
				row("SELECT signGaek, mechPric, mechVatn FROM salepayment WHERE seqnNmbr = ?", ok.getStringExtra("seqnNmbr")));
		CashOK screen = start(CashOK.class, ok);
		assertEquals("11,000", text(screen, R.id.textView1));
		assertEquals("10,000", text(screen, R.id.sup));
		assertEquals("1,000", text(screen, R.id.tax));
	}

	@Test
	public void transactionNumbersOfADayShareItsPrefixAndAreSearchedByIt() throws Exception {
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertEquals(today + "0001", cashPaid(start(CashPay.class, null), "1000").getStringExtra("seqnNmbr"));
		assertEquals(today + "0002", cashPaid(start(CashPay.class, null), "2000").getStringExtra("seqnNmbr"));

		ReceiptQuery query = start(ReceiptQuery.class, null);
		ListView list = query.findViewById(R.id.listView1);
		((EditText) query.findViewById(R.id.editText1)).setText(today);
		query.searchClick(null);
		assertEquals(2, list.getAdapter().getCount());
		String yesterday = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
		((EditText) query.findViewById(R.id.editText1)).setText(yesterday);
		query.searchClick(null);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void swipedCardShowsOnlyItsMaskedNumber() throws Exception {
		CardPay pay = start(CardPay.class, null);
		pay.OnSwipeEvent(2, TRACK.length(), TRACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("411111******1111", text(pay, R.id.button1));
	}

	@Test
	public void clearingTheAmountEmptiesTheTotal() throws Exception {
		CardPay pay = start(CardPay.class, null);
		EditText amount = pay.findViewById(R.id.editText1);
		amount.setText("5000");
		assertEquals("5,000", text(pay, R.id.결제총액));
		amount.setText("");
		assertEquals("", text(pay, R.id.결제총액));
	}
}
