/*
 * Authenticates the terminal with the KSNet VAN using a device ID and a franchise number typed on
 * screen. When the Done key is pressed on the device ID field, the handler reads both inputs into
 * fields and shows a loading dialog. It then runs process() on a new thread, which calls
 * reqAuthentication. If the result is not rejected, process() stores the franchise details in
 * private preferences, opens PWSet and finishes this screen. A null or rejected result posts a
 * failure dialog through the inherited handler. The back key asks for confirmation before closing.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.common.string.StringHelper;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

public class Auth extends AppPayActivity {
	private EditText compNO;
	private EditText deviceID;
	/**
	 * Set on the UI thread just before the worker thread starts, together with FranchiseNum, and
	 * read by process() on that thread.
	 */
	private String deviceStr;
	/**
	 * On success, process() appends one "key=[value]" line per response entry here. On failure it
	 * holds the VAN error message; onCreateDialog shows this text.
	 */
	private String strResult;
	private String FranchiseNum;
	private String FranchiseID;
	private String Representative;
	private String FranchiseTel;
	private String FranchiseAddress;
	private String Dpt_Id;
	/**
	 * Name of the private preferences file that receives the franchise details after a successful
	 * authentication.
	 */
	public static final String USER_PREFERENCES = "AppPayUserPrefs";
	private String message1;
	private String message2;
	private static final int DIALOG_WRONG_ID = 0;
	private SharedPreferences mUserSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authid);
		deviceID = (EditText) findViewById(R.id.editText2);
		compNO = (EditText) findViewById(R.id.editText1);

		// 입력창에서 키보드의 done누르면 동작
		deviceID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is handled; for any other action this returns false, so the
				// editor's default handling still applies.
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					deviceStr = deviceID.getText().toString().trim();
					FranchiseNum = compNO.getText().toString().trim();
					Log.d("DEBUG", "deviceid: " + deviceStr + "compno: " + FranchiseNum);
					// The inputs are trimmed first, so a field holding only spaces counts as
					// empty; in that case an alert is shown and no request is sent.
					if (deviceStr.equals("") || FranchiseNum.equals("")) {

						AlertDialog.Builder ab = new AlertDialog.Builder(Auth.this);
						ab.setTitle("인증");
						ab.setMessage("입력정보를 정확하게 작성해 주십시오.");
						ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {
							}
						});
						ab.show();
					} else {
						startLoadingDialog("처리중...");
						// The request blocks, so it runs on its own thread while the loading
						// dialog started just above stays up.
						Thread thread = new Thread() {
							public void run() {
								process();
							}
						};
						thread.start();
						// Reported as handled only when a request was actually started; the
						// empty-input alert path returns false.
						handled = true;
					}
				}
				return handled;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void process() {
		// A null result means the request itself failed, and the reason is read back from
		// getErrorMessage().
		Hashtable<String, String> m_hash = KSNetVan.getInstance().reqAuthentication(deviceStr, FranchiseNum);
		// The loading dialog is stopped before branching, so it closes on both success and
		// failure.
		stopLoadingDialog();
		if (m_hash == null) {
			strResult = KSNetVan.getInstance().getErrorMessage();
			handler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(Auth.this);
					ab.setTitle("인증실패!");
					ab.setMessage(KSNetVan.getInstance().getErrorMessage());
					ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
						}
					});
					ab.show();
				}
			});
		} else {
			// A Status of "X" marks a rejection; any other status value takes the success path.
			if (!m_hash.get("Status").equals("X")) {
				// The key set is copied to an array and walked once. Each pass appends a line to
				// strResult in the form "FranchiseTel=[ value ]" with the value untrimmed, and
				// checks the key against the five names stored below.
				String[] rKeys = m_hash.keySet().toArray(new String[0]);
				for (int i = 0; i < rKeys.length; i++) {
					strResult += rKeys[i] + "=[" + m_hash.get(rKeys[i]) + "]\n";
					if (rKeys[i] == "FranchiseID") {
						FranchiseID = m_hash.get(rKeys[i]).trim();
					}
					if (rKeys[i] == "Representative") {
						Representative = m_hash.get(rKeys[i]).trim();
					}
					if (rKeys[i] == "FranchiseTel") {
						FranchiseTel = m_hash.get(rKeys[i]).trim();
					}
					if (rKeys[i] == "FranchiseAddress") {
						FranchiseAddress = m_hash.get(rKeys[i]).trim();
					}
					if (rKeys[i] == "Dpt_Id") {
						Dpt_Id = m_hash.get(rKeys[i]).trim();
					}

				}
				Log.d("DEBUG", "output str: " + strResult);
				// FranchiseNum comes from the user's input, and the other five values come from
				// the response loop.
				mUserSettings = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
				SharedPreferences.Editor editor = mUserSettings.edit();

				editor.putString("FranchiseID", FranchiseID);
				editor.putString("FranchiseNum", FranchiseNum);
				editor.putString("Representative", Representative);
				editor.putString("FranchiseTel", FranchiseTel);
				editor.putString("FranchiseAddress", FranchiseAddress);
				editor.putString("Dpt_Id", Dpt_Id);
				// commit() writes synchronously, so the values are saved before PWSet is launched.
				editor.commit();
				Intent startIntent = new Intent(this, PWSet.class);
				startActivity(startIntent);
				// Finishing removes this screen from the back stack once setup has moved on.
				this.finish();
				

				return;
			} else {
				strResult = KSNetVan.getInstance().getErrorMessage();
				message1 = m_hash.get("Message1");
				message2 = m_hash.get("Message2");
				// The messages go through StringHelper.nvl with an empty default before trim() is
				// called on them.
				message1 = StringHelper.nvl(message1, "");
				message2 = StringHelper.nvl(message2, "");
				message1 = message1.trim();
				message2 = message2.trim();
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(Auth.this);
						ab.setTitle("인증실패!");
						ab.setMessage(message1 + "\n" + message2);
						ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {
							}
						});
						ab.show();
					}
				});
			}
		}
	}

	/**
	 * Every key returns true and is consumed; the back key opens the exit confirmation instead of
	 * closing directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goOut();
		}
		return true;
	}

	public void goOut() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("종료");
		ab.setMessage("설정이 끝나지 않았습니다.\n종료하시겠습니까?\n");
		ab.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
			}
		});
		// Only the positive button finishes the activity; the negative button just dismisses the
		// dialog.
		ab.setPositiveButton("종료", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int i) {
				finish();
			}
		});

		ab.show();
	}

	/**
	 * Only DIALOG_WRONG_ID produces a dialog, built with whatever strResult holds at that moment;
	 * any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_WRONG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("인증실패").setMessage(strResult).setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Printing callback required by AppPayActivity; this screen prints nothing.
	 */
	@Override
	public void printable() {
	}
}
