/*
 * Checks the sales reports. The menu's rows open each report, and a day of card, card-cancel and
 * cash sales is reported by kind and net. Sales in two months give two monthly rows, newest first.
 * store writes sales through the app's order classes without any payment screen. rows reads each
 * report row's label, count and amount from the adapter's maps.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.OrderCreater;
import kr.co.linkapp.apppay.common.RefundOrderCreater;
import kr.co.linkapp.apppay.common.SQLDbHelper;
import kr.co.linkapp.apppay.common.table.Salepayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SalesTest extends AppTest {
	/** Stores a sale of the kind, or the cancel of the sale numbered cancelled, today. */
	private static String store(String kind, double amount, String cancelled) throws Exception {
		// The number's first six characters, its yyMMdd date, become signDate, so every stored
		// sale falls on today.
		String seqn = AppPay.getInstance(context()).createSeqnNmbr();
		ContentValues values = new ContentValues();
		values.put("seqnNmbr", seqn);
		values.put("signGubn", kind);
		values.put("signDate", seqn.substring(0, 6));
		if (cancelled == null) {
			OrderCreater order = new OrderCreater(context());
			order.setBasicItem(amount);
			order.createOrder(values);
		} else {
			RefundOrderCreater refund = new RefundOrderCreater(context());
			// A cancel is built from the stored original sale and ignores amount, which is why the
			// card cancel below passes 0.
			refund.setSalepayment(new Salepayment(context(), cancelled));
			refund.createOrder(values);
		}
		return seqn;
	}

	private static List<String> rows(Activity report) {
		ListAdapter adapter = ((ListView) report.findViewById(R.id.listView1)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is a map, and its label, count and amount are joined with spaces, for
			// example "카드 1 10,000".
			Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
			rows.add(row.get("label") + " " + row.get("count") + " " + row.get("amount"));
		}
		return rows;
	}

	@Test
	public void menuRowsOpenTheirReports() {
		SalesQuery menu = start(SalesQuery.class, null);
		Class<?>[] reports = {DailySalesReport.class, DailySalesQuery.class, WeeklySalesQuery.class,
				MonthlySalesQuery.class, YearSalesQuery.class};
		for (int i = 0; i < reports.length; i++) {
			shadowOf((ListView) menu.findViewById(R.id.listView1)).performItemClick(i);
			assertEquals(reports[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void dayOfCardCashAndCardCancelIsReportedByKindAndNet() throws Exception {
		// The inner store makes a 10000 JA sale and returns its number; the outer store then
		// cancels that number as JC.
		store("JC", 0, store("JA", 10000, null));
		CashPay cash = start(CashPay.class, null);
		((EditText) cash.findViewById(R.id.editText2)).setText("5000");
		// The cash sale goes through CashPay and its confirmation dialog, so the report also
		// covers a sale made on screen.
		cash.cashCheck(null);
		answer("결제정보를 등록하시겠습니까?", DialogInterface.BUTTON_POSITIVE);
		waitForStart(cash);
		// Each kind gets a row, an empty one too, as "현금취소 0 0" shows. A cancel's amount is
		// negative, so the total is 10,000 - 10,000 + 5,000 = 5,000 over 3 transactions.
		assertEquals(List.of("카드 1 10,000", "카드취소 1 -10,000", "현금 1 5,000", "현금취소 0 0", "합계 3 5,000"),
				rows(start(DailySalesReport.class, null)));
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// The daily query gives one row for today with the same 5,000 net but a count of 2 where
		// the report counts 3.
		assertEquals(List.of(today + " 2 5,000"), rows(start(DailySalesQuery.class, null)));
	}

	@Test
	public void salesOfTwoMonthsGiveTwoMonthlyRowsNewestFirst() throws Exception {
		store("JG", 3000, null);
		String old = store("JA", 7000, null);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		SQLiteDatabase db = new SQLDbHelper(context()).getWritableDatabase();
		// Only signDate moves back a month, and the number keeps today's prefix. The expected rows
		// therefore show that months are grouped by signDate.
		db.execSQL("UPDATE salepayment SET signDate = ? WHERE seqnNmbr = ?",
				new Object[] {new SimpleDateFormat("yyMMdd").format(lastMonth.getTime()), old});
		db.close();
		SimpleDateFormat month = new SimpleDateFormat("yyyy.MM");
		// Newest month first: this month's 3,000 JG sale, then last month's 7,000 JA sale.
		assertEquals(List.of(month.format(new Date()) + " 1 3,000", month.format(lastMonth.getTime()) + " 1 7,000"),
				rows(start(MonthlySalesQuery.class, null)));
	}
}
