/*
 * Loads the salepayment row for one seqnNmbr once, at construction, into an in-memory
 * ContentValues. The getters read that copy and turn missing values into "" or zero.
 * changeCashReceipt writes to the database first and mirrors the values into the copy only after
 * exactly one row was updated.
 */
package kr.co.linkapp.apppay.common.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

import kr.co.linkapp.apppay.common.SQLDbHelper;
import kr.co.linkapp.apppay.exception.AppPayException;

/**
 * The stored salepayment row of one transaction number.
 */
public class Salepayment {
	private final Context context;
	private final String seqnNmbr;
	/**
	 * Stays empty when no row matches, so every getter then returns "" or zero.
	 */
	private final ContentValues row = new ContentValues();

	public Salepayment(Context context, String seqnNmbr) {
		this.context = context;
		this.seqnNmbr = seqnNmbr;
		SQLiteDatabase db = new SQLDbHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM salepayment WHERE seqnNmbr = ?", new String[] { seqnNmbr });
		try {
			if (cursor.moveToFirst()) {
				DatabaseUtils.cursorRowToContentValues(cursor, row);
			}
		} finally {
			cursor.close();
			db.close();
		}
	}

	/** A column of the row as text, "" when the row or the column is missing. */
	public String getString(String column) {
		String value = row.getAsString(column);
		return value == null ? "" : value;
	}

	public String getSickbyul() {
		return getString("sickbyulCode");
	}

	public BigDecimal getSupplyAmount() {
		return getAmount("mechPric");
	}

	public BigDecimal getTaxAmount() {
		return getAmount("mechVatn");
	}

	public BigDecimal getTotalAmount() {
		return getAmount("signGaek");
	}

	private BigDecimal getAmount(String column) {
		String value = getString(column);
		// A stored value that is not a plain number makes the BigDecimal constructor throw
		// NumberFormatException.
		return value.equals("") ? BigDecimal.ZERO : new BigDecimal(value);
	}

	/** Writes the cash receipt issued later for this sale into its row. */
	public void changeCashReceipt(ContentValues values) throws AppPayException {
		SQLiteDatabase db = new SQLDbHelper(context).getWritableDatabase();
		try {
			// Zero updated rows, or more than one, count as failure; the database is closed in
			// either case.
			if (db.update("salepayment", values, "seqnNmbr = ?", new String[] { seqnNmbr }) != 1) {
				throw new AppPayException("no salepayment row " + seqnNmbr);
			}
		} finally {
			db.close();
		}
		// Reached only on success, so a failed update leaves the cached row as it was.
		row.putAll(values);
	}
}
