/*
 * Lists receipt rows from the salepayment table in a ListView and opens ReceiptDetail for a tapped
 * row. When started with the isRecent extra set to true, it hides the search bar and shows only
 * the rows that share the largest baseSeqnNmbr. Otherwise it waits for a search and shows the rows
 * whose baseSeqnNmbr starts with the typed text. processSearch opens kspayDB lazily, swaps
 * resultCursor, and binds it through a SimpleCursorAdapter whose shared VIEW_BINDER formats each
 * column by its target view id. resultCursor and kspayDB stay open while the list is shown and are
 * closed in onDestroy.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import kr.co.linkapp.apppay.common.SQLDbHelper;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.string.StringHelper;

public class ReceiptQuery extends Activity {

	private ListView receiptList;
	private EditText queryEdit;
	/**
	 * Cursor the current adapter reads from; it is closed before each new query replaces it, and
	 * again in onDestroy.
	 */
	private Cursor resultCursor;
	/**
	 * Opened on the first processSearch call and reused by every later search.
	 */
	private SQLiteDatabase kspayDB;
	/**
	 * Chooses between the two query modes in processSearch; it is read once from the launching
	 * Intent.
	 */
	private boolean isRecent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receipt_query);
		
		receiptList = (ListView)findViewById(R.id.listView1);
		queryEdit = (EditText)findViewById(R.id.editText1);
		queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        	// Only the keyboard's search action runs a search. Returning true consumes
		        	// every editor action, including the ones ignored here.
		        	if(actionId == EditorInfo.IME_ACTION_SEARCH) {
		        		// 작업을 처리할 메소드
		        		searchClick(null);
		        	}
		        	return true;
		    	}
		});

		// 현재 화면의 사용용도가 최근 영수증 보기인지 검색(영수증대체) 보기인지 구별함.
		Intent intent = getIntent();
		// A missing extra means search mode, so the list stays empty until the user searches.
		isRecent = intent.getBooleanExtra("isRecent", false);

		// Recent mode needs no input, so the search row is removed and the query runs at once with
		// a null query, which the isRecent branch never reads.
		if (isRecent) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.searchLayout);
			layout.setVisibility(View.GONE);
			processSearch(null);
		}
	}

	/**
	 * Releases the cursor still held by the list adapter, and the database it reads from.
	 */
	public void onDestroy() {
		super.onDestroy();
		try {
			if (resultCursor != null)
				resultCursor.close();
			if (kspayDB != null)
				kspayDB.close();
		} catch (Exception e) {
			
		}
	}


	/**
	 * Column indices below follow the SELECT order in processSearch: 1 seqnNmbr, 2 signDateTime, 3
	 * signGaek, 4 signGubn, 6 cardAuth. signDateTime is signDate followed by signTime, so chars
	 * 0-1 are the year, 2-3 the month, 4-5 the day, 6-7 the hour and 8-9 the minutes.
	 */
	private static final SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {

        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
            boolean result = false;
            if (view.getId() == R.id.imageView) {
                String signGubn = cursor.getString(4);

                // JG and JJ rows get the receip_m background and every other signGubn gets
                // receip_c.
                if (signGubn.equals("JG") || signGubn.equals("JJ")) {
                	((TextView)view).setBackgroundResource(R.drawable.receip_m);
                } else {
                	((TextView)view).setBackgroundResource(R.drawable.receip_c);
                }
                result = true;
            } else if (view.getId() == R.id.textView1) {
                //SEQNNMBR 처리
                String seqnNmbr = cursor.getString(1);
                String signGubn = cursor.getString(4);

                // JJ and JC rows show no sequence number; all others show "No." followed by
                // seqnNmbr.
                if (signGubn.equals("JJ") || signGubn.equals("JC")) {
                	((TextView)view).setText("");
                } else {
                	((TextView)view).setText("No."+seqnNmbr);
                }
                result = true;
            } else if (view.getId() == R.id.textView9) {
                // SIGNDATE (년) 처리
                String signDateTime = cursor.getString(2);

                // Prefixes "20" to the two-digit year, so "2403151430" shows "2024". An empty
                // value is shown as it is.
                if (!signDateTime.equals(""))
                	signDateTime = "20"+signDateTime.substring(0, 2);

                ((TextView)view).setText(signDateTime);

                result = true;
            } else if (view.getId() == R.id.textView8) {
                // SIGNDATE (오전오후 AM/PM) 처리
                String signDateTime = cursor.getString(2);

                if (!signDateTime.equals("")) {
                	// The hour is chars 6-7; hours 00 to 11 give "AM" and 12 to 23 give "PM".
                	signDateTime = signDateTime.substring(6, 8);
                	int time = Integer.parseInt(signDateTime);
                	if (time <= 11)
                		signDateTime = "AM";
                	else
                		signDateTime = "PM";
                }

                ((TextView)view).setText(signDateTime);

                result = true;
            } else if (view.getId() == R.id.textView4) {
                // SIGNDATE + SIGNTIME 처리
                String signDateTime = cursor.getString(2);

                if (!signDateTime.equals("")) {
                	signDateTime = signDateTime.substring(6, 8);
                	int time = Integer.parseInt(signDateTime);
                	// The hour is converted to a 12-hour clock. For "2403151430", hour 14 becomes
                	// 2, is padded to "02" and shows "02:30". For "2403150905" it shows "09:05".
                	// Hour 12 gives "00".
                	if (time <= 11) {
                		signDateTime = signDateTime+":"+cursor.getString(2).substring(8, 10);
                	} else {
                		int intTemp = time - 12;
                		signDateTime = String.valueOf(intTemp);
                		if (intTemp < 10) {
                			signDateTime = "0"+signDateTime+":"+cursor.getString(2).substring(8, 10);
                		} else{
                			signDateTime = signDateTime+":"+cursor.getString(2).substring(8, 10);
                		}
                	}
                }

                ((TextView)view).setText(signDateTime);

                result = true;
            } else if (view.getId() == R.id.textView6) {
                // SIGNDATE (월) 처리
                String signDateTime = cursor.getString(2);

                // Month is chars 2-3 with a leading slash; "2403151430" gives "/03".
                if (!signDateTime.equals(""))
                	signDateTime = "/"+cursor.getString(2).substring(2, 4);

                ((TextView)view).setText(signDateTime);

                result = true;
            } else if (view.getId() == R.id.textView7) {
                // SIGNDATE (일) 처리
                String signDateTime = cursor.getString(2);

                // Day is chars 4-5 with a leading slash; "2403151430" gives "/15".
                if (!signDateTime.equals(""))
                	signDateTime = "/"+cursor.getString(2).substring(4, 6);

                ((TextView)view).setText(signDateTime);

                result = true;
            } else if (view.getId() == R.id.textView2) {
                // signGubn 처리
                String signGubn = cursor.getString(4);
                
                // JA and JC are card rows and JG and JJ are cash rows; JC and JJ are the cancelled
                // ones and get the red colour 0xCDFF0000. Any other signGubn leaves the text
                // unset.
                if (signGubn.equals("JA")) {
                	((TextView)view).setText("카드");
                	((TextView)view).setTextColor(Color.BLACK);
                } else if (signGubn.equals("JC")) {
                	((TextView)view).setText("카드 (취소)");
                	((TextView)view).setTextColor(0xCDFF0000);
                } else if (signGubn.equals("JG")) {
                	((TextView)view).setTextColor(Color.BLACK);
                	// Cash rows pick their label by whether cardAuth (column 6) is empty.
                	if (cursor.getString(6).equals(""))
                		((TextView)view).setText("현금");
                	else
                		((TextView)view).setText("현금 (현금영수증)");
                } else if (signGubn.equals("JJ")) {
                	((TextView)view).setTextColor(0xCDFF0000);
                	if (cursor.getString(6).equals(""))
                		((TextView)view).setText("현금 (취소)");
                	else
                		((TextView)view).setText("현금 (현금영수증)(취소)");
                }

                result = true;
            } else if (view.getId() == R.id.textView3) {
                // signGaek 처리
                double signGaek = cursor.getDouble(3);

                ((TextView)view).setText(DataFormat.format(signGaek, "###,###,###"));

                result = true;
            }
            // Views with no branch here, such as R.id.textView5, return false, so
            // SimpleCursorAdapter binds the raw signDateTime itself.
            return result;

        }
    };

    /**
     * Called with a null view from the editor action; it runs the search with the field's text and
     * then hides the soft keyboard.
     */
    public void searchClick(View view) {
		String query = queryEdit.getText().toString();

		processSearch(query);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryEdit.getWindowToken(), 0);
	}

    public void processSearch(String query) {
    	if (kspayDB == null)
    		kspayDB = new SQLDbHelper(this).getWritableDatabase();
    	// Holds only the max() lookup in recent mode. In search mode it stays null.
    	Cursor cursor = null;
    	try {
            String SQL = "";
            String[] args = null;

    		if (isRecent) {
    			// Recent mode first finds the largest baseSeqnNmbr and then selects every row with
    			// exactly that value.
    			String sql = "SELECT max(baseSeqnNmbr) FROM salepayment";
    			cursor = kspayDB.rawQuery(sql, null);
    			cursor.moveToFirst();
    			String baseSeqnNmbr = cursor.getString(0);
    			SQL = "SELECT _id, seqnNmbr, signDate||signTime AS signDateTime, signGaek, signGubn, signDate, cardAuth,cancelSeqnNmbr,cardTidn,vannSeqn,cardMnth,mechPric,mechVatn,compName FROM salepayment WHERE baseSeqnNmbr='"+baseSeqnNmbr+"' ORDER BY baseSeqnNmbr desc";
    		} else {
    			SQL = "SELECT _id, seqnNmbr, signDate||signTime AS signDateTime, signGaek, signGubn, signDate, cardAuth,cancelSeqnNmbr,cardTidn,vannSeqn,cardMnth,mechPric,mechVatn,compName FROM salepayment WHERE baseSeqnNmbr LIKE ? ORDER BY baseSeqnNmbr desc";
    			// Prefix match: "123" becomes "123%". An empty query becomes "%", which matches
    			// every row with a non-null baseSeqnNmbr.
    			args = new String[] {query + "%"};
    		}

            // resultCursor and kspayDB are not closed in the finally block because the adapter
            // keeps reading rows from them while the list is shown. A new search closes the
            // previous cursor; onDestroy closes both.
            if (resultCursor != null)
            	resultCursor.close();
            resultCursor = kspayDB.rawQuery(SQL, args);
            resultCursor.moveToFirst();

            // The from and to arrays pair up by position. signDateTime feeds six views, and
            // VIEW_BINDER cuts it differently for each one; the two signGubn entries drive the
            // icon and the type label.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
    					this, R.layout.receipt_item, resultCursor,
    					new String[] {"signGubn", "seqnNmbr",  "signGubn", "signGaek", "signDateTime", "signDateTime",  "signDateTime", "signDateTime", "signDateTime", "signDateTime"}, 
    					new int[] {R.id.imageView, R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9});

            adapter.setViewBinder(VIEW_BINDER);
            receiptList.setAdapter(adapter);
            
            // The listener is set again on each search; it reads the tapped row from the cursor
            // the adapter holds at that moment.
            receiptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick (AdapterView<?> parent, View view, int position, long index) {
    				Log.d("DEBUG", "item clicked !!..");
    				Cursor cursor = (Cursor)parent.getItemAtPosition(position);
    				String seqnNmbr = cursor.getString(1);
    				String signDateTime = cursor.getString(2);
    				// Reformats the row's timestamp for the detail screen: "2403151430" becomes
    				// "24.03.15. 14:30".
    				signDateTime = signDateTime.substring(0, 2)+"."+signDateTime.substring(2, 4)+"."+signDateTime.substring(4, 6)+". "+signDateTime.substring(6, 8)+":"+signDateTime.substring(8, 10);

    				double signGaek = cursor.getDouble(3);
    				String signGubn = cursor.getString(4);
    				String signDate = cursor.getString(5);
    				String cardAuth = cursor.getString(6);
    				String cancelSeqnNmbr = cursor.getString(7);

    				String cardTidn = cursor.getString(8);
    				String vannSeqn = cursor.getString(9);
    				String cardMnth = cursor.getString(10);
    				String mechPric = cursor.getString(11);
    				String mechVatn = cursor.getString(12);
    				String compName = cursor.getString(13);
    				// Only compName and cancelSeqnNmbr have nulls replaced by an empty string; the
    				// other fields go into the Intent as they were read.
    				compName = StringHelper.nvl(compName, "");
    				
    				if (cancelSeqnNmbr == null) cancelSeqnNmbr = "";

					Intent intent = new Intent(ReceiptQuery.this, ReceiptDetail.class);
					intent.putExtra("seqnNmbr", seqnNmbr);
					intent.putExtra("signDateTime", signDateTime);
					intent.putExtra("signGaek", signGaek);
					intent.putExtra("signGubn", signGubn);
					intent.putExtra("signDate", signDate);
					intent.putExtra("authCode", cardAuth);
					intent.putExtra("cancelSeqnNmbr", cancelSeqnNmbr);
					intent.putExtra("cardTidn", cardTidn);
					intent.putExtra("vannSeqn", vannSeqn);
					intent.putExtra("cardMnth", cardMnth);
					intent.putExtra("mechPric", mechPric);
					intent.putExtra("mechVatn", mechVatn);
					intent.putExtra("compName", compName);
					startActivity(intent);
				}
            });

    	} finally {
    		// In search mode cursor is null, so close throws and the empty catch absorbs it.
    		try {cursor.close();} catch (Exception e) {}
    	}
    }

    /**
     * Opens CashPay; the view argument is not used.
     */
    public void cashPay(View view) {
        Intent intent = new Intent(this, CashPay.class);
		startActivity(intent);
    }
}
