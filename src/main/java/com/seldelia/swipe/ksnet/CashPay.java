/*
 * Runs a cash payment screen: the cashier enters an amount, picks a receipt type with four radio
 * buttons and gives a phone or card number, typed or read from a swipe or Bixolon card reader.
 * cashCheck validates the input and asks for confirmation, then processPay runs processPayDetail
 * on a worker thread. With no receipt, the sale is only stored through OrderCreater; otherwise
 * KSNetVan.reqCashApproval is asked for approval, and an approval is stored and shown in CashOK.
 * The radio buttons' selected flag, not their checked flag, is the shared state that isReadOk,
 * cashCheck and processPayDetail read.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.OrderCreater;
import kr.co.linkapp.apppay.common.SimpleTaxCalculator;
import kr.co.linkapp.apppay.common.listener.IOptionalNumberListenerToCurrency;
import kr.co.linkapp.apppay.common.listener.NumberListenerToCurrency;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.driver.bixolon.IMsrListener;
import kr.co.linkapp.common.driver.swipe.ISwipeListener;
import kr.co.linkapp.common.driver.swipe.SwipeDriver;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

public class CashPay extends AppPayActivity implements ISwipeListener,
		IMsrListener, IOptionalNumberListenerToCurrency {
	/**
	 * Receipt types are tracked with setSelected by radio_listener, so code must test isSelected
	 * on these fields rather than isChecked.
	 */
	private RadioButton noReceipt;
	private RadioButton soduk;
	private RadioButton jichul;
	private RadioButton jajin;
	private EditText payEdit;
	private EditText phoneEdit;

	/**
	 * Receipt code sent to the VAN and stored as cardMnth: "00" for soduk or jajin, "01" for
	 * jichul.
	 */
	private String cardMonth = null;
	/**
	 * payAmount and phoneNumber are set by cashCheck on the UI thread and then read by
	 * processPayDetail on the worker thread, so cashCheck must run first.
	 */
	private String payAmount = null;
	private String phoneNumber = null;

	private SharedPreferences mUserSettings;
	/**
	 * Loaded from preferences in onCreate and replaced for this screen only by inputDailog; it is
	 * sent to the VAN and stored with every order.
	 */
	private String sickbyul; // 식별번호
	private Button cardButton;

	Toast t;
	/**
	 * Kept as a field so the posted Runnables can read the number after the reader callback
	 * returns.
	 */
	String readNumber;
	private String message1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashpay);

		mUserSettings = getSharedPreferences("AppPayUserPrefs",
				Activity.MODE_PRIVATE);

		noReceipt = (RadioButton) findViewById(R.id.radio0);
		soduk = (RadioButton) findViewById(R.id.radio1);
		jichul = (RadioButton) findViewById(R.id.radio2);
		jajin = (RadioButton) findViewById(R.id.radio3);

		// Marks the default receipt type in the selected flag that isReadOk and processPayDetail
		// test.
		noReceipt.setSelected(true);

		payEdit = (EditText) findViewById(R.id.editText2);
		phoneEdit = (EditText) findViewById(R.id.editText1);

		noReceipt.setOnClickListener(radio_listener);
		soduk.setOnClickListener(radio_listener);
		jichul.setOnClickListener(radio_listener);
		jajin.setOnClickListener(radio_listener);

		// NumberListenerToCurrency formats the amount field and calls back onCurrencyChanged with
		// the numeric value.
		payEdit.addTextChangedListener(new NumberListenerToCurrency(payEdit,
				this));

		View view = findViewById(R.id.부가세별도추가화면);

		// The extra VAT section is hidden only when the stored value equals the default "포함", so a
		// missing preference also hides it.
		if (mUserSettings.getString("부가세포함여부", "포함").equals("포함")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}

		cardButton = (Button) findViewById(R.id.button1);
		// Only one reader is wired up: with "swipe" the SwipeDriver pushes swipes to OnSwipeEvent;
		// otherwise Bixolon reads arrive in readMsr and the card button is shown so swipeCard can
		// start a read.
		if( AppPay.getInstance(this).getTypeCardReader().equals("swipe") ){
			SwipeDriver.getInstance(this).addListener(this, this);			    
			SwipeDriver.getInstance(this).isViewMessage(true);
			SwipeDriver.getInstance(this).카드유효성체크(false);
		}
		else{
			BixolonDriver.getInstance(this).addListener(this);
			cardButton.setVisibility(View.VISIBLE);
		}


		sickbyul = mUserSettings.getString("식별번호", "").trim();

		// The temporary identifier button is hidden when the preference is missing or set to
		// "미사용".
		if (mUserSettings.getString("임시식별코드", "미사용").equals("미사용")) {
			findViewById(R.id.임시식별코드설정).setVisibility(View.GONE);
		} else {
			findViewById(R.id.임시식별코드설정).setVisibility(View.VISIBLE);
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// Unregisters from the same driver chosen in onCreate; the Bixolon reader is also told to
		// stop reading so it does not keep calling this finished screen.
		if( AppPay.getInstance(this).getTypeCardReader().equals("swipe") ){
			SwipeDriver.getInstance(this).removeListener(this);			
		}
		else{
			BixolonDriver.getInstance(this).removeListener(this);
			BixolonDriver.getInstance(this).stopReadingMsr();
		}
	}

	/**
	 * Card reads are refused for jajin and noReceipt, because jajin uses a fixed number and
	 * noReceipt needs none; the toast is posted because reader callbacks may come off the UI
	 * thread.
	 */
	private boolean isReadOk() {
		if (jajin.isSelected()) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(CashPay.this, "자진발급입니다.",
							Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}

		if (noReceipt.isSelected()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(CashPay.this, "발행안함입니다.",
							Toast.LENGTH_SHORT).show();
				}
			});

			return false;
		}

		return true;
	}

	private View.OnClickListener radio_listener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			// All four flags are cleared first so exactly one stays selected, which
			// processPayDetail's branch choice depends on.
			noReceipt.setSelected(false);
			soduk.setSelected(false);
			jichul.setSelected(false);
			jajin.setSelected(false);

			if (rb.isChecked()) {
				rb.setSelected(true);
			}

			if (rb == noReceipt) {
				phoneEdit.setText("");
				phoneEdit.setClickable(true);
				phoneEdit.setEnabled(true);
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			} else if (rb == jajin) {
				// jajin fills the fixed number 0100001234 and disables the field, so cashCheck
				// finds a non-empty phoneNumber and sends this number.
				phoneEdit.setText("0100001234");
				phoneEdit.setClickable(false);
				phoneEdit.setEnabled(false);
				phoneEdit.setFocusable(false);
				phoneEdit.setFocusableInTouchMode(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			} else { // 소득공제용, 지출증빙용
				phoneEdit.setText("");
				phoneEdit.setClickable(true);
				phoneEdit.setEnabled(true);
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
			}
		}
	};

	/**
	 * Handler for the card button: when the Bixolon reader is connected it starts an MSR read and
	 * disables the button; while connecting it only warns; otherwise it calls connectDevice(2),
	 * and connectOk calls back here to start the read.
	 */
	public void swipeCard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.editText1).getWindowToken(), 0);

		if (!isReadOk()) {
			return;
		}

		if( BixolonDriver.getInstance(this).isConnected() ){
			final Toast t = Toast.makeText(this, "카드를 읽어주십시오.", Toast.LENGTH_SHORT);
			t.show(); 
			BixolonDriver.getInstance(this).startReadingMsr();
			cardButton.setEnabled(false);
		}
		else if( BixolonDriver.getInstance(this).isConnecting() ){
			final Toast t = Toast.makeText(this, "현재 기기와 연결중입니다. 기기 연결 메세지가 나온후 다시 시도해 주십시오.", Toast.LENGTH_SHORT);
			t.show(); 
		}
		else{
			connectDevice(2);
		}
	}

	@Override
	public void OnSwipeEvent(int event, int length, String str) {
		if (!isReadOk()) {
			return;
		}

		switch (event) {
		case 2:
		case 3:
			// Reads shorter than 16 characters are rejected with a retry toast and leave the field
			// unchanged.
			if (length < 16) {
				handler.post(new Runnable() {
					public void run() {
						t = Toast.makeText(CashPay.this,
								"카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT);
						t.show();
					}
				});

				return;
			}

			readNumber = str;

			// Keeps only the text before the first '=': for example "1234567890123456=99" becomes
			// "1234567890123456"; an '=' at index 0 or no '=' leaves the string whole.
			if (readNumber.indexOf("=") > 0) {
				readNumber = readNumber.substring(0, readNumber.indexOf("="));
			}
			handler.post(new Runnable() {
				public void run() {
					phoneEdit.setText(readNumber);
				}
			});
			break;
		default:
			break;
		} 
	}
	
	@Override
	public void connectOk() {		
		stopLoadingDialog();
		swipeCard(cardButton);
	}
	
	@Override
	public void connectFail() {
		stopLoadingDialog();
	}

	@Override
	public void readMsr(String str) {
		readNumber = str;
		if( readNumber.length() < 16 ){
			handler.post(new Runnable() {
				public void run() {
					t = Toast.makeText(CashPay.this, "카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT);
					t.show();
				}
			});
			return;
		}
		
		if( readNumber.indexOf("=") > 0 ){
			readNumber = readNumber.substring(0, readNumber.indexOf("="));
		}
		
		handler.post(new Runnable() {
			public void run() {
				phoneEdit.setText(readNumber);
			}
		});
	}

	/**
	 * Shows the loading dialog and runs processPayDetail on a new thread, which posts its dialogs
	 * back through handler.
	 */
	public void processPay() {
		startLoadingDialog("처리중...");

		new Thread() {
			public void run() {
				processPayDetail();
			}
		}.start();
	}
	
	@Override
	public void printable() {
	}

	public void processPayDetail() {
		// vannSeqn is the sequence number prefixed with two spaces; both values are stored with
		// the order and seqnNmbr is passed on to CashOK.
		String seqnNmbr = AppPay.getInstance(this).createSeqnNmbr();
		String vannSeqn = "  " + seqnNmbr;

		OrderCreater order = new OrderCreater(this);
		// payAmount must parse as a number here; cashCheck only removes commas and rejects empty
		// text.
		order.setBasicItem(Double.parseDouble(payAmount));
		
		if (noReceipt.isSelected()) {

			// With no receipt there is no VAN call, so the sign date and time come from the device
			// clock: the first 6 characters give yyMMdd and the next 6 give HHmmss.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

			String tempDate = sdf.format(new Date()); // 시간정보 처리
			String vanAuthDate = tempDate.substring(0, 6);
			String vanAuthTime = tempDate.substring(6, 12);

			Intent startIntent = new Intent(this, CashOK.class);

			startIntent.putExtra("payAmount", payAmount);
			startIntent.putExtra("phoneNumber", ""); // 휴대폰번호
			startIntent.putExtra("authNum", ""); // 승인번호
			startIntent.putExtra("notice2", "");
			startIntent.putExtra("message1", "정상등록되었습니다.");
			startIntent.putExtra("seqnNmbr", seqnNmbr);

			ContentValues values = new ContentValues();
			values.put("vannSeqn", vannSeqn);
			values.put("seqnNmbr", seqnNmbr);

			values.put("signGubn", "JG");

			values.put("signDate", vanAuthDate);
			values.put("signTime", vanAuthTime);

			values.put("cardNmbr", ""); // 카드번호
			values.put("cardTidn", ""); // 휴대폰번호

			values.put("cardMnth", ""); // 할부개월
			values.put("cardAuth", ""); // 승인번호

			values.put("sickbyulCode", sickbyul); // 임시식별

			try {
				// If storing fails, the dialog is closed, an error is posted and the screen stays
				// open for another try.
				order.createOrder(values);
			}
			catch(AppPayException e){
				stopLoadingDialog();

				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(CashPay.this);
						ab.setTitle("자료저장실패!");
						ab.setMessage("앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
						ab.setPositiveButton("확인", null);
						ab.show();
					}
				});

				return;
			}
			stopLoadingDialog();
			
			startActivity(startIntent);
			finish();

		} else {
			cardMonth = "";
			// jajin shares the "00" code with soduk; jichul is checked last and sets "01".
			if (soduk.isSelected() || jajin.isSelected()) { // 소득공제
				cardMonth = "00"; // 소득공제
			}
			if (jichul.isSelected()) { // 지출증빙
				cardMonth = "01";
			}

			// Returns null on failure, with the reason in getErrorMessage; otherwise a map whose
			// Status field decides the outcome.
			Hashtable<String, String> m_hash = KSNetVan.getInstance().reqCashApproval(vannSeqn,
					AppPay.getInstance(this).getDptId(), phoneNumber, cardMonth,order,sickbyul);

			stopLoadingDialog();

			if (m_hash == null) {
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(
								CashPay.this);
						ab.setTitle("승인실패!");
						ab.setMessage(KSNetVan.getInstance().getErrorMessage());
						ab.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
						ab.show();
					}
				});
			} else {
				String status = m_hash.get("Status");

				// ★ 판매거절 경우 ★
				if (status.equals("X")) {
					message1 = m_hash.get("Message1");

					handler.post(new Runnable() {
						public void run() {
							AlertDialog.Builder ab = new AlertDialog.Builder(
									CashPay.this);
							ab.setTitle("승인거절!");
							ab.setMessage(message1);
							ab.setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
							ab.show();
						}
					});
				}
				// ★ 판매 승인일 경우 ★
				else if (status.equals("O")) {
					String vanAuthNum = m_hash.get("AuthNum");
					vanAuthNum = vanAuthNum.trim();
					String message1 = m_hash.get("Message1");
					message1 = message1.trim();
					// Authdate is split like the local timestamp, so it must hold at least 12
					// characters: yyMMdd then HHmmss.
					String tempDate = m_hash.get("Authdate"); // 시간정보 처리
					String vanAuthDate = tempDate.substring(0, 6);
					String vanAuthTime = tempDate.substring(6, 12);
					String notice2 = m_hash.get("Notice2");
					notice2 = notice2.trim();

					// ★ 화면노출 및 데이터베이스 처리 ★
					Intent startIntent = new Intent(this, CashOK.class);

					startIntent.putExtra("payAmount", payAmount); // 결제금액
					startIntent.putExtra("phoneNumber", phoneNumber); // 휴대폰번호
					startIntent.putExtra("authNum", vanAuthNum); // 승인번호
					startIntent.putExtra("notice2", notice2);
					startIntent.putExtra("message1", message1);
					startIntent.putExtra("seqnNmbr", seqnNmbr);


					ContentValues values = new ContentValues();
					values.put("vannSeqn", vannSeqn);
					values.put("seqnNmbr", seqnNmbr);

					values.put("signGubn", "JG");

					values.put("signDate", vanAuthDate);
					values.put("signTime", vanAuthTime);

					values.put("cardNmbr", ""); // 카드번호
					values.put("cardTidn", phoneNumber); // 휴대폰번호

					values.put("cardMnth", cardMonth); // 할부개월
					values.put("cardAuth", vanAuthNum); // 승인번호
					values.put("notice2", notice2); // 공지사항2
					values.put("sickbyulCode", sickbyul); // 임시식별

					try {
						// When storing fails after approval, the approval stays done at the VAN
						// while no order is saved; the error is shown and CashOK is not opened.
						order.createOrder(values);
					}
					catch(AppPayException e){
						handler.post(new Runnable() {
							public void run() {
								AlertDialog.Builder ab = new AlertDialog.Builder(CashPay.this);
								ab.setTitle("자료저장실패!");
								ab.setMessage("Van사와의 결제처리는 성공했으나 앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
								ab.setPositiveButton("확인", null);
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
	}

	/**
	 * Click handler for the pay button. An empty amount stops with a prompt; soduk and jichul also
	 * need a phone or card number; otherwise a confirmation dialog whose titles depend on
	 * noReceipt leads to processPay.
	 */
	public void cashCheck(View v) {
		payEdit = (EditText) findViewById(R.id.editText2);
		phoneEdit = (EditText) findViewById(R.id.editText1);

		payAmount = payEdit.getText().toString().trim();
		// Strips the thousands separators added by NumberListenerToCurrency, so "12,000" becomes
		// "12000" for parseDouble.
		payAmount = payAmount.replace(",", "");

		if (payAmount.equals("")) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("현금결제");
			ab.setMessage("판매금액을 입력해 주십시오.");
			ab.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
				}
			});
			ab.show();
		} else {
			phoneNumber = phoneEdit.getText().toString().trim();

			if ((soduk.isSelected() || jichul.isSelected())
					&& phoneNumber.equals("")) {

				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("현금결제");
				ab.setMessage("휴대폰 번호나 카드번호를 입력해 주십시오.");
				ab.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Only makes the field focusable again; it does not move focus.
						phoneEdit.setFocusable(true);
					}
				});
				ab.show();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(this);

				if (noReceipt.isSelected()) {
					ab.setTitle("현금결제");
					ab.setMessage("결제정보를 등록하시겠습니까?");
				} else {
					ab.setTitle("현금영수증발급");
					ab.setMessage("현금영수증을 발급하시겠습니까?");
				}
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
						processPay();
					}
				});
				ab.show();
			}
		}
	}

	@Override
	public void onCurrencyChanged(double currency) {
		TextView tv = (TextView) findViewById(R.id.결제총액);

		if (currency == 0) {
			tv.setText("");
		} else {
			SimpleTaxCalculator stc = new SimpleTaxCalculator(this, currency);
			tv.setText(DataFormat.format(stc.getTotalAmount().doubleValue(), "###,###,###.###"));
		}
	}

	/**
	 * Asks for a temporary identifier; pressing the positive button replaces sickbyul for this
	 * screen only and does not write the preference.
	 */
	public void inputDailog(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("임시식별번호");
		alert.setMessage("임시 식별 번호를 입력해 주세요.");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strTemp = s.toString();

				int iLen = strTemp.length();
				// Checks only the newest last character: beyond 12 characters the last one is
				// deleted with a toast, and an invalid last character is silently deleted, which
				// triggers this listener again on the shortened text.
				if (iLen != 0) {
					if (iLen > 12) {
						s.delete(iLen - 1, iLen);
						Toast toast = Toast.makeText(CashPay.this,
								"12자리까지만 입력됩니다.", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						if (!checkFormValid(strTemp.substring(iLen - 1))) {
							s.delete(iLen - 1, iLen);
						}
					}
				}
			}
		});

		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				sickbyul = value;
			}
		});

		alert.setNegativeButton("취소",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelled.
			}
		});

		alert.show();
	}

	/**
	 * Returns true only if every character matches the allowed class; the empty string also
	 * matches because of the '*'.
	 */
	public boolean checkFormValid(String str) {

		// 영문숫자와 - _ 그리고 한글까지 허용
		return Pattern.matches("^[0-9a-zA-Zㄱ-ㅎ가-힣-_]*$", str);

	}

	@Override
	public void connectedDevice(SwipeDriver driver) {
	}

	@Override
	public void disconnectedDevice(SwipeDriver driver) {
	}

	@Override
	public void retryRead(SwipeDriver driver) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(CashPay.this, "카드를 다시 읽어주십시오.",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void battLife(final int battlife) {
		// Values of 1 or less leave the icon as it is; higher values pick an icon by battlife /
		// 20: for example 65 gives 3 and bat_img_03, while 30 gives 1 and 120 gives 6, both
		// falling to bat_img_01.
		if( battlife > 1 ){
			handler.post(new Runnable() {
				public void run() {
					ImageView battimg = (ImageView)findViewById(R.id.batt_img);
				 	battimg.setVisibility(View.VISIBLE);
					
					int battlevel = battlife / 20;
					switch (battlevel) {
					case 2:
						battimg.setBackgroundResource(R.drawable.bat_img_02);
						break;
					case 3:
						battimg.setBackgroundResource(R.drawable.bat_img_03);
						break;
					case 4:
						battimg.setBackgroundResource(R.drawable.bat_img_04);
						break;
					case 5:
						battimg.setBackgroundResource(R.drawable.bat_img_05);
						break;
					default:
						battimg.setBackgroundResource(R.drawable.bat_img_01);
						break;
					}
				}
			});
		}
	}
}
