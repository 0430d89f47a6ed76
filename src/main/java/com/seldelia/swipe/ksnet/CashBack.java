/*
 * Lets the user cancel the cash receipt of a stored cash sale after a confirmation. onCreate shows
 * the original's amount and cardTidn, cancelCheck asks first, and processCancel starts a spinner
 * and a worker thread. processCancelDetail sends reqCashCancel to KSNetVan and shows a null result
 * or an "X" refusal in dialogs posted through handler. On "O" it writes the JJ row through
 * RefundOrderCreater and opens CashCancel. The worker shares only seqnNmbr, read once in onCreate,
 * and message1, which it writes for the refusal dialog.
 */
package com.seldelia.swipe.ksnet;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.RefundOrderCreater;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.apppay.exception.AppPayException;
import kr.co.linkapp.common.string.DataFormat;
import kr.co.linkapp.common.van.ksnet.KSNetVan;

/**
 * Cancels a cash sale that has a cash receipt: the receipt is cancelled at the VAN, then a JJ
 * cancel row with the new approval number is stored and CashCancel shows it.
 */
public class CashBack extends AppPayActivity {
	/** The original sale. */
	private String seqnNmbr;
	/** Refusal message kept in a field so the dialog posted to the handler can read it. */
	private String message1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashback);

		// The sale to cancel. processCancelDetail reloads it by this number on the worker thread.
		seqnNmbr = getIntent().getStringExtra("seqnNmbr");

		Salepayment salepayment = new Salepayment(this, seqnNmbr);
		TextView amount = (TextView) findViewById(R.id.textView1);
		TextView phoneNumber = (TextView) findViewById(R.id.textView2);
		amount.setText(DataFormat.format(salepayment.getTotalAmount().doubleValue(), "###,###,###"));
		// For a cash sale, cardTidn holds the receipt's ID number, which is why it fills the phone
		// number field.
		phoneNumber.setText(salepayment.getString("cardTidn"));
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void printable() {
	}

	public void cancelCheck(View v) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("현금영수증취소");
		ab.setMessage("현금영수증을 취소하시겠습니까?");
		// The null listener makes No just close the dialog, so only Yes starts the cancel.
		ab.setNegativeButton("아니오", null);
		ab.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				processCancel();
			}
		});
		ab.show();
	}

	/**
	 * The cancel request runs off the UI thread. Every dialog it shows is therefore posted
	 * through handler.
	 */
	public void processCancel() {
		// Shown on the UI thread before the worker starts. The worker closes it through
		// stopLoadingDialog, which switches to the UI thread itself.
		startLoadingDialog("처리중...");
		// The VAN request blocks, so it runs on a plain thread. From here on, views and dialogs
		// are touched only through handler.
		new Thread() {
			public void run() {
				processCancelDetail();
			}
		}.start();
	}

	public void processCancelDetail() {
		// The cancel record gets a fresh sequence number, and its VAN sequence is that number
		// with "00" in front. The field seqnNmbr stays the original sale.
		String cancelSeqnNmbr = AppPay.getInstance(this).createSeqnNmbr();
		String vannSeqn = "00" + cancelSeqnNmbr;

		Salepayment original = new Salepayment(this, seqnNmbr);
		String cardTidn = original.getString("cardTidn");
		String cardMnth = original.getString("cardMnth");

		// Blocking call that names the sale to cancel by the original's cardAuth and signDate. A
		// null result is reported with KSNetVan's getErrorMessage.
		Hashtable<String, String> m_hash = KSNetVan.getInstance().reqCashCancel(vannSeqn,
				AppPay.getInstance(this).getDptId(), cardTidn, cardMnth, original,
				original.getString("cardAuth"), original.getString("signDate"),
				original.getSickbyul());

		// Closed before any outcome is handled, so no dialog below opens on top of the spinner.
		stopLoadingDialog();

		if (m_hash == null) {
			handler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(CashBack.this);
					ab.setTitle("승인실패!");
					ab.setMessage(KSNetVan.getInstance().getErrorMessage());
					ab.setPositiveButton("확인", null);
					ab.show();
				}
			});
			return;
		}

		// 리턴된 값을 확인하여 처리(승인완료 O or 승인거절 X)
		String status = m_hash.get("Status");

		// For a refusal the text goes through the field because the posted Runnable runs later on
		// the UI thread. A status other than "X" or "O" shows nothing and leaves this screen open.
		if (status.equals("X")) {
			message1 = m_hash.get("Message1").trim();
			handler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder ab = new AlertDialog.Builder(CashBack.this);
					ab.setTitle("승인거절!");
					ab.setMessage(message1);
					ab.setPositiveButton("확인", null);
					ab.show();
				}
			});
		} else if (status.equals("O")) {
			String vanAuthNum = m_hash.get("AuthNum").trim();
			String vanMessage1 = m_hash.get("Message1").trim();
			String notice2 = m_hash.get("Notice2").trim();

			// Authdate is yyMMddHHmmss: the first 6 characters are the date, the next 6 the time.
			String tempDate = m_hash.get("Authdate");
			String vanAuthDate = tempDate.substring(0, 6);
			String vanAuthTime = tempDate.substring(6, 12);

			// A JJ row with a non-empty cardAuth is listed as "현금 (현금영수증)(취소)".
			ContentValues values = new ContentValues();
			// vannSeqn and seqnNmbr are the new numbers made above, not the original's. The cancel
			// is therefore its own row, found later by cancelSeqnNmbr.
			values.put("vannSeqn", vannSeqn);
			values.put("seqnNmbr", cancelSeqnNmbr);
			values.put("signGubn", "JJ"); // 거래구분 [JA,JC : 신용 / JG,JJ : 현금]
			values.put("signDate", vanAuthDate);
			values.put("signTime", vanAuthTime);
			// A cash cancel has no card number. cardTidn and cardMnth are copied from the original
			// so the cancel carries the same ID number and deduction type.
			values.put("cardNmbr", "");
			values.put("cardTidn", cardTidn); // 식별번호
			values.put("cardMnth", cardMnth); // 소득공제 00 / 지출증빙 01
			values.put("cardAuth", vanAuthNum); // 취소 승인번호
			values.put("notice2", notice2);

			try {
				// RefundOrderCreater takes the amounts from original and negates them, and it
				// marks original as cancelled. values supplies only the VAN fields.
				RefundOrderCreater order = new RefundOrderCreater(this);
				order.setSalepayment(original);
				order.createOrder(values);
			} catch (AppPayException e) {
				// The VAN cancel has gone through; only the local record failed. This screen stays.
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder ab = new AlertDialog.Builder(CashBack.this);
						ab.setTitle("자료저장실패!");
						ab.setMessage("Van사와의 처리는 성공했으나 앱내 데이터 저장에 실패하였습니다.\n문의바랍니다.");
						ab.setPositiveButton("확인", null);
						ab.show();
					}
				});
				return;
			}

			// CashCancel loads its amounts by the cancel's seqnNmbr, so it shows the negative
			// stored amounts. The other fields come from the VAN reply.
			Intent intent = new Intent(this, CashCancel.class);
			intent.putExtra("phoneNumber", cardTidn);
			intent.putExtra("authNum", vanAuthNum);
			intent.putExtra("notice2", notice2);
			intent.putExtra("message1", vanMessage1);
			intent.putExtra("seqnNmbr", cancelSeqnNmbr);
			startActivity(intent);
			// Closing this screen means the cancel can't be sent a second time from it.
			finish();
		}
	}
}
