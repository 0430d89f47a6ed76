/*
 * Subclasses supply reportTitle and periodExpr. onCreate opens the database, calls loadRows,
 * closes the database, and binds the returned maps to the list through their label, count and
 * amount keys. The default loadRows builds one grouped query from periodExpr, and row formats each
 * line. An override therefore only has to return maps made by row.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.linkapp.apppay.common.SQLDbHelper;
import kr.co.linkapp.common.string.DataFormat;

/**
 * One sales report: rows of (label, count, amount) from the salepayment table in a list. The
 * period reports (day, week, month, year) differ only in title and period expression; the daily
 * report by kind replaces loadRows.
 */
public abstract class SalesReport extends Activity {

	/** Shown as the screen title. */
	protected abstract String reportTitle();

	/**
	 * SQL expression over signDate that labels a row's period. It is a constant of the subclass
	 * and becomes part of the query text, so it must never hold user input.
	 */
	protected abstract String periodExpr();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_report);
		setTitle(reportTitle());

		List<Map<String, String>> rows;
		// The database is closed before the list is bound, so loadRows must copy everything into
		// its list and leave no cursor open.
		SQLiteDatabase db = new SQLDbHelper(this).getReadableDatabase();
		try {
			rows = loadRows(db);
		} finally {
			db.close();
		}

		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.sales_report_item,
				new String[] {"label", "count", "amount"},
				new int[] {R.id.textView1, R.id.textView2, R.id.textView3}));
	}

	/**
	 * One row a period, newest first: the number of sales (JA, JG) and the net amount. Cancel
	 * rows are stored negative, so summing every row subtracts them.
	 */
	protected List<Map<String, String>> loadRows(SQLiteDatabase db) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// GROUP BY and ORDER BY both use the period alias. The sort is by text, which matches time
		// order because every label starts with the four-digit year.
		String sql = "SELECT " + periodExpr() + " AS period,"
				+ " sum(CASE WHEN signGubn IN (?, ?) THEN 1 ELSE 0 END), sum(signGaek)"
				+ " FROM salepayment GROUP BY period ORDER BY period DESC";
		// Example: a period with a JA of 10000, its JC of -10000 and a JG of 5000 gives a count of
		// 2 and an amount of 5000.
		Cursor cursor = db.rawQuery(sql, new String[] {"JA", "JG"});
		try {
			while (cursor.moveToNext()) {
				rows.add(row(cursor.getString(0), cursor.getLong(1), cursor.getDouble(2)));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	protected static Map<String, String> row(String label, long count, double amount) {
		Map<String, String> row = new HashMap<String, String>();
		// A null label, such as one from an expression that fails on a malformed signDate, shows
		// as empty.
		row.put("label", label == null ? "" : label);
		row.put("count", String.valueOf(count));
		row.put("amount", DataFormat.format(amount, "###,###,###"));
		return row;
	}
}
