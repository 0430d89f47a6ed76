/*
 * setSalepayment must be called before createOrder. createOrder copies the caller's values and
 * adds the negated amounts and the original's baseSeqnNmbr. It then inserts the cancel row and
 * marks the original with the new seqnNmbr, both in one transaction.
 */
package kr.co.linkapp.apppay.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.apppay.exception.AppPayException;

/**
 * Stores the cancel of a sale: a row with the original's amounts negated in the original's group
 * (baseSeqnNmbr), and the new number in the original's cancelSeqnNmbr, both or neither.
 */
public class RefundOrderCreater {
	private final Context context;
	private Salepayment salepayment;

	public RefundOrderCreater(Context context) {
		this.context = context;
	}

	public void setSalepayment(Salepayment salepayment) {
		this.salepayment = salepayment;
	}

	public void createOrder(ContentValues values) throws AppPayException {
		ContentValues row = new ContentValues(values);
		// Example: an original of 11000, with supply 10000 and tax 1000, gives -11000, -10000 and
		// -1000, so the report sums for the pair come to zero.
		row.put("signGaek", salepayment.getTotalAmount().negate().longValue());
		row.put("mechPric", salepayment.getSupplyAmount().negate().longValue());
		row.put("mechVatn", salepayment.getTaxAmount().negate().longValue());
		row.put("baseSeqnNmbr", salepayment.getString("baseSeqnNmbr"));
		ContentValues cancelled = new ContentValues();
		cancelled.put("cancelSeqnNmbr", values.getAsString("seqnNmbr"));
		SQLiteDatabase db = new SQLDbHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.insert("salepayment", null, row) == -1
					|| db.update("salepayment", cancelled, "seqnNmbr = ?",
							new String[] { salepayment.getString("seqnNmbr") }) != 1) {
				throw new AppPayException("refund of " + salepayment.getString("seqnNmbr") + " failed");
			}
			// Without this call, endTransaction rolls back, so a thrown exception leaves neither
			// the cancel row nor the mark.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
