/*
 * Runs the screen that cancels an earlier card sale: it reads a card through either a swipe reader
 * or an MSR driver, captures a signature, and sends a cancel request to the VAN. onCreate
 * registers the activity with one driver, chosen by the configured reader type. That driver's
 * callback (OnSwipeEvent or readMsr) fills the raw track, the masked number and the expiry.
 * cardCheck then checks the card and signature, asks for confirmation and calls processPay, which
 * runs processPayDetail on a worker thread. Success stores a refund order and opens CardCancel; a
 * decline clears the card and signature and shows the failure dialog. Callbacks and the worker
 * thread reach views only through handler.post.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.RefundOrderCreater;
import kr.co.linkapp.apppay.common.SignView;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.driver.bixolon.IMsrListener;
import kr.co.linkapp.common.driver.swipe.ISwipeListener;
import kr.co.linkapp.common.driver.swipe.SwipeDriver;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.tax.MarkForCreditCard;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

public class CardBack extends AppPayActivity implements ISwipeListener, IMsrListener{
	/**
	 * Ids passed to showDialog and handled in onCreateDialog; DIALOG_FAIL_ID builds its text from
	 * vanMessage1 and vanMessage2.
	 */
	private static final int DIALOG_FAIL_ID = 0;
	private static final int DIALOG_ERROR_ID = 1;
	
	/**
	 * Instalment month and amount of the sale: payAmount comes from the "signGaek" extra, and
	 * cardMonth is sent both in the cancel request and in the log row.
	 */
	private String cardMonth = null;
	private String payAmount = null;
	/**
	 * Sequence number of the original sale, read from the intent and used to load its Salepayment;
	 * processPayDetail's local of the same name is a new number for the cancel.
	 */
	private String seqnNmbr;
	
	/**
	 * Masked card number from MarkForCreditCard.mark, shown on the button and passed to CardCancel
	 * and the log.
	 */
	private String cardXXNumber = null;
	/**
	 * Raw track data sent to the VAN; null means no usable card has been read, which cardCheck
	 * tests before going on.
	 */
	private String cardVanNumber;
	private String validyear = null;
	private String validmonth = null;
	
	/**
	 * Date and approval code of the sale being cancelled, taken from the intent and passed
	 * unchanged to reqCardCancel.
	 */
	private String oriSignDate;
	private String oriSignAuth;
	
	/**
	 * Start as empty strings so the failure dialog never shows "null" before a response sets them.
	 */
	private String vanMessage1 = "";
	private String vanMessage2 = "";
	
	byte[] cardBuff = new byte[250];
	SignView signview;
	private Button cardButton; 
	private Paint mPaint;
	/**
	 * Set by cardCheck from the drawn signature and read by processPayDetail on the worker thread;
	 * cleared after a decline.
	 */
	private String strEncryptedSign;
	private String sickbyul;
	
	public static final String USER_PREFERENCES = "AppPayUserPrefs";
	private SharedPreferences mUserSettings;
	
	private ImageView 스와이브장비없음이미지;
	
	private String code1;
	private String code2;
	private String compName;
	private String cardName;
	private String FranchiseID;
	
	private View 스와이프장비없음뷰;
	private View 결제뷰;
	
	
	/**
	 * 사용자 설정 처리
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardback);
		mUserSettings = getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
		
		TextView eText = (TextView)findViewById(R.id.TextView1);
		// Both lines format the same "signGaek" amount (default 0); the first pattern has no
		// grouping separators and goes to the VAN, the second adds separators for display.
		payAmount = DataFormat.format(getIntent().getDoubleExtra("signGaek", 0),"#########");
		eText.setText(DataFormat.format(getIntent().getDoubleExtra("signGaek", 0),"###,###,###"));
		oriSignDate = getIntent().getStringExtra("signDate");
		oriSignAuth = getIntent().getStringExtra("authCode");
		seqnNmbr = getIntent().getStringExtra("seqnNmbr");
		cardMonth = getIntent().getStringExtra("cardMnth");
		
		cardButton = (Button) findViewById(R.id.button1);
		
		signview = (SignView)findViewById(R.id.signView);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);
		
		스와이프장비없음뷰 = findViewById(R.id.스와이프장비없음뷰);
		결제뷰 = findViewById(R.id.결제뷰);
		스와이브장비없음이미지 = (ImageView) findViewById(R.id.스와이브장비없음이미지);
		스와이브장비없음이미지.setBackgroundResource(R.anim.nodevice_anim);
		
		// With a swipe reader, reading is driven by OnSwipeEvent, so the card button is disabled
		// and only shows the masked number; otherwise the button stays enabled and runs swipeCard.
		if(AppPay.getInstance(this).getTypeCardReader().equals("swipe")){
			SwipeDriver.getInstance(this).addListener(this, this);
			SwipeDriver.getInstance(this).isViewMessage(false);
			SwipeDriver.getInstance(this).카드유효성체크(true);
			
			cardButton.setEnabled(false);
			cardButton.setBackgroundResource(R.drawable.cardno_b);
		} else {
			스와이프장비없음뷰.setVisibility(View.GONE);
			
			BixolonDriver.getInstance(this).addListener(this);
		 	
			cardButton.setEnabled(true);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		 // The animation stop is posted rather than run directly, so it runs on the handler's
		 // thread after the activity is torn down.
		 handler.post(new Runnable() {
            @Override
            public void run() {
            	AnimationDrawable frameAni = (AnimationDrawable)스와이브장비없음이미지.getBackground();
				frameAni.stop();
            }
        });
		
		
		// Unregisters from the same driver onCreate chose, using the same reader-type test; the
		// MSR path also stops any read begun by swipeCard.
		if(AppPay.getInstance(this).getTypeCardReader().equals("swipe")){
			SwipeDriver.getInstance(this).removeListener(this);
		}else{
			BixolonDriver.getInstance(this).removeListener(this);
			BixolonDriver.getInstance(this).stopReadingMsr();
		}
	}
	
	/**
	 * 카드 읽기
	 * @param v
	 */
	 public void swipeCard(View v){
		 // When the device is connected, starts a read and disables the button until a result
		 // arrives; when it is neither connected nor connecting, connectDevice is called, and
		 // connectOk later calls this method again to begin the read.
		 if(BixolonDriver.getInstance(this).isConnected()){
			 Toast t = Toast.makeText(this, "카드를 읽어주십시오.", Toast.LENGTH_SHORT);
			 t.show();
			 BixolonDriver.getInstance(this).startReadingMsr();
			 cardButton.setEnabled(false);
			 
		 }else{
			 if(BixolonDriver.getInstance(this).isConnecting()){
				 Toast t = Toast.makeText(this, "현재 기기와 연결중입니다. 기기 연결 메세지가 나온후 다시 시도해 주십시오.", Toast.LENGTH_SHORT);
				 t.show();
			 }else{
				 connectDevice(2);
			 }
		 }
	}
	 
	 Toast t=null;
	 
		/**
		 * 스와이프 이벤트
		 *
         * @param cmdgubn		이벤트 구분
         * @param tracksize		카드 데이터 사이즈
         * @param trackdata		카드 데이터
		 */
		@Override
		public void OnSwipeEvent(int cmdgubn, int tracksize, String trackdata) {
			
			// Only event kinds 2 and 3 carry card data; every other kind is ignored.
			switch(cmdgubn) {
			case 2:
			case 3:
				cardVanNumber = trackdata;
				
				// Track data shorter than 21 characters ends before the expiry: it is rejected and
				// the number cleared, so cardCheck asks for card details again.
				if(tracksize < 21)
				{
					handler.post(new Runnable() {
			            @Override
			            public void run() {
			           	 t = Toast.makeText(CardBack.this, "카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT);
			           	 t.show();
			            }
			         });
					cardVanNumber = null;
					
				}else{
					cardXXNumber = MarkForCreditCard.mark(cardVanNumber);
	
					// With at least 21 characters both slices are in range: the year is taken from
					// indices 17 and 18 and the month from 19 and 20.
					validyear = cardVanNumber.substring(17, 19);
					validmonth = cardVanNumber.substring(19, 21);
					
					handler.post(new Runnable() {
			            @Override
			            public void run() {
			           	 cardButton.setText(cardXXNumber);
			            }
			         });
				}
				
				break;
			}

		}

	@Override
	public void connectedDevice(SwipeDriver swipeDriver) {
		// Called from the driver when the reader attaches: hides the no-device view, shows the
		// payment view and stops its animation.
		handler.post(new Runnable() {
            @Override
            public void run() {
            	스와이프장비없음뷰.setVisibility(View.GONE);
        		결제뷰.setVisibility(View.VISIBLE);
        		AnimationDrawable frameAni = (AnimationDrawable)스와이브장비없음이미지.getBackground();
				frameAni.stop();
            }
		});
	}

	@Override
	public void disconnectedDevice(SwipeDriver swipeDriver) {
		// The reverse of connectedDevice, run after a 100 ms delay: shows the no-device view with
		// its animation running and hides the payment view.
		handler.postDelayed( new Runnable() {
            @Override
            public void run() {
            	스와이프장비없음뷰.setVisibility(View.VISIBLE);
        		결제뷰.setVisibility(View.GONE);
        		
        		AnimationDrawable frameAni = (AnimationDrawable)스와이브장비없음이미지.getBackground();
				frameAni.start();
            }
		}, 100);
	}
		
	@Override
	public void retryRead(SwipeDriver swipeDriver) {
	    handler.post(new Runnable() {
            @Override
            public void run() {
            	 Toast.makeText(CardBack.this, "카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT).show();
            }
         });
	}


	@Override
	public void connectOk() {
		// After a successful connect, swipeCard now finds the device connected and starts the MSR
		// read without a second tap.
		stopLoadingDialog();
		
		//카드 읽기
		swipeCard(cardButton);
	}

	@Override
	public void connectFail() {
		stopLoadingDialog();
	}
	
	@Override
	public void readMsr(String msr) {
		// The MSR string takes the same path as swipe track data, but its length is taken from the
		// string itself rather than from a separate size.
		cardVanNumber = msr;
		// Same rule as the swipe path: under 21 characters is rejected.
		if(cardVanNumber.length() < 21){
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	           	 t = Toast.makeText(CardBack.this, "카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT);
	           	 t.show();
	            }
	         });
			cardVanNumber = null;
		}else{
			cardXXNumber = MarkForCreditCard.mark(cardVanNumber);

			validyear = cardVanNumber.substring(17, 19);
			validmonth = cardVanNumber.substring(19, 21);
			
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	           	 cardButton.setText(cardXXNumber);
	            }
	         });
		}
	}
	
	@Override
	public void printable() {}
	
	
	/**
	 * 카드 결제 취소 메소드
	 * @param v
	 */
	public void cardCheck(View v) {
		
		// Without a card, only a prompt is shown and nothing is sent.
		if (cardVanNumber == null) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("카드결제취소");
			ab.setMessage("카드정보를 입력해 주십시오.");
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ab.show();
		} else {
				Bitmap bmpSign = signview.getSign();
				int nBackgroundColor = signview.getBackgroundColor();
				
				// The signature bitmap is reduced to one bit per pixel against the view's
				// background colour; the raw bytes are also stored as the "사인이미지" parameter before
				// being encrypted.
				byte[] bSign = KSNetVan.getInstance().bitmapTo1BitBitmap(bmpSign, nBackgroundColor);
				
				AppPay.getInstance(this).putParameter("사인이미지", bSign);
				
				strEncryptedSign = KSNetVan.getInstance().encryptSign(bSign);
				
				// 비어 있는 서명을 암호화한 값과 같으면 서명 없음으로 처리
				if (strEncryptedSign == null || strEncryptedSign.equals("LOTElylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWT56WXYre0kG")) {
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setTitle("카드결제");
					ab.setMessage("서명정보가 없습니다.");
					ab.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
	
						}
					});
					ab.show();					
					return;
				}
				
				// Only the positive button leads on to processPay; the negative button just closes
				// the dialog.
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("카드결제취소");
				ab.setMessage("카드결제를 취소 하시겠습니까?");
				ab.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
	
					}
				});
				ab.setPositiveButton("예", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						processPay();
						
					}
				});
				ab.show();

		}
	}
	
	/**
	 * The loading dialog opens on the calling thread; the VAN call then runs on a new thread so it
	 * does not block the UI, and processPayDetail closes the dialog itself.
	 */
	public void processPay(){
		startLoadingDialog("처리중...");
		new Thread(){
			public void run(){
				processPayDetail();
			}
		}.start();
	}
	
	public void processPayDetail(){

		String strResult = "";
		
		//van log용 변수
		String cardComp = "";
		String vanAuthNum = "";
		String vanAuthDate = "";
		String vanAuthTime = "";

		// A new sequence number is made for the cancel request; vannSeqn is that number with "00"
		// in front, and both go into the log row.
		String seqnNmbr = AppPay.getInstance(this).createSeqnNmbr();  // 취소요청에 사용되는 순번
		String vannSeqn = "00"+seqnNmbr;
		
		// Loads the original payment through the seqnNmbr field rather than the new local one; its
		// sickbyul value is sent with the cancel request.
		Salepayment salepayment = new Salepayment(this, this.seqnNmbr);
		
		sickbyul = salepayment.getSickbyul();
		
		Hashtable<String,String> m_hash = KSNetVan.getInstance().reqCardCancel(vannSeqn,AppPay.getInstance(this).getDptId(),cardVanNumber, cardMonth, salepayment, oriSignAuth, oriSignDate, strEncryptedSign, sickbyul);
		
		stopLoadingDialog();
		
		// A null table means the request itself failed; the card button and signature are cleared,
		// but cardVanNumber and strEncryptedSign are left as they were.
		if(m_hash == null){
			strResult = "승인실패\n";
			strResult += KSNetVan.getInstance().getErrorMessage();			
			handler.post(new Runnable(){
				public void run(){
					cardButton.setText("");
					signview.clear();
					showDialog(DIALOG_FAIL_ID);
				}
			});
			
		}else{
		
		// Any Status other than "X" is taken as approval of the cancel.
		if (!m_hash.get("Status").equals("X")) {
			
			// Hashtable의 키값을 모두 읽어 옴
			String[] rKeys = m_hash.keySet().toArray(new String[0]);
			for (int i = 0; i < rKeys.length; i++) {
				strResult += rKeys[i] + "=[" + m_hash.get(rKeys[i]) + "]\n";
				
				if(rKeys[i] == "CardName") {
					Log.d("DEBUG","CardName : " + m_hash.get(rKeys[i]));
				}
				
				//van log용
				if (rKeys[i] == "CompName") {
					cardComp = m_hash.get(rKeys[i]).trim();
				} 
				if (rKeys[i] == "AuthNum") {
					vanAuthNum = m_hash.get(rKeys[i]).trim();
				}
				if (rKeys[i] == "Authdate") {
					String tempDate = m_hash.get(rKeys[i]);
					// Splits the value into its first six characters and the next six, so it must
					// be at least 12 characters long.
					vanAuthDate = tempDate.substring(0, 6);
					vanAuthTime = tempDate.substring(6, 12);
				}
				if (rKeys[i] == "Message1") {
					vanMessage1 = m_hash.get(rKeys[i]);
					if(vanMessage1 ==null){
						vanMessage1 = "";
					}else{
						vanMessage1 = vanMessage1.trim();
					}
				}
				if (rKeys[i] == "Message2") {
					vanMessage2 = m_hash.get(rKeys[i]);
					if(vanMessage2 ==null){
						vanMessage2 = "";
					}else{
						vanMessage2 = vanMessage2.trim();
					}
				}
				if (rKeys[i] == "Code1") {
					code1 = m_hash.get(rKeys[i]);
					if(code1 ==null){
						code1 = "";
					}else{
						code1 = code1.trim();
					}
				}
				if (rKeys[i] == "CardName") {
					cardName = m_hash.get(rKeys[i]);
					if(cardName ==null){
						cardName = "";
					}else{
						cardName = cardName.trim();
					}
				}
				if (rKeys[i] == "Code2") {
					code2 = m_hash.get(rKeys[i]);
					if(code2 ==null){
						code2 = "";
					}else{
						code2 = code2.trim();
					}
				}
				if (rKeys[i] == "CompName") {
					compName = m_hash.get(rKeys[i]);
					if(compName ==null){
						compName = "";
					}else{
						compName = compName.trim();
					}
				}
				if (rKeys[i] == "FranchiseID") {
					FranchiseID = m_hash.get(rKeys[i]);
					if(FranchiseID ==null){
						FranchiseID = "";
					}else{
						FranchiseID = FranchiseID.trim();
					}
				}

			}
			
			// The next screen gets the masked number, expiry as month/year, the approval number,
			// the messages and the new sequence number, not the original one.
			Intent startIntent = new Intent(this, CardCancel.class);
			
			startIntent.putExtra("cardNumber", cardXXNumber);
			startIntent.putExtra("cardComp", cardComp);	
			startIntent.putExtra("valid", validmonth+"/"+validyear);
			startIntent.putExtra("payMonth", cardMonth);
			startIntent.putExtra("authNum", vanAuthNum);
			
			startIntent.putExtra("message1", vanMessage1);
			startIntent.putExtra("message2", vanMessage2);
			startIntent.putExtra("seqnNmbr", seqnNmbr);

			//van 로그 데이터 생성
			ContentValues values = new ContentValues();
			values.put("vannSeqn", vannSeqn);
			values.put("seqnNmbr", seqnNmbr);
			values.put("signGubn", "JC");
			values.put("signDate", vanAuthDate); 
			values.put("signTime", vanAuthTime);
			values.put("cardNmbr", cardXXNumber);
			values.put("cardTidn", cardXXNumber);
			values.put("cardMnth", cardMonth);
			values.put("cardAuth", vanAuthNum);
			values.put("code1", code1);
			values.put("cardName", cardName);
			values.put("code2", code2);
			values.put("compName", compName);
			values.put("FranchiseID", FranchiseID);

			// The refund order is built from the original payment and this row; if that fails, the
			// cancel has already been approved by the VAN, so the user is alerted and the activity
			// stays open without moving to CardCancel.
			try {
				RefundOrderCreater order = new RefundOrderCreater(this);
				order.setSalepayment(salepayment);
				order.createOrder(values);
			} catch (AppPayException e) {
				handler.post(new Runnable(){
					public void run(){
						AlertDialog.Builder ab = new AlertDialog.Builder(CardBack.this);
						ab.setTitle("자료저장실패!");
						ab.setMessage("Van사와의 처리는 성공했으나 앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
						ab.setPositiveButton("확인", null);
						ab.show();
					}
				});
				return;
			}
			
			// Only reached after the order is stored; this screen closes so that going back does
			// not return to it.
			startActivity(startIntent);
			finish();
			
		} else {

			strResult = "승인실패\n";
			strResult += KSNetVan.getInstance().getErrorMessage();
			
			// Read straight from the table before the dialog is rebuilt, so a missing key leaves
			// null here.
			vanMessage1 = m_hash.get("Message1");
			vanMessage2 = m_hash.get("Message2");
			handler.post(new Runnable(){
				public void run(){
					cardButton.setText("");
					signview.clear();
					// The dialog is built anew, so it shows this decline's messages.
					removeDialog(DIALOG_FAIL_ID);
					showDialog(DIALOG_FAIL_ID);
				}
			});
			// Clearing both values forces a new card read and signature before cardCheck will send
			// again.
			strEncryptedSign = null;
			cardVanNumber = null;

		}
		}
		
	}
    
    @Override
    public void onStop(){
        super.onStop();
    }
    
    public void gotoMain(View v){
    	finish();
    }

	/**
	 * 카드 결제 실패나 에러시 표시할 다아얼로그 생성
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_FAIL_ID:
			// The message is built when the dialog is created, from the current vanMessage1 and
			// vanMessage2.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("승인실패!\n"+vanMessage1+"\n"
							 + vanMessage2)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		case DIALOG_ERROR_ID:
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

			errorBuilder.setMessage("승인실패!\n다시 시도해 주세요.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

			dialog = errorBuilder.create();

			break;
		default:
			dialog = null;
			break;
		}

		return dialog;
	}
    
	//사인뷰
	public class MyView extends View {
	    /**
	     * Minimum movement in pixels, along either axis, before a move event extends the path.
	     */
	    private static final float TOUCH_TOLERANCE = 4;
	
	    private Bitmap  mBitmap;
	    private Canvas  mCanvas;
	    private Path    mPath;
	    private Paint   mBitmapPaint;
	    
	    private float mX, mY;
	
	    public MyView(Context c) {
	        super(c);
	        // The offscreen bitmap is a fixed 450 by 288 pixels, whatever the view's size.
	        mBitmap = Bitmap.createBitmap(450, 288, Bitmap.Config.ARGB_8888);
	        mCanvas = new Canvas(mBitmap);
	        mPath = new Path();
	        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	    }
	
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	    }
	
	    @Override
	    protected void onDraw(Canvas canvas) {
	    	// Repaints in order: grey background, then the committed strokes, then the stroke in
	    	// progress.
	    	canvas.drawColor(0xFFAAAAAA);
	    	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	        canvas.drawPath(mPath, mPaint);
	    }
	
	    private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mX = x;
	        mY = y;
	    }
	    
	    /**
	     * Adds a quadratic curve to the midpoint between the last point and the new one; e.g. from
	     * (10,10), a move to (13,12) is dropped (dx 3, dy 2), but a move to (14,10) gives dx 4 and
	     * curves to (12,10).
	     */
	    private void touch_move(float x, float y) {
	        float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	            mX = x;
	            mY = y;
	        }
	    }
	    
	    /**
	     * Ends the stroke at the last accepted point, draws it into the bitmap for good, then
	     * empties the path for the next stroke.
	     */
	    private void touch_up() {
	        mPath.lineTo(mX, mY);

	        mCanvas.drawPath(mPath, mPaint);
	        
	        mPath.reset();
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        float x = event.getX();
	        float y = event.getY();
	
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                touch_start(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                touch_move(x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                touch_up();
	                invalidate();
	                break;
	        }
	        
	        // Always consumes the event so that the MOVE and UP events that follow keep arriving.
	        return true;
	    }
    }
	
	@Override
	public void battLife(final int battlife) {
		// A level of 1 or less shows nothing; above that, the level is divided by 20 with integer
		// division to pick an icon, e.g. 75 gives 3 and bat_img_03, 100 gives 5, 30 gives 1 and
		// falls to bat_img_01, as does any level of 120 or more.
		if(battlife >1){
			handler.post(new Runnable() {
		         public void run() {
		        	 ImageView battimg = (ImageView)findViewById(R.id.batt_img);
		        	 battimg.setVisibility(View.VISIBLE);
		        	 
		        	 int battlevel = battlife / 20;
		        	 
		        	 switch(battlevel) {
			        	 case 5 : 	battimg.setBackgroundResource(R.drawable.bat_img_05); break;
			        	 case 4 : 	battimg.setBackgroundResource(R.drawable.bat_img_04); break;
			        	 case 3 : 	battimg.setBackgroundResource(R.drawable.bat_img_03); break;
			        	 case 2 : 	battimg.setBackgroundResource(R.drawable.bat_img_02); break;
			        	 default : 	battimg.setBackgroundResource(R.drawable.bat_img_01); break;
		        	 }
		         }
		     });
		}
	}
	
	
}
