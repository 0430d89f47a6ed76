/*
 * Counts and sums only the rows whose signDate is today, grouped by signGubn through periodExpr.
 * The results are then laid out in the fixed KINDS order, followed by a total row. Unlike the
 * period reports, this one always shows all four kinds, with zero for a kind that has no rows, and
 * its count includes cancels.
 */
package com.seldelia.swipe.ksnet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Today's transactions by kind (card, card cancel, cash, cash cancel): the count and amount of
 * each, then the net total of all of them.
 */
public class DailySalesReport extends SalesReport {
	/**
	 * KINDS and WORDS are parallel arrays: WORDS[i] labels the row for KINDS[i].
	 */
	private static final String[] KINDS = {"JA", "JC", "JG", "JJ"};
	private static final String[] WORDS = {"카드", "카드취소", "현금", "현금취소"};

	@Override
	protected String reportTitle() {
		return "당일 매출";
	}

	@Override
	protected String periodExpr() {
		return "signGubn";
	}

	@Override
	protected List<Map<String, String>> loadRows(SQLiteDatabase db) {
		long[] counts = new long[KINDS.length];
		double[] amounts = new double[KINDS.length];

		// Uses the same yyMMdd form as signDate so the equality match works. The device clock
		// decides which day is today.
		String today = new SimpleDateFormat("yyMMdd", Locale.KOREA).format(new Date());
		Cursor cursor = db.rawQuery("SELECT " + periodExpr() + ", count(*), sum(signGaek)"
				+ " FROM salepayment WHERE signDate = ? GROUP BY " + periodExpr(),
				new String[] {today});
		try {
			while (cursor.moveToNext()) {
				for (int i = 0; i < KINDS.length; i++) {
					// A signGubn outside KINDS matches nothing here and appears in no row.
					if (KINDS[i].equals(cursor.getString(0))) {
						counts[i] = cursor.getLong(1);
						amounts[i] = cursor.getDouble(2);
					}
				}
			}
		} finally {
			cursor.close();
		}

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		long totalCount = 0;
		double totalAmount = 0;
		for (int i = 0; i < KINDS.length; i++) {
			rows.add(row(WORDS[i], counts[i], amounts[i]));
			totalCount += counts[i];
			totalAmount += amounts[i];
		}
		// The total counts cancels too. For example, 3 JA rows worth 30000 and 1 JC row of -10000
		// give a total of 4 and 20000.
		rows.add(row("합계", totalCount, totalAmount));
		return rows;
	}
}
