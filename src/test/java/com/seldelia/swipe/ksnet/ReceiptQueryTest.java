/*
 * Tests the receipt lookup screen. The recent view lists only the newest sale, and a search
 * filters by transaction-number prefix. Tapping a row opens ReceiptDetail, and a search over
 * 20,000 stored rows still reaches the last one. The static helpers recent, rows and detail are
 * shared steps. rows has the adapter build each row's view, so it sees the texts the screen would
 * show.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.linkapp.apppay.common.SQLDbHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReceiptQueryTest extends AppTest {
	/**
	 * isRecent true asks for the view of the newest sale only, the flag Main's third menu button
	 * sets.
	 */
	static ReceiptQuery recent() {
		return start(ReceiptQuery.class, new Intent().putExtra("isRecent", true));
	}

	/** The text of view id in each listed row. */
	static List<String> rows(ReceiptQuery query, int id) {
		ListView list = (ListView) query.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// getView gets no view to recycle, so each row is built fresh. An empty adapter yields an
		// empty list.
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static ReceiptDetail detail(ReceiptQuery query, int position) throws Exception {
		// The click is expected to start ReceiptDetail; the intent it started is reused to open
		// that screen with the row's extras.
		shadowOf((ListView) query.findViewById(R.id.listView1)).performItemClick(position);
		return start(ReceiptDetail.class, waitForStart(query));
	}

	@Test
	public void latestGroupListsOnlyNewestSaleAndOpensItsDetail() throws Exception {
		cashSale("5000", null);
		String second = cashSale("12000", null).getStringExtra("seqnNmbr");
		ReceiptQuery query = recent();
		// Two sales exist, but only the later one is listed, shown as No. followed by its number.
		assertEquals(Arrays.asList("No." + second), rows(query, R.id.textView1));
		ReceiptDetail detail = detail(query, 0);
		assertEquals(second, text(detail, R.id.textView1));
		assertEquals("현금", text(detail, R.id.textView4));
		assertEquals("12,000", text(detail, R.id.textView3));
	}

	@Test
	public void searchListsRowsWhoseNumberStartsWithQuery() throws Exception {
		register();
		String card = cardPaid("12000").getStringExtra("seqnNmbr");
		cashSale("5000", null);

		ReceiptQuery query = start(ReceiptQuery.class, null);
		EditText search = (EditText) query.findViewById(R.id.editText1);
		// The first six characters are the yyMMdd date both of today's sales share, so both match,
		// and the later cash sale comes first. The full card number then leaves only the card
		// sale.
		search.setText(card.substring(0, 6));
		query.searchClick(null);
		assertEquals(Arrays.asList("현금", "카드"), rows(query, R.id.textView2));
		search.setText(card);
		query.searchClick(null);
		assertEquals(Arrays.asList("카드"), rows(query, R.id.textView2));
		ReceiptDetail detail = detail(query, 0);
		assertEquals(card, text(detail, R.id.textView1));
		assertEquals("카드", text(detail, R.id.textView4));
		assertEquals("12,000", text(detail, R.id.textView3));
	}

	@Test
	public void cashButtonOpensCashPay() throws Exception {
		ReceiptQuery query = recent();
		query.cashPay(null);
		assertEquals(CashPay.class.getName(), waitForStart(query).getComponent().getClassName());
	}

	/** A year of sales is more than one cursor window: the list still reads its last rows. */
	@Test
	public void searchReadsRowsPastTheFirstCursorWindow() throws Exception {
		// The rows are written straight into salepayment in one transaction, so they commit once
		// rather than 20,000 times, and no sale screen is involved.
		SQLiteDatabase db = new SQLDbHelper(context()).getWritableDatabase();
		db.beginTransaction();
		for (int i = 1; i <= 20000; i++) {
			// The pair (i / 100, i % 100) differs for each i, so every number is unique. For
			// example, i = 1 gives 2600000001 and i = 20000 gives 2602000000.
			String seqnNmbr = String.format("26%04d%04d", i / 100, i % 100);
			db.execSQL("INSERT INTO salepayment (seqnNmbr, baseSeqnNmbr, signGubn, signDate, signTime, signGaek) VALUES (?, ?, 'JG', '261216', '120000', 5000)",
					new Object[] {seqnNmbr, seqnNmbr});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		ReceiptQuery query = start(ReceiptQuery.class, null);
		query.searchClick(null);
		ListAdapter adapter = ((ListView) query.findViewById(R.id.listView1)).getAdapter();
		// All 20,000 rows must be counted. The last item, index 19999, must hold the smallest
		// number, 2600000001, in column 1, so rows past the cursor's first window are read.
		assertEquals(20000, adapter.getCount());
		assertEquals("2600000001", ((Cursor) adapter.getItem(19999)).getString(1));
	}
}
