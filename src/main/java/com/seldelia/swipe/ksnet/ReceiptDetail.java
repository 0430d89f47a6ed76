/*
 * Shows the details of one stored sale, passed in through Intent extras, and offers follow-up
 * actions on it. onCreate copies the extras into fields and formats the date and amounts. It then
 * uses the transaction code signGubn, with authCode and cancelSeqnNmbr, to choose which card rows
 * show, which type label appears and which action buttons keep or lose their images. The
 * View-taking methods read those same fields: cashIssue, backPay and sendMms start other screens
 * with the sale's sequence number, and rePrint prints it or first requests a printer connection.
 * backPay on a cash sale without approval writes a cancel record itself before opening the result
 * screen.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.Printer;
import kr.co.linkapp.apppay.common.RefundOrderCreater;
import kr.co.linkapp.apppay.common.printer.PrinterConnection;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.string.DataFormat;

public class ReceiptDetail extends AppPayActivity {
	/**
	 * Sequence number of the displayed sale, passed on by every action; backPay's in-screen cancel
	 * uses it to load the original Salepayment while the new record gets its own number.
	 */
	private String seqnNmbr;
	private String vannSeqn;
	private String authCode;
	private String cardTidn;
	private String signDateTime;
	/**
	 * Keeps the raw extra; onCreate's formatted local of the same name shadows it, so CardBack
	 * receives this unformatted value.
	 */
	private String signDate;
	private String cancelSeqnNmbr;
	private String cardMnth;
	private String signGubn;

	private String mechPric;
	private String mechVatn;
	/**
	 * Defaults to 0 when the extra is absent.
	 */
	private double signGaek;
	private String compName;
	/**
	 * supplyAmount and taxAmount are copied from the price and VAT extras and must parse as
	 * numbers in onCreate.
	 */
	private String supplyAmount;
	private String taxAmount;
	private String message1;
	
	private String sickbyul;
	
	private SharedPreferences mUserSettings;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.receipt_detail);
		
		mUserSettings = getSharedPreferences("AppPayUserPrefs", MODE_PRIVATE);		
				
		TextView textView1 = (TextView)findViewById(R.id.textView1);
		TextView textView2 = (TextView)findViewById(R.id.textView2);
		TextView textView3 = (TextView)findViewById(R.id.textView3);
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		TextView sup = (TextView)findViewById(R.id.sup);
		TextView tax = (TextView)findViewById(R.id.tax);
		
		// getStringExtra returns null for an omitted extra; depending on signGubn, fields such as
		// signDateTime, signGubn, authCode, cancelSeqnNmbr, cardMnth, mechPric and mechVatn are
		// dereferenced below and would then throw NullPointerException.
		seqnNmbr = getIntent().getStringExtra("seqnNmbr");
		signDateTime = getIntent().getStringExtra("signDateTime");
		signDate = getIntent().getStringExtra("signDate");
		signGaek = getIntent().getDoubleExtra("signGaek", 0);
		signGubn = getIntent().getStringExtra("signGubn");
		authCode = getIntent().getStringExtra("authCode");
		cancelSeqnNmbr = getIntent().getStringExtra("cancelSeqnNmbr");
		cardTidn = getIntent().getStringExtra("cardTidn");
		vannSeqn = getIntent().getStringExtra("vannSeqn");
		cardMnth = getIntent().getStringExtra("cardMnth");
		mechPric = getIntent().getStringExtra("mechPric");
		mechVatn = getIntent().getStringExtra("mechVatn");		
		compName = getIntent().getStringExtra("compName");
		supplyAmount = mechPric;
		taxAmount = mechVatn;

		
		// Fixed-position slicing: characters 0-1, 3-4 and 6-7 form a two-digit-year date joined by
		// dots, and two further slices form the time, so signDateTime needs at least 15 characters
		// or substring throws.
		String signDate = signDateTime.substring(0,2)+"."+signDateTime.substring(3, 5)+"."+signDateTime.substring(6, 8);
		String signTime = signDateTime.substring(9,12)+":"+signDateTime.substring(13, 15);
		
		ImageButton imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
		ImageButton imageButton2 = (ImageButton)findViewById(R.id.imageButton2);
		ImageButton imageButton3 = (ImageButton)findViewById(R.id.imageButton3);
		ImageButton imageButton4 = (ImageButton)findViewById(R.id.imageButton4);
		
		textView1.setText(seqnNmbr);
		textView2.setText(signDate+" "+signTime);
		textView3.setText(DataFormat.format(signGaek, "###,###,###"));
		
		// Double.parseDouble rejects grouped text, so a value like "1,000" throws
		// NumberFormatException and the screen fails to open.
		sup.setText(DataFormat.format(Double.parseDouble(supplyAmount), "###,###,###"));
		tax.setText(DataFormat.format(Double.parseDouble(taxAmount), "###,###,###"));
		
		// Row visibility: JA and JC fill all four card rows; JG and JJ keep only the approval row
		// when authCode is non-empty; every other case hides all four rows.
		if(signGubn.equals("JA") || signGubn.equals("JC")) {
			
			TextView tv승인번호 = (TextView)findViewById(R.id.tv승인번호);
			TextView tv카드번호 = (TextView)findViewById(R.id.tv카드번호);
			TextView tv카드사명 = (TextView)findViewById(R.id.tv카드사명);
			TextView tv할부개월 = (TextView)findViewById(R.id.tv할부개월);
			
			tv승인번호.setText(authCode);
			tv카드번호.setText(cardTidn);
			tv카드사명.setText(compName);
			// "0" shows the lump-sum label, any other value such as "3" shows "3개월".
			tv할부개월.setText((cardMnth.equals("0")?"일시불":cardMnth+"개월"));
		
		} else if(signGubn.equals("JG") || signGubn.equals("JJ")) {
			if(!authCode.equals("")) {
				
				View v카드번호 = findViewById(R.id.ll카드번호);
				View v카드사명 = findViewById(R.id.ll카드사명);
				View v할부개월 = findViewById(R.id.ll할부개월);
				v카드번호.setVisibility(View.GONE);
				v카드사명.setVisibility(View.GONE);
				v할부개월.setVisibility(View.GONE);
				
				TextView tv승인번호 = (TextView)findViewById(R.id.tv승인번호);
				tv승인번호.setText(authCode);
				
				
			} else {
				View v승인번호 = findViewById(R.id.ll승인번호);
				View v카드번호 = findViewById(R.id.ll카드번호);
				View v카드사명 = findViewById(R.id.ll카드사명);
				View v할부개월 = findViewById(R.id.ll할부개월);
				v승인번호.setVisibility(View.GONE);
				v카드번호.setVisibility(View.GONE);
				v카드사명.setVisibility(View.GONE);
				v할부개월.setVisibility(View.GONE);
			}
		} else {
			View v승인번호 = findViewById(R.id.ll승인번호);
			View v카드번호 = findViewById(R.id.ll카드번호);
			View v카드사명 = findViewById(R.id.ll카드사명);
			View v할부개월 = findViewById(R.id.ll할부개월);
			v승인번호.setVisibility(View.GONE);
			v카드번호.setVisibility(View.GONE);
			v카드사명.setVisibility(View.GONE);
			v할부개월.setVisibility(View.GONE);
		}
		
		// Type label and buttons: where the sale is already canceled (cancelSeqnNmbr non-empty) or
		// is itself a cancel (JC, or JJ), buttons 3 and 4 are hidden and 1 and 2 get the "_2"
		// images; an uncanceled card sale or approved cash sale keeps button 4 with the change
		// images.
		if(signGubn.equals("JA")) {
			textView4.setText("카드");
			if(cancelSeqnNmbr.equals("")) {
				imageButton4.setBackgroundResource(R.drawable.change_ban_selecter);
				imageButton1.setBackgroundResource(R.drawable.change_yung_selecter);
				imageButton2.setBackgroundResource(R.drawable.change_mms_selecter);
				imageButton3.setVisibility(View.GONE);
			} else {
				imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
				imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
				imageButton3.setVisibility(View.GONE);
				imageButton4.setVisibility(View.GONE);
			}
		} else if(signGubn.equals("JG")) {
			if(authCode.equals("")) {
				textView4.setText("현금");
				if(!cancelSeqnNmbr.equals("")) {
					imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
					imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
					imageButton3.setVisibility(View.GONE);
					imageButton4.setVisibility(View.GONE);
				}
			} else {
				// Only "00" and "01" set a label, so any other cardMnth leaves textView4 with its
				// layout text; note the card branch tests "0" instead.
				if(cardMnth.equals("00")) {
					textView4.setText("현금(소득공제)");
				} else if(cardMnth.equals("01")) {
					textView4.setText("현금(지출증빙)");
				}
				if(cancelSeqnNmbr.equals("")) {
					imageButton4.setBackgroundResource(R.drawable.change_ban_selecter);
					imageButton1.setBackgroundResource(R.drawable.change_yung_selecter);
					imageButton2.setBackgroundResource(R.drawable.change_mms_selecter);
					imageButton3.setVisibility(View.GONE);
				} else {
					imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
					imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
					imageButton3.setVisibility(View.GONE);
					imageButton4.setVisibility(View.GONE);
				}
			}
		} else if(signGubn.equals("JJ")) {
			if(authCode.equals("")) {
				textView4.setText("현금취소");
				imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
				imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
				imageButton3.setVisibility(View.GONE);
				imageButton4.setVisibility(View.GONE);
			} else {
				imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
				imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
				if(cardMnth.equals("00")) {
					textView4.setText("현금취소(소득공제)");
				} else if(cardMnth.equals("01")) {
					textView4.setText("현금취소(지출증빙)");
				}
				imageButton3.setVisibility(View.GONE);
				imageButton4.setVisibility(View.GONE);
			}
		} else if(signGubn.equals("JC")) {
			textView4.setText("카드취소");
			imageButton1.setBackgroundResource(R.drawable.btn_yung_2_selecter);
			imageButton2.setBackgroundResource(R.drawable.btn_mms_2_selecter);
			imageButton3.setVisibility(View.GONE);
			imageButton4.setVisibility(View.GONE);
		}
	
	}		
	
	public void cashIssue(View v) {
		
		// Hands ReCashPay the amount and both sequence numbers of this sale.
		Intent intent = new Intent(this, ReCashPay.class);					
        intent.putExtra("payAmount", signGaek);
        intent.putExtra("seqnNmbr", seqnNmbr);
        intent.putExtra("vannSeqn", vannSeqn);
        startActivity(intent);
		
	}
	
	public void backPay(View v) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this); 		
		 
        // Each card path ends in CardBack or a notice followed by return, so the final ab.show()
        // is not reached for JA.
        if(signGubn.equals("JA")) {
			
			String 사업자번호 = getSharedPreferences("AppPayUserPrefs", MODE_PRIVATE).getString("FranchiseNum", "");
			
			// 특정 사업자는 결제 후 24시간 이내에만 반품 가능
			if(사업자번호.equals("1018645338") || 사업자번호.equals("1198632265")) {
				// These slices read the String field, because the local Date of the same name is
				// declared only below.
				String day = signDateTime.substring(0,2)+"."+signDateTime.substring(3, 5)+"."+signDateTime.substring(6, 8);
				String signTime = signDateTime.substring(9,12)+":"+signDateTime.substring(13, 15);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				Date signDateTime = null;
				try {
					// The "20" prefix widens the two-digit year for the yyyy pattern; adding 24
					// hours gives the deadline, so a sale at 10:30 stays returnable until 10:30
					// the next day.
					signDateTime = sdf.parse("20"+day+" "+signTime);
					Calendar cal = Calendar.getInstance();
					cal.setTime(signDateTime);
					cal.add(Calendar.HOUR_OF_DAY, 24);
					signDateTime = cal.getTime();
				} catch(Exception e) {
					
				}
				
				Date currentDate = new Date();
				
				// A parse failure leaves the Date null and is treated like an expired window, so
				// the return is refused with the notice instead of being allowed.
				if(signDateTime == null || signDateTime.before(currentDate)) {
					ab.setTitle("안내");
			        ab.setMessage("반품을 원하시면 가나다상사 본사로 문의하세요.\n\n02-555-0100");        
			        ab.setPositiveButton("확인", null); 
					ab.show();
					return;					
				} else {
					Intent intent = new Intent(this, CardBack.class);
			        intent.putExtra("signGaek", signGaek);
			        intent.putExtra("signDate", signDate);
			        intent.putExtra("authCode", authCode);
			        intent.putExtra("seqnNmbr", seqnNmbr);
					intent.putExtra("cardMnth", cardMnth);
			        startActivity(intent);
				}
			} else {
				Intent intent = new Intent(this, CardBack.class);
		        intent.putExtra("signGaek", signGaek);
		        intent.putExtra("signDate", signDate);
		        intent.putExtra("authCode", authCode);
		        intent.putExtra("seqnNmbr", seqnNmbr);
				intent.putExtra("cardMnth", cardMnth);
		        startActivity(intent);
			}
			return;
		} else if(signGubn.equals("JG")) {
			// A cash sale with authCode is handed to CashBack; without one, this screen cancels it
			// itself after the yes/no confirmation.
			if(!authCode.equals("")) {	
				Intent intent = new Intent(this, CashBack.class);					
		        intent.putExtra("seqnNmbr", seqnNmbr);
		        startActivity(intent);
		        return;
			} else {
				ab.setTitle("현금결제취소");
		        ab.setMessage("현금결제정보를 취소하시겠습니까?");        
		        ab.setNegativeButton("아니오", null);
		        ab.setPositiveButton("예", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// New sequence number for the cancel record; this local shadows the field,
						// which is why the original sale is reached through
						// ReceiptDetail.this.seqnNmbr.
						String seqnNmbr = AppPay.getInstance(ReceiptDetail.this).createSeqnNmbr();
						String vannSeqn = "00" + seqnNmbr;

						SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
						String tempDate = sdf.format(new Date());
						// tempDate is always 12 characters from yyMMddHHmmss, so the first six are
						// yyMMdd and the last six HHmmss.
						String vanAuthDate = tempDate.substring(0, 6);
						String vanAuthTime = tempDate.substring(6, 12); 
					
						ContentValues values = new ContentValues();
						values.put("vannSeqn", vannSeqn);
						values.put("seqnNmbr", seqnNmbr);
						values.put("signGubn", "JJ"); // 거래구분 [JA,JC : 신용 / JG,JJ : 현금]
						values.put("signDate", vanAuthDate); // 결제일
						values.put("signTime", vanAuthTime); // 결제시간
						// The card fields are stored empty because a cash cancel has no card.
						values.put("cardNmbr", "");
						values.put("cardTidn", ""); // 카드번호
						values.put("cardMnth", "");	// 할부기간
						values.put("cardAuth", ""); 

						try {
							RefundOrderCreater order = new RefundOrderCreater(ReceiptDetail.this);
							order.setSalepayment(new Salepayment(ReceiptDetail.this, ReceiptDetail.this.seqnNmbr));
							// On AppPayException the alert is posted through the inherited handler
							// and the method returns before CashCancel opens or finish runs, so
							// this screen stays.
							order.createOrder(values);
						} catch (AppPayException e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder ab = new AlertDialog.Builder(ReceiptDetail.this);
									ab.setTitle("자료저장실패!");
									ab.setMessage("앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
						            ab.setPositiveButton("확인", null);
									ab.show();
								}});
							return;
						}
						
						
						Intent intent = new Intent(ReceiptDetail.this, CashCancel.class);
					    // String concatenation of the double, so 15000.0 is sent as "-15000.0";
					    // seqnNmbr here is the new cancel number.
					    intent.putExtra("payAmount", "-"+signGaek);
					    intent.putExtra("phoneNumber", "");
					    intent.putExtra("authNum", "");
					    intent.putExtra("seqnNmbr", seqnNmbr);
					    intent.putExtra("notice2", "");
					    intent.putExtra("message1", "정상취소되었습니다.");
					    startActivity(intent);
					    // Closes this screen, whose labels and buttons still show the pre-cancel
					    // state.
					    finish();
					    
					}
		        	
		        });
		        
			}
		}
        // For JG without authCode this shows the confirmation built above.
        ab.show();
	}
	
	public void rePrint(View v) {
		// Without a connected printer, connectDevice(1) is called and nothing is printed in this
		// call.
		if(new PrinterConnection(this).isConnected()) {
			new Printer(this).print(seqnNmbr);   
		} else{
			connectDevice(1);
		}
		
	}
	
	@Override
	public void printable() {
		new Printer(this).print(seqnNmbr);   
	}
	
	public void sendMms(View v) {
		
		// Only the sequence number is passed to Invoice.
		Intent intent = new Intent(this, Invoice.class);
	    intent.putExtra("seqnNmbr", seqnNmbr);
	    startActivity(intent);	
		
	}
	
}
