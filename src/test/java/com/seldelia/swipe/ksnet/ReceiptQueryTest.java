package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReceiptQueryTest extends AppTest {
	static ReceiptQuery recent() {
		return start(ReceiptQuery.class, new Intent().putExtra("isRecent", true));
	}

	/** The text of view id in each listed row. */
	static List<String> rows(ReceiptQuery query, int id) {
		ListView list = (ListView) query.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((android.widget.TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	static ReceiptDetail detail(ReceiptQuery query, int position) throws Exception {
		shadowOf((ListView) query.findViewById(R.id.listView1)).performItemClick(position);
		return start(ReceiptDetail.class, waitForStart(query));
	}

	@Test
	public void latestGroupListsOnlyNewestSaleAndOpensItsDetail() throws Exception {
		cashSale("5000", null);
		String second = cashSale("12000", null).getStringExtra("seqnNmbr");
		ReceiptQuery query = recent();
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
}
