/*
 * Creates the salepayment table the first time kspay.db is opened, at version 1; onUpgrade does
 * nothing.
 */
package kr.co.linkapp.apppay.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: one table, salepayment, a row for each sale and each cancel. signGubn tells
 * the kind: JA card sale, JC card cancel, JG cash sale, JJ cash cancel. Amounts are whole won and
 * negative on cancel rows.
 */
public class SQLDbHelper extends SQLiteOpenHelper {
	public SQLDbHelper(Context context) {
		super(context, "kspay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every text column defaults to '' and every amount to 0, so a column the insert leaves
		// out is stored as '' or 0 rather than null. An example is cancelSeqnNmbr on a new sale.
		// baseSeqnNmbr groups a sale with its cancel, and a non-empty cancelSeqnNmbr marks the
		// sale as cancelled.
		db.execSQL("CREATE TABLE salepayment (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " seqnNmbr TEXT DEFAULT '', baseSeqnNmbr TEXT DEFAULT '', vannSeqn TEXT DEFAULT '',"
				+ " signGubn TEXT DEFAULT '', signDate TEXT DEFAULT '', signTime TEXT DEFAULT '',"
				+ " signGaek INTEGER DEFAULT 0, mechPric INTEGER DEFAULT 0, mechVatn INTEGER DEFAULT 0,"
				+ " cardNmbr TEXT DEFAULT '', cardTidn TEXT DEFAULT '', cardMnth TEXT DEFAULT '',"
				+ " cardAuth TEXT DEFAULT '', cancelSeqnNmbr TEXT DEFAULT '', code1 TEXT DEFAULT '',"
				+ " cardName TEXT DEFAULT '', code2 TEXT DEFAULT '', compName TEXT DEFAULT '',"
				+ " FranchiseID TEXT DEFAULT '', sickbyulCode TEXT DEFAULT '', notice2 TEXT DEFAULT '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
