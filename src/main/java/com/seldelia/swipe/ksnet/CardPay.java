/*
 * Runs a card payment screen: it reads a card through either a swipe reader or a Bixolon MSR
 * reader, collects an amount, an installment count and a drawn signature, and asks the VAN for
 * approval. Card reads arrive through OnSwipeEvent or readMsr, which keep the raw track in
 * cardVanNumber and show a masked number on the card button. cardCheck validates the amount, the
 * card and the signature before processPay runs processPayDetail on a worker thread. That thread
 * posts every UI change back through handler, saves the approval through OrderCreater and then
 * opens CardOK.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.regex.Pattern;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.OrderCreater;
import kr.co.linkapp.apppay.common.SignView;
import kr.co.linkapp.apppay.common.SimpleTaxCalculator;
import kr.co.linkapp.apppay.common.listener.IOptionalNumberListenerToCurrency;
import kr.co.linkapp.apppay.common.listener.NumberListenerToCurrency;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.driver.bixolon.IMsrListener;
import kr.co.linkapp.common.driver.swipe.ISwipeListener;
import kr.co.linkapp.common.driver.swipe.SwipeDriver;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.tax.MarkForCreditCard;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

public class CardPay extends AppPayActivity implements 
ISwipeListener, IMsrListener, IOptionalNumberListenerToCurrency
{
	/**
	 * Name of the private SharedPreferences file read in onCreate for the VAT mode, the 식별번호
	 * default and the 임시식별코드 switch.
	 */
	public static final String USER_PREFERENCES = "AppPayUserPrefs";
	
	/**
	 * Dialog ids that onCreateDialog switches on; any other id makes it return null.
	 */
	private static final int DIALOG_FAIL_ID = 0;
    private static final int DIALOG_ERROR_ID = 1;
    private static final int DIALOG_DENIAL_ID = 2;

    private SharedPreferences mUserSettings;
    
	/**
	 * Installment months as a string sent to the VAN and saved; "0" means a single payment, and
	 * spinner position 4 gives "4".
	 */
	private String cardMonth = null;
	private String payAmount = null;
	/**
	 * Raw card data from the reader; it stays null until a read of at least 21 characters
	 * succeeds, and cardCheck refuses to pay while it is null.
	 */
	private String cardVanNumber;
	/**
	 * Masked form of the card number, shown on the button, passed to CardOK and stored as both
	 * cardNmbr and cardTidn.
	 */
	private String cardXXNumber = null;
	private String validyear = null;
	private String validmonth = null;

	/**
	 * Text lines from the VAN reply, used in the refusal dialogs and passed to CardOK after an
	 * approval.
	 */
	private String vanMessage1 = "";
	private String vanMessage2 = "";

	byte cardBuff[] = new byte[250];
	
	/**
	 * Code sent with each approval request and saved as sickbyulCode; onCreate loads it from
	 * preferences and inputDailog can replace it for this screen.
	 */
	private String sickbyul;
	private Button cardButton;
	private Paint mPaint;
    SignView signview;
    Toast t;
	/**
	 * Encrypted signature sent with the approval request; cardCheck sets it just before
	 * confirming.
	 */
	private String strEncryptedSign;
	
	/**
	 * Wires the views and chooses the reader: a swipe reader pushes reads to this activity, while
	 * the MSR reader only starts reading when the card button calls swipeCard.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpay);
		// Starts as a single payment until the spinner listener sets another value.
		cardMonth = "0";
		
		mUserSettings = getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE);
       
        cardButton = (Button) findViewById(R.id.button1);
        
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.months_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());
        
        signview = (SignView) findViewById(R.id.signView);
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        
        EditText eText = (EditText)findViewById(R.id.editText1);
        eText.addTextChangedListener(new NumberListenerToCurrency(eText, this));
        
        // The extra VAT view shows only when the 부가세포함여부 preference is something other than "포함";
        // a missing key counts as "포함", so the view stays hidden.
        View view = findViewById(R.id.부가세별도추가화면);
        if(mUserSettings.getString("부가세포함여부", "포함").equals("포함"))
        	view.setVisibility(View.GONE);
        else
        	view.setVisibility(View.VISIBLE);
        
        스와이프장비없음뷰 = findViewById(R.id.스와이프장비없음뷰);
        결제뷰 = findViewById(R.id.결제뷰);
        스와이브장비없음이미지 = (ImageView)findViewById(R.id.스와이브장비없음이미지);
        // The no-device image uses a frame animation as its background; connectedDevice,
        // disconnectedDevice and onDestroy cast that background to AnimationDrawable to start or
        // stop it.
        스와이브장비없음이미지.setBackgroundResource(R.anim.nodevice_anim);
        
        // With the swipe reader, the card button is disabled because card data arrives through
        // OnSwipeEvent. With the other reader, the no-device view is hidden and the button stays
        // enabled so the user can start a read.
        if(AppPay.getInstance(this).getTypeCardReader().equals("swipe"))
    	{
    		SwipeDriver.getInstance(this).addListener(this, this);
    		SwipeDriver.getInstance(this).isViewMessage(false);
    		SwipeDriver.getInstance(this).카드유효성체크(true);
    		cardButton.setEnabled(false);
    		cardButton.setBackgroundResource(R.drawable.cardno_b);
    	}
    	else
    	{
    		스와이프장비없음뷰.setVisibility(View.GONE);
    		BixolonDriver.getInstance(this).addListener(this);
    		cardButton.setEnabled(true);
    	}
        // Surrounding spaces are trimmed; a missing key yields an empty code.
        sickbyul = mUserSettings.getString("식별번호", "").trim();
        // The temporary-code row is hidden unless the 임시식별코드 preference holds something other than
        // "미사용".
        if(mUserSettings.getString("임시식별코드", "미사용").equals("미사용"))
        	findViewById(R.id.임시식별코드설정).setVisibility(View.GONE);
        else
        	findViewById(R.id.임시식별코드설정).setVisibility(View.VISIBLE);
    }
	
	/**
	 * True until the spinner's first pass at position 1; it keeps the start-up selections from
	 * opening the installment dialog or showing a toast.
	 */
	private boolean 처음로딩 = true;
	private AlertDialog 할부개월다이얼로그;
	private View 할부기간뷰;
	private TextView tv할부기간;
	private View 스와이프장비없음뷰;
	private View 결제뷰;
	private ImageView 스와이브장비없음이미지;
	/**
	 * Unregisters from whichever driver onCreate chose, and also stops the MSR read so the reader
	 * does not keep calling this destroyed activity.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// The animation stop is posted to the handler rather than run directly.
		handler.post(new Runnable() 
		{
			public void run() 
			{
				AnimationDrawable frameAni = (AnimationDrawable) 스와이브장비없음이미지.getBackground();
	        	frameAni.stop();
			}
		});
		
		if(AppPay.getInstance(this).getTypeCardReader().equals("swipe"))
			SwipeDriver.getInstance(this).removeListener(this);
		else
		{
			BixolonDriver.getInstance(this).removeListener(this);
			BixolonDriver.getInstance(this).stopReadingMsr();
		}
	}
	/** 카드스와이프 명령어를 처리한다. */
	public void swipeCard(View v)
	{
		// Hides the soft keyboard that the amount field may have opened, so the user can see the
		// card prompt.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(findViewById(R.id.editText1).getWindowToken(), 0); 
		
		// A connected reader starts an MSR read and disables the button until a read arrives. A
		// reader that is still connecting only shows a notice. Otherwise connectDevice(2) is
		// called, and connectOk re-enters this method so reading starts once the device reports a
		// connection.
		if(BixolonDriver.getInstance(this).isConnected())
		{
			Toast t = Toast.makeText(this, "카드를 읽어주십시오.", Toast.LENGTH_SHORT);
			t.show();
			BixolonDriver.getInstance(this).startReadingMsr();
			cardButton.setEnabled(false);
		}
		else if(BixolonDriver.getInstance(this).isConnecting())
		{
			Toast t = Toast.makeText(this, "현재 기기와 연결중입니다. 기기 연결 메세지가 나온후 다시 시도해 주십시오.", 
					Toast.LENGTH_SHORT);
			t.show();
		}
		else
			connectDevice(2);
	}
	
	/**  Swipe 카드 리더기의 이벤트값을 처리한다. */
	@Override
	public void OnSwipeEvent( final int eventInfo, int length, final String cardData) 
	{
		// Only events 2 and 3 carry card data; every other event code is ignored.
		switch(eventInfo)
		{
		case 2 :
		case 3 :

			cardVanNumber = cardData;
			// A read shorter than 21 characters ends before the expiry and is discarded.
			// cardVanNumber is set back to null so cardCheck keeps refusing to pay until a new
			// read succeeds.
			if(length < 21) 
			{
				handler.post( new Runnable()
				{
					@Override
					public void run() {
						t = Toast.makeText(CardPay.this, "카드를 다시 읽어주십시오.", 
								Toast.LENGTH_SHORT);
						t.show();
					}
				});
				cardVanNumber = null;
			}
			else 
			{
				// A read of 21 or more characters is accepted. Characters 17–18 become validyear
				// and 19–20 become validmonth, so a read ending in "…2704" gives year "27" and
				// month "04". The button text is set through the handler because this callback
				// comes from the driver.
				cardXXNumber = MarkForCreditCard.mark(cardVanNumber);
				validyear = cardVanNumber.substring(17,19);
				validmonth = cardVanNumber.substring(19,21);
				handler.post(new Runnable() 
				{
					public void run() 
					{
						cardButton.setText(cardXXNumber);
					}
				});
				
			}
			break;
		}
	}

	/**
	 * Called when the swipe reader attaches; it swaps the no-device view for the payment view and
	 * stops the waiting animation.
	 */
	@Override
	public void connectedDevice(SwipeDriver swipe) 
	{
		handler.post(new Runnable() {
			@Override
			public void run() 
			{
				스와이프장비없음뷰.setVisibility(View.GONE);
				결제뷰.setVisibility(View.VISIBLE);
				AnimationDrawable frameAni = (AnimationDrawable) 스와이브장비없음이미지.getBackground();
	        	frameAni.stop();
			}
		});
	}

	/**
	 * Called when the swipe reader detaches; it shows the no-device view after 100 ms and restarts
	 * its animation.
	 */
	@Override
	public void disconnectedDevice(SwipeDriver swipe)
	{
		handler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				스와이프장비없음뷰.setVisibility(View.VISIBLE);
				결제뷰.setVisibility(View.GONE);
				AnimationDrawable frameAni = (AnimationDrawable) 스와이브장비없음이미지.getBackground();
	        	frameAni.start();
			}
		}, 100);
	}

	/**
	 * Called by the swipe driver when a read has to be repeated; it only prompts the user again.
	 */
	@Override
	public void retryRead(SwipeDriver swipe)
	{
		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Toast.makeText(CardPay.this, "카드를 다시 읽어주십시오.", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The MSR reader has connected, so the loading dialog is closed and the read is started
	 * through swipeCard.
	 */
	@Override
	public void connectOk()
	{
		stopLoadingDialog();
		swipeCard(cardButton);
	}

	/**
	 * Only closes the loading dialog; the user must press the card button again to retry.
	 */
	@Override
	public void connectFail()
	{
		stopLoadingDialog();
	}

	/**
	 * MSR counterpart of OnSwipeEvent: it applies the same 21-character minimum, the same expiry
	 * offsets and the same masking.
	 */
	@Override
	public void readMsr(String track)
	{
		cardVanNumber = track;
		if(cardVanNumber.length() < 21) 
		{
			handler.post( new Runnable()
			{
				@Override
				public void run() {
					t = Toast.makeText(CardPay.this, "카드를 다시 읽어주십시오.", 
							Toast.LENGTH_SHORT);
					t.show();
				}
			});
			cardVanNumber = null;
		}
		else 
		{
			cardXXNumber = MarkForCreditCard.mark(cardVanNumber);
			validyear = cardVanNumber.substring(17,19);
			validmonth = cardVanNumber.substring(19,21);
			handler.post(new Runnable() 
			{
				public void run() 
				{
					cardButton.setText(cardXXNumber);
				}
			});
			
		}
	}
	
	/**
	 * Maps spinner positions to cardMonth. Position 0 opens a dialog for a typed month count,
	 * position 1 is a single payment ("0"), and any higher position n sets cardMonth to n.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
        private AdapterView<?> adapter;

		@Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
        {
        	adapter = parent;
        	// adapter is saved first so that 할부기간처리 and the cancel button can move the spinner
        	// later.
        	if (pos == 0)
            {
            	// On the first pass the spinner starts at position 0, so it is moved to 1. That
            	// second callback lands in the pos == 1 branch, which clears 처음로딩 without a toast.
            	if(!처음로딩)
            	{
            		LayoutInflater inflater = getLayoutInflater();
            		할부기간뷰 = inflater.inflate(R.layout.monthly_installment_plan_term, null);
            		tv할부기간 = (TextView)할부기간뷰.findViewById(R.id.할부기간);
            		tv할부기간.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                        {
                            // Pressing Done on the keyboard applies the value and dismisses the
                            // dialog itself, which the positive button would otherwise do.
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) 
                            {
                            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
                            	imm.hideSoftInputFromWindow(tv할부기간.getWindowToken(), 0); 
                                할부기간처리();
                                할부개월다이얼로그.dismiss();
                                handled = true;
                            }
                            return handled;
                        }
                    });
            		// The builder and the inflated view are rebuilt each time position 0 is
            		// chosen, so the dialog always starts empty.
            		ab = new AlertDialog.Builder(CardPay.this);
            		ab.setTitle("할부개월입력");
            		ab.setView(할부기간뷰);
            		ab.setPositiveButton("입력", new DialogInterface.OnClickListener() 
                    {
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							할부기간처리();
						}
                    });
          		  	ab.setNegativeButton("취소", new DialogInterface.OnClickListener() 
          		  	{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Cancelling falls back to a single payment, so the spinner never
							// stays on the input entry.
							adapter.setSelection(1);
						}
                    });
          		  	// The dialog cannot be dismissed by back or outside touch, because that would
          		  	// leave the spinner on position 0 with cardMonth unchanged.
          		  	ab.setCancelable(false);
          		  	할부개월다이얼로그 = ab.show();
            	}
            	else
            		parent.setSelection(1);
            }
          else if(pos == 1)
          {
        	  // The toast is skipped during the first-load pass; 처음로딩 is cleared here whether or
        	  // not it was set.
        	  if(!처음로딩)
        	  Toast.makeText(CardPay.this, "일시불로 설정하셨습니다.",
                      Toast.LENGTH_SHORT).show();
        	  처음로딩 = false;
        	  cardMonth = "0";
          }
        	
          else  
          {
            	// Positions 2 and up are the month count itself, so position 6 gives cardMonth
            	// "6".
            	Toast.makeText(CardPay.this, pos+"개월로 설정하셨습니다.",
                        Toast.LENGTH_SHORT).show();
            	cardMonth = pos+"";
          }
        }

        /**
         * With nothing selected, the spinner falls back to a single payment.
         */
        @Override
        public void onNothingSelected(AdapterView parent) 
        {
            parent.setSelection(1);
            cardMonth = "0";
        }
        private AlertDialog.Builder ab;
        /**
         * Turns the typed month count into a spinner position. Empty text, 0 and 1 all select
         * position 1. Text that does not parse leaves months at 1 and also selects position 1. A
         * value above getCount()-1 is clamped: with 13 entries, "24" selects 12.
         */
        private void 할부기간처리()
        {
        	String 할부기간 = tv할부기간.getText().toString().trim();
        	if(할부기간.equals(""))
				adapter.setSelection(1);
			else
			{
				int months = 1;
				try
				{
					months = Integer.parseInt(할부기간);
				}
				catch(Exception e)
				{
				}
				if(months == 1||months == 0)
					adapter.setSelection(1);
				else if(months > adapter.getCount()-1)
				{
					Toast.makeText(CardPay.this, (adapter.getCount()-1)+"개월보다 크게 설정할 수 없습니다.",
		                    Toast.LENGTH_SHORT).show();
					adapter.setSelection(adapter.getCount()-1);
				}
				else
					adapter.setSelection(months);
			}
        }
    }
	
	/**
	 * Filled from an approved VAN reply in processPayDetail and saved with the order.
	 */
	private String compName;
	private String cardName;
	private String FranchiseID;
	
	private String code1;
	private String code2;
	/**
	 * Runs checks in order and stops at the first failure: empty amount, amount under 10, no card
	 * read, then an empty signature. Only when all pass does it ask for confirmation.
	 */
	public void cardCheck(View v)
	{
		EditText eText = (EditText)findViewById(R.id.editText1);
		payAmount = eText.getText().toString();
		// Group separators added by the currency listener are removed before parsing, so "1,000"
		// becomes "1000"; "9" would then fail the under-10 check.
		payAmount = payAmount.replace(",", "");
		if(payAmount.equals(""))
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("카드결제");
			ab.setMessage("판매금액을 입력해 주십시오.");
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
	          {
				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
	          });
	            ab.show();
		}
		else if(Double.parseDouble(payAmount) < 10)
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("카드결제");
			ab.setMessage("10원 이상을 입력해 주십시오.");
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
	          {
				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
	          });
	            ab.show();
		}
		else if(cardVanNumber == null)
		{
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("카드결제");
			ab.setMessage("카드정보를 입력해 주십시오.");
			ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
	          {
				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
	          });
	            ab.show();
		}
		else
		{
	    	// The drawn signature is reduced to a 1-bit bitmap against the view's background
	    	// colour. It is stored in AppPay under 사인이미지 and encrypted for the request.
	    	Bitmap bmpSign = signview.getSign();
	        int nBackgroundColor = signview.getBackgroundColor();
	        byte[] bSign = KSNetVan.getInstance().bitmapTo1BitBitmap(bmpSign, nBackgroundColor);
	        AppPay.getInstance(this).putParameter("사인이미지", bSign);
	        
	        strEncryptedSign = KSNetVan.getInstance().encryptSign(bSign);
	        // 빈 서명을 암호화한 값과 같으면 서명이 없는 것으로 본다.
	        if(strEncryptedSign == null || strEncryptedSign.equals("LOTElylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWZcpahtQLolZlylqG1AuiVmXKWobUC6JWT56WXYre0kG"))
	        {
	        	AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("카드결제");
				ab.setMessage("서명정보가 없습니다.");
				ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
		          {
					public void onClick(DialogInterface dialog, int which) 
					{
						return;
					}
		          });
		            ab.show();
	        }
	        else
	        {
	        	// Payment starts only from the 예 button; 아니오 leaves all entered data in place.
	        	AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("카드결제");
				ab.setMessage("카드결제를 하시겠습니까?");
				ab.setNegativeButton("아니오", new DialogInterface.OnClickListener() 
		          {
					public void onClick(DialogInterface dialog, int which) 
					{
						return;
					}
		          });
				ab.setPositiveButton("예", new DialogInterface.OnClickListener() 
		          {
					public void onClick(DialogInterface dialog, int which) 
					{
							processPay();
					}
		          });
		            ab.show();
	        }
		}
	}
	/**
	 * Shows the loading dialog, then runs the blocking approval on a new thread so the main thread
	 * stays free.
	 */
	public void processPay()
	{
		startLoadingDialog("처리중...");
		new Thread() 
		{
		    public void run() 
		    {
		    	processPayDetail(); 
		    }
		 }.start();
	}
	
	/**
	 * Runs on the worker thread. It requests approval and then takes one of three paths: no reply
	 * (failure dialog), refusal (refusal dialog) or approval (save and open CardOK). Every dialog
	 * and view change is posted to the handler.
	 */
	public void processPayDetail()
	{
					String strResult = "";
					
					String cardComp = "";
					String vanAuthNum = "";//밴승인번호
					String vanAuthDate = "";//밴 승인날자
					String vanAuthTime = "";//밴승인시간
					// A new app sequence number per attempt; the VAN sequence is the same value
					// with "00" in front, so "123456" becomes "00123456".
					String seqnNmbr = AppPay.getInstance(this).createSeqnNmbr();
					String vannSeqn = "00" + seqnNmbr;
					OrderCreater order = new OrderCreater(this);
					// The order holds the amount as its only item and is used later to save the
					// approved payment.
					order.setBasicItem(Double.parseDouble(payAmount));
					// Sends the card data, the installment months, the encrypted signature and
					// sickbyul in one blocking request.
					Hashtable<String,String> m_hash = KSNetVan.getInstance()
							.reqCardApproval(vannSeqn, 
									AppPay.getInstance(this).getDptId(), cardVanNumber, cardMonth, order, 
									strEncryptedSign, sickbyul);
					
					// The loading dialog is closed before the outcome is handled, whichever path
					// follows.
					stopLoadingDialog();
					
					// A null reply counts as a failure; the message comes from KSNetVan's own
					// error text. The card button and the signature are cleared so a new read and
					// signature are required.
					if(m_hash == null) 
					{
						handler.post(new Runnable()
						{
							@Override
							public void run() {
								cardButton.setText("");
								signview.clear();
								AlertDialog.Builder ab = new AlertDialog.Builder(CardPay.this);
								ab.setTitle("승인실패!");
				        		ab.setMessage(KSNetVan.getInstance().getErrorMessage());
				        		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				 	              {
				    				public void onClick(DialogInterface dialog, int which) 
				    				{
				    					return;
				    				}
				    	          });
				 	            ab.show();
							}
						});
					}					
					else if(m_hash.get("Status").equals("X") || m_hash.get("Classification").equals("JD") || m_hash.get("Classification").equals("JF"))
					{
		        		// A Status of "X" or a Classification of "JD" or "JF" counts as a refusal.
		        		// Message1 and Message2 are shown, and the card and signature are cleared
		        		// as in the failure path.
		        		vanMessage1 = m_hash.get("Message1");
						vanMessage2 = m_hash.get("Message2");
						handler.post(new Runnable()
						{
							@Override
							public void run() {
								cardButton.setText("");
								signview.clear();
								AlertDialog.Builder ab = new AlertDialog.Builder(CardPay.this);
								ab.setTitle("승인거절!");
				        		ab.setMessage(vanMessage1+"\n"+vanMessage2);
				        		ab.setPositiveButton("확인", new DialogInterface.OnClickListener() 
				 	              {
				    				public void onClick(DialogInterface dialog, int which) 
				    				{
				    					return;
				    				}
				    	          });
				 	            ab.show();
							}
						});
					}
					else
					{
						// Every key and value is also added to strResult, which is logged once the
						// payment has been saved.
						String[] rKeys = m_hash.keySet().toArray(new String[0]);
						for(int i = 0; i<rKeys.length;i++)
				    	{
							strResult += rKeys[i]+"=["+m_hash.get(rKeys[i])+"]\n";
				    		
				    		if(rKeys[i] == "CardName") //카드 종류값
				    		{
				    			
				    			Log.d("DEBUG", "CardName : "+m_hash.get(rKeys[i]));
				    		}
				    		if(rKeys[i] == "CompName")
				            {
				            	cardComp = m_hash.get(rKeys[i]).trim();
				            }
				    		
				            if(rKeys[i] == "AuthNum")
				            {
				            	vanAuthNum = m_hash.get(rKeys[i]).trim();
				            }
				            if(rKeys[i] == "Authdate")
				            {
				            	// Authdate must hold at least 12 characters: the first six go to
				            	// vanAuthDate and the next six to vanAuthTime.
				            	String tempDate = m_hash.get(rKeys[i]);
				            	vanAuthDate = tempDate.substring(0, 6); // 밴 승인 날짜
								vanAuthTime = tempDate.substring(6, 12); //밴 승인 시간
				            }
				            
				            if(rKeys[i] == "Message1")
				            {
				            	vanMessage1 = m_hash.get(rKeys[i]);
				            	if(vanMessage1 == null)
									vanMessage1 = "";
				            	else
				            		vanMessage1 = vanMessage1.trim();
				            }
				            
				            if(rKeys[i] == "Message2")
				            {
				            	vanMessage2 = m_hash.get(rKeys[i]);
				                if(vanMessage2 == null)
				                	vanMessage2 = "";
				                else
				                	vanMessage2 = vanMessage2.trim();
				            }
				            
				            if(rKeys[i] == "Code1")
				            {
				            	code1 = m_hash.get(rKeys[i]);
				                if(code1 == null)
				                	code1 = "";
				                else
				                	code1 = code1.trim();
				            }
				            
				            if(rKeys[i] == "CardName")
				            {
				            	cardName = m_hash.get(rKeys[i]);
				            	if(cardName == null)
				            		cardName = "";
				                else
				                	cardName = cardName.trim();
				            }
				            
				            if(rKeys[i] == "Code2")
				            {
				            	code2 = m_hash.get(rKeys[i]);
				            	if(code2 == null)
									code2 = "";
				            	else
									code2 = code2.trim();
				            }
				            
				            if(rKeys[i] == "CompName")
				            {
				            	compName = m_hash.get(rKeys[i]);
				            	compName = compName.trim();
				            }
				            
				            if(rKeys[i] == "FranchiseID")
				            {
				            	FranchiseID = m_hash.get(rKeys[i]);
				            	FranchiseID = FranchiseID.trim();
				            }
				    	}

		        		// CardOK receives the display data. valid is month then year, so month
		        		// "04" and year "27" give "04/27".
		        		Intent startIntent = new Intent(this, CardOK.class);
						startIntent.putExtra("payAmount", payAmount);
						startIntent.putExtra("cardNumber", cardXXNumber);
						startIntent.putExtra("cardComp", cardComp);
						startIntent.putExtra("valid", validmonth + "/" + validyear);
						startIntent.putExtra("payMonth", cardMonth);
						startIntent.putExtra("authNum", vanAuthNum);
						startIntent.putExtra("message1", vanMessage1);
						startIntent.putExtra("message2", vanMessage2);
						startIntent.putExtra("seqnNmbr", seqnNmbr);
						
						// Record for the approved payment. It is stored with the fixed approval
						// marker "JA", together with the VAN and app sequence numbers and the
						// reply fields.
						ContentValues values = new ContentValues();
						values.put("vannSeqn", vannSeqn);	// 밴  식별번호
						values.put("seqnNmbr", seqnNmbr);	// 앱 식별번호
						values.put("signGubn", "JA");			// 승인 구분값
						values.put("signDate", vanAuthDate);	// 승인날짜
						values.put("signTime", vanAuthTime);	// 승인시간
						values.put("cardNmbr", cardXXNumber);
						values.put("cardTidn", cardXXNumber);
						values.put("cardMnth", cardMonth);	// 할부개월
						values.put("cardAuth", vanAuthNum);	// 승인번호
						values.put("code1", code1);
						values.put("cardName", cardName);
						values.put("code2", code2);
						values.put("compName", compName);
						values.put("FranchiseID", FranchiseID);
						values.put("sickbyulCode", sickbyul);
						try
						{
							// If saving fails after the VAN has approved, the user is told the
							// approval succeeded but the record was not stored.
							order.createOrder(values);
						}
						catch(AppPayException e)
						{
							handler.post(new Runnable() 
							{
							    public void run() 
							    {
								AlertDialog.Builder ab = new AlertDialog.Builder(CardPay.this);
								ab.setTitle("자료저장실패!");
								ab.setMessage("Van사와의 결제처리는 성공했으나 앱내 데이터 저장에 실패하였습니다.\n" +
										"문의바랍니다.");
								ab.setPositiveButton("확인", null);
				 	            ab.show();
							    }
							});
							// Returns without starting CardOK or finishing, so the screen stays
							// open with the loading dialog already closed.
							return;
						}
						
						
				    	// CardOK is started and this activity finishes, so back does not return to
				    	// a payment that was already approved.
				    	startActivity(startIntent);
						finish();
						Log.d("DEBUG", "card pay result : " + strResult);
				    }
	}

	//다이얼로그를 생성할 때
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Builds the dialogs for DIALOG_FAIL_ID and DIALOG_DENIAL_ID from vanMessage1 and
	    // vanMessage2 as they are when the dialog is first created, and a fixed retry message for
	    // DIALOG_ERROR_ID.
	    AlertDialog.Builder builder;
	    AlertDialog alertDialog;
	    
	    switch (id) {
	    case DIALOG_FAIL_ID:
	        builder = new AlertDialog.Builder(this);
	        builder.setTitle("승인거절!")
	            .setMessage(vanMessage1+"\n"+vanMessage2)
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) 
	                {
	                    dialog.dismiss();
	                }
	            });
	        
	        alertDialog = builder.create();
	        return alertDialog;
	    case DIALOG_ERROR_ID:
	    	builder = new AlertDialog.Builder(this);
	        builder.setTitle("승인실패!")
	            .setMessage("다시 시도해 주세요.")
	            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) 
	                {
	                    dialog.dismiss();
	                }
	            });
	        
	        alertDialog = builder.create();
	        return alertDialog;
	    case DIALOG_DENIAL_ID:
	    	builder = new AlertDialog.Builder(this);
	        builder.setTitle("승인거절!")
		            .setMessage(vanMessage1+"\n"+vanMessage2)
		            .setPositiveButton("확인", new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                    dialog.dismiss();
		                }
		            });
		    
		    alertDialog = builder.create();
		    return alertDialog;
	    }
	    // An unknown id yields no dialog.
	    return null;
	}
	
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void printable() 
	{
		
	}

	/**
	 * Called by NumberListenerToCurrency when the amount changes. Zero clears the total; any other
	 * amount is run through SimpleTaxCalculator and its total is shown with digit grouping.
	 */
	@Override
	public void onCurrencyChanged(double currency) 
	{
		TextView tv = (TextView)findViewById(R.id.결제총액);
		if(currency == 0)
		{
			tv.setText("");
		}
		else
		{
			SimpleTaxCalculator stc = new SimpleTaxCalculator(this, currency);
			tv.setText(DataFormat.format(stc.getTotalAmount().doubleValue(), "###,###,###.###"));
		}
	}
	
    /**
     * Lets the user replace sickbyul for this screen only; the new value is not written back to
     * preferences.
     */
    public void inputDailog(View view)
    {
    	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	    alert.setTitle("임시식별번호");
    	    alert.setMessage("임시 식별 번호를 입력해 주세요.");

    	    // Set an EditText view to get user input 
    	    final EditText input = new EditText(this);
    	    input.setPadding(10, 0, 0, 0);
    	    alert.setView(input);

    	    input.addTextChangedListener(new TextWatcher()
    	    {
    	       
    	        public void onTextChanged(CharSequence s, int start, int before, int count) 
    	        {

    	        }

    	       
    	        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    	        { }

    	       
    	        // Editing the Editable here fires this watcher again, so at most one character is
    	        // removed per pass. A 13th character is dropped with a notice, and any other last
    	        // character that checkFormValid rejects is deleted.
    	        public void afterTextChanged(Editable s) 
    	        { 
    	        	String strTemp = s.toString();
	    	 		int iLen = strTemp.length();
	    			Toast toast;
	    			// Only the final character is tested, which checks each key as it is typed.
	    			if(iLen > 12)
		    		{                                                    
		    				
		    	        	s.delete(iLen-1, iLen);
		    	        	toast = Toast.makeText(CardPay.this,"12자리까지만 입력됩니다.",Toast.LENGTH_SHORT);
		    	        	toast.show();
		    	        }
		    				
		    		else if(iLen > 0 && !checkFormValid(strTemp.substring(iLen-1)))
		    		{
		    			s.delete(iLen-1, iLen);
		    		}
    	        }
    	    });

    	    // The text is taken as entered, with no trim, and replaces sickbyul; cancel leaves the
    	    // current value.
    	    alert.setPositiveButton("확인", new DialogInterface.OnClickListener()
    	    {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String value = input.getText().toString();
					sickbyul = value;
				}

    		});
    	    alert.setNegativeButton("취소",new DialogInterface.OnClickListener() 
    	    {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					
				}
    		});
    	    alert.show();
    }
      
      /**
       * True when every character of text is a digit, an ASCII letter or falls in the listed
       * Unicode ranges; an empty string matches.
       */
      public boolean checkFormValid(String text) 
      {
    	    return Pattern.matches("^[0-9a-zA-Z\u3131-\u314e\uac00-\ud7a3-_]*$", text);
      } 
      
      public void gotoMain(View v)
      {
    	  finish();
      }
	
	    /**
	     * Battery readings of 1 or less are ignored, so the icon stays as it was.
	     */
	    @Override
	    public void battLife(final int battlife)
		{
		//배터리잔량을 받기위해 사용하는 곳으로 수신즉시 효율적으로 처리하여 주십시요.
	    	if(battlife > 1)
	    	{
	    		handler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						ImageView battimg = (ImageView)findViewById(R.id.batt_img);
						battimg.setVisibility(View.VISIBLE);
		    			// Integer division picks the icon: 65 gives 3 (bat_img_03) and 100 gives
		    			// 5, while 30 gives 1 and 120 gives 6, both of which fall to bat_img_01.
		    			int battlevel = battlife / 20;
		    			switch(battlevel)
						{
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
							default : battimg.setBackgroundResource(R.drawable.bat_img_01);
								
						}
					}
				});
	    	}  
		}
}
