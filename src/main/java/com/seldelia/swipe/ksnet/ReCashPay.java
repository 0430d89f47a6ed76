/*
 * Runs a screen that requests a cash-receipt approval from the KSNet VAN for an existing sale
 * payment and records the result. onCreate takes the amount and the two sequence ids from the
 * starting Intent, and the radio listener keeps the chosen receipt type in each button's selected
 * flag. The cashCheck button validates the input and asks for confirmation. processPay then runs
 * processPayDetail on a worker thread. Its result dialogs are posted through handler, and on
 * approval it writes the receipt data into the Salepayment row and opens CashOK.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Hashtable;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

public class ReCashPay extends AppPayActivity {
	private String cardMonth;
	private RadioButton soduk;
	private RadioButton jichul;
	private RadioButton jajin;
	private EditText phoneEdit;
	private SharedPreferences mUserSettings;
	/**
	 * Defaults to 0 when the starting Intent has no payAmount extra.
	 */
	private double payAmount;
	private String seqnNmbr;
	private String vannSeqn;
	private TextView payEdit;
	private String sickbyul;
	/**
	 * Kept as a field so the rejection dialog's Runnable, which runs later on the handler's
	 * thread, can read it.
	 */
	private String message1;
	/**
	 * Set only in cashCheck and read later by the worker thread in processPayDetail, so cashCheck
	 * must run before processPay.
	 */
	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recashpay);
		
		mUserSettings = getSharedPreferences("AppPayUserPrefs",MODE_PRIVATE);
		
		soduk = (RadioButton) findViewById(R.id.radio1);
		jichul = (RadioButton) findViewById(R.id.radio2);
		jajin = (RadioButton) findViewById(R.id.radio3);
		payEdit = (TextView) findViewById(R.id.textView1);
		phoneEdit = (EditText) findViewById(R.id.editText1);

		Intent starter = getIntent();
		payAmount = starter.getDoubleExtra("payAmount",0);
		seqnNmbr = starter.getStringExtra("seqnNmbr");
		vannSeqn = starter.getStringExtra("vannSeqn");
		
		// The comma-grouped pattern is for display only; the Intent to CashOK uses an ungrouped
		// format of the same amount.
		payEdit.setText(DataFormat.format(payAmount,"###,###,###"));
		// set a listener
		soduk.setOnClickListener(radio_listener);
		jichul.setOnClickListener(radio_listener);
		jajin.setOnClickListener(radio_listener);
	}
	
	/**
	 * The selected flag, not isChecked, is what processPayDetail and cashCheck read. Clearing all
	 * three and then setting only the clicked one means at most one type is selected at a time.
	 */
	private View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Perform action on clicks
			RadioButton rb = (RadioButton) v;
			soduk.setSelected(false);
			jichul.setSelected(false);
			jajin.setSelected(false);
			if (rb.isChecked()){
				rb.setSelected(true);
			}
			
			// The jajin type fills a fixed number and locks the field so it cannot be edited. Any
			// other type clears the field and unlocks it, so switching back from jajin never
			// leaves the fixed number behind.
			if (rb == jajin){
				phoneEdit.setText("0100001234");
				phoneEdit.setClickable(false);
		    	phoneEdit.setEnabled(false);
		    	phoneEdit.setFocusable(false);
		    	phoneEdit.setFocusableInTouchMode(false);
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			}else{
				phoneEdit.setText("");
				phoneEdit.setClickable(true);
		    	phoneEdit.setEnabled(true);
		    	phoneEdit.setFocusable(true);
		    	phoneEdit.setFocusableInTouchMode(true);
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			}
		}
	};
	
	public void back(View v){
		finish();
	}
	
	@Override
	public void printable() {
		
	}
	
	/**
	 * The VAN request blocks, so it runs off the UI thread behind a loading dialog that
	 * processPayDetail closes.
	 */
	public void processPay() {
		startLoadingDialog("처리중...");
		Thread th = new Thread() {
			public void run() {
				processPayDetail();
			}
		};
		th.start();
	}
	
	public void processPayDetail() {
		//0:소득공제 1:지출증빙
		cardMonth="";
		if (soduk.isSelected() || jajin.isSelected())
			cardMonth="00";
		if (jichul.isSelected()) 
			cardMonth="01";
		
		Salepayment salepayment = new Salepayment(this, seqnNmbr);
		sickbyul = salepayment.getSickbyul();

		Hashtable<String, String> m_hash = KSNetVan.getInstance().reqCashApproval(vannSeqn,
				AppPay.getInstance(this).getDptId(),
				phoneNumber, cardMonth, salepayment, sickbyul);

		stopLoadingDialog();

		// A null result means the request itself failed, and the error text comes from the
		// KSNetVan singleton instead of from a reply field.
		if (m_hash == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							ReCashPay.this);
					ab.setTitle("승인실패!");
					ab.setMessage(KSNetVan.getInstance().getErrorMessage());
					ab.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					ab.show();
				}

			});
		} else {
			// 리턴된 값을 확인하여 처리(승인완료 O or 승인거절 X)
			String status = m_hash.get("Status");

			// Only "X" and "O" are handled. Any other status closes the loading dialog and shows
			// nothing. A reply without a Status key would throw here.
			if (status.equals("X")) {
				message1 = m_hash.get("Message1");
				handler.post(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(
								ReCashPay.this);
						ab.setTitle("승인거절!");
						ab.setMessage(message1);
						ab.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						ab.show();
					}

				});
				
			} else if (status.equals("O")) {
				String vanAuthNum = m_hash.get("AuthNum");
				vanAuthNum = vanAuthNum.trim();
				
				String vanMessage1 = m_hash.get("Message1");
				vanMessage1 = vanMessage1.trim();
				
				String tempDate = m_hash.get("Authdate");

				// Authdate must hold at least 12 characters. Characters 0 to 5 become signDate and
				// 6 to 11 become signTime, and a shorter value throws
				// StringIndexOutOfBoundsException.
				String vanAuthDate = tempDate.substring(0, 6);
				String vanAuthTime = tempDate.substring(6, 12);

				String notice2 = m_hash.get("Notice2");
				notice2 = notice2.trim();
				
				Intent startIntent = new Intent(this, CashOK.class);
				startIntent.putExtra("payAmount", DataFormat.format(payAmount,"#########"));
				startIntent.putExtra("phoneNumber", phoneNumber);
				startIntent.putExtra("authNum", vanAuthNum);
				startIntent.putExtra("notice2",  notice2);
				startIntent.putExtra("message1", vanMessage1);
				startIntent.putExtra("seqnNmbr", seqnNmbr);
				
				// salepayment를 업데이트하여 현금영수증 정보를 기록한다. 
				ContentValues values = new ContentValues();
				values.put("signDate", vanAuthDate);
				values.put("signTime", vanAuthTime);
				values.put("cardTidn", phoneNumber);
				values.put("cardMnth", cardMonth);
				values.put("cardAuth", vanAuthNum);
				values.put("notice2", notice2);
				// The approval has already succeeded at the VAN at this point. If saving it
				// locally fails, the dialog says so and the method returns without opening CashOK,
				// so the screen stays open.
				try {
					salepayment.changeCashReceipt(values);
				} catch (AppPayException e) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							AlertDialog.Builder ab = new AlertDialog.Builder(
									ReCashPay.this);
							ab.setTitle("자료저장실패!");
							ab.setMessage("Van사와의 처리는 성공했으나 앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
							ab.setPositiveButton("확인",
									null);
							ab.show();
						}

					});
					return;
				}
				startActivity(startIntent);
				finish();
			}
		}
	}

	public void cashCheck(View v){
		// Re-reads the same view that onCreate stored, then trims the text, so input made only of
		// spaces counts as empty.
		phoneEdit = (EditText) findViewById(R.id.editText1);
		phoneNumber = phoneEdit.getText().toString().trim();
		
		// The first check requires a receipt type. The second requires a number for soduk or
		// jichul. jajin skips the number check because its field is already filled and locked.
		if (!soduk.isSelected() && !jichul.isSelected() && !jajin.isSelected()){
			AlertDialog.Builder ab = new AlertDialog.Builder(ReCashPay.this);
			ab.setTitle("현금영수증발급");
			ab.setMessage("발급구분을 지정해 주십시오.");
			ab.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			ab.show();
		} else if ((soduk.isSelected() || jichul.isSelected()) && phoneNumber.equals("")) {
			AlertDialog.Builder ab = new AlertDialog.Builder(
					ReCashPay.this);
			ab.setTitle("현금영수증발급");
			ab.setMessage("식별번호를 입력해 주십시오.");
			ab.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							phoneEdit.setFocusable(true);
						}
					});
			ab.show();
		} else {
			AlertDialog.Builder ab = new AlertDialog.Builder(ReCashPay.this);
			ab.setTitle("현금영수증발급");
			ab.setMessage("현금영수증을 발급하시겠습니까?");
			ab.setNegativeButton("아니오",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					});
			ab.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Only the confirming button starts the request, so choosing the
							// negative button leaves the screen unchanged.
							processPay();
						}
					});
			ab.show();
		}
	}
}
