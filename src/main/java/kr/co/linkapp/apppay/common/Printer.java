/*
 * getReceiptText loads the Salepayment for seqnNmbr and builds the text from it and from the
 * franchise fields in AppPayUserPrefs. print sends that text to BixolonDriver and then the
 * signature, so setSignImage has to come before print. Invoice sends the same text, so the printed
 * and messaged receipts match.
 */
package kr.co.linkapp.apppay.common;

import android.content.Context;
import android.content.SharedPreferences;

import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.common.driver.bixolon.BixolonDriver;
import kr.co.linkapp.common.string.DataFormat;

/**
 * Prints the receipt of a stored transaction on the Bixolon printer: the franchise that
 * registration saved, the transaction, and the signature image when one is set.
 */
public class Printer {
	private final Context context;
	/**
	 * A null value means no signature is printed.
	 */
	private byte[] signImage;

	public Printer(Context context) {
		this.context = context;
	}

	public Printer setSignImage(byte[] signImage) {
		this.signImage = signImage;
		return this;
	}

	public void print(String seqnNmbr) {
		BixolonDriver driver = BixolonDriver.getInstance(context);
		driver.printText(getReceiptText(seqnNmbr));
		if (signImage != null) {
			driver.printImage(signImage);
		}
	}

	/** The receipt as text, one line a field. */
	public String getReceiptText(String seqnNmbr) {
		SharedPreferences prefs = context.getSharedPreferences(AppPay.USER_PREFERENCES, Context.MODE_PRIVATE);
		Salepayment sale = new Salepayment(context, seqnNmbr);
		String signGubn = sale.getString("signGubn");
		// Only JA and JC are card rows. Every other kind prints an ID number instead of the card
		// and instalment lines.
		boolean card = signGubn.equals("JA") || signGubn.equals("JC");
		String kind;
		if (signGubn.equals("JA")) {
			kind = "신용승인";
		} else if (signGubn.equals("JC")) {
			kind = "신용취소";
		} else if (signGubn.equals("JG")) {
			// A cash sale with an approval number had a cash receipt; an empty cardAuth means
			// plain cash.
			kind = sale.getString("cardAuth").equals("") ? "현금" : "현금영수증";
		} else {
			// Every kind not matched above, JJ included, is labelled as a cash cancel.
			kind = "현금취소";
		}
		String date = sale.getString("signDate") + sale.getString("signTime");
		// Only a full 12 characters (date plus time) is reformatted: "123456" and "102030" become
		// "12.34.56 10:20:30". Anything shorter prints as stored.
		if (date.length() == 12) {
			date = date.substring(0, 2) + "." + date.substring(2, 4) + "." + date.substring(4, 6) + " "
					+ date.substring(6, 8) + ":" + date.substring(8, 10) + ":" + date.substring(10, 12);
		}
		String month = sale.getString("cardMnth");
		StringBuilder text = new StringBuilder();
		text.append("[").append(kind).append("]\n");
		text.append("사업자번호: ").append(prefs.getString("FranchiseNum", "")).append("\n");
		text.append("대표자: ").append(prefs.getString("Representative", "")).append("\n");
		text.append("전화: ").append(prefs.getString("FranchiseTel", "")).append("\n");
		text.append("주소: ").append(prefs.getString("FranchiseAddress", "")).append("\n");
		text.append("단말기: ").append(prefs.getString("Dpt_Id", "")).append("\n");
		text.append("거래번호: ").append(seqnNmbr).append("\n");
		text.append("거래일시: ").append(date).append("\n");
		if (card) {
			text.append("카드번호: ").append(sale.getString("cardTidn")).append("\n");
			// cardMnth "0" prints as 일시불; any other value, such as "3", prints as 3개월.
			text.append("할부: ").append(month.equals("0") ? "일시불" : month + "개월").append("\n");
		} else {
			text.append("식별번호: ").append(sale.getString("cardTidn")).append("\n");
		}
		text.append("승인번호: ").append(sale.getString("cardAuth")).append("\n");
		text.append("공급가액: ").append(DataFormat.format(sale.getSupplyAmount().doubleValue(), "###,###,###")).append("\n");
		text.append("부가세: ").append(DataFormat.format(sale.getTaxAmount().doubleValue(), "###,###,###")).append("\n");
		text.append("합계: ").append(DataFormat.format(sale.getTotalAmount().doubleValue(), "###,###,###"));
		return text.toString();
	}
}
