/*
 * setBasicItem must be called before createOrder. createOrder copies the given values, adds the
 * three amounts from the SimpleTaxCalculator made in setBasicItem, and inserts one salepayment
 * row.
 */
package kr.co.linkapp.apppay.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kr.co.linkapp.apppay.exception.AppPayException;

/**
 * Stores a sale: the amount typed on the screen, split by SimpleTaxCalculator, and the values that
 * the screen gives.
 */
public class OrderCreater {
	private final Context context;
	private SimpleTaxCalculator tax;

	public OrderCreater(Context context) {
		this.context = context;
	}

	public void setBasicItem(double amount) {
		tax = new SimpleTaxCalculator(context, amount);
	}

	public void createOrder(ContentValues values) throws AppPayException {
		// Copied so the caller's ContentValues stays unchanged.
		ContentValues row = new ContentValues(values);
		// longValue drops any fraction; the columns hold whole won.
		row.put("signGaek", tax.getTotalAmount().longValue());
		row.put("mechPric", tax.getSupplyAmount().longValue());
		row.put("mechVatn", tax.getTaxAmount().longValue());
		// A sale names itself as its own base, and a cancel later copies this baseSeqnNmbr, which
		// puts both rows in one group.
		row.put("baseSeqnNmbr", values.getAsString("seqnNmbr"));
		SQLiteDatabase db = new SQLDbHelper(context).getWritableDatabase();
		try {
			if (db.insert("salepayment", null, row) == -1) {
				throw new AppPayException("salepayment insert failed");
			}
		} finally {
			db.close();
		}
	}
}
