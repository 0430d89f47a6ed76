/*
 * Shows an approved card payment. The supply, tax and total amounts are computed from the
 * requested amount by SimpleTaxCalculator, and the card details and sequence number are read from
 * intent extras. The install-month value of "0" is shown as a lump-sum label. From this screen the
 * receipt can be reprinted, with a printer connection requested if needed, or Invoice can be
 * opened. The back key returns to Main. The shared signature image is cleared on destroy.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.Printer;
import kr.co.linkapp.apppay.common.SimpleTaxCalculator;
import kr.co.linkapp.apppay.common.printer.PrinterConnection;
import kr.co.linkapp.common.string.DataFormat;

public class CardOK extends AppPayActivity {
    private String cardnum;
    private String validperiod;
    private String cardcomp;
    private String paymonth;
    private String authnum;
    private String seqnNmbr;

    /**
     * Must be a numeric string, because Double.parseDouble throws on text that is not a number and
     * on a missing extra, which would abort onCreate.
     */
    private String amount;// 결제 거래 요청금액

    private double unitPrice;

    private String supplyAmount;
    private String taxAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardok);
        TextView amount_view = (TextView) findViewById(R.id.textView1);
        TextView cardnum_view = (TextView) findViewById(R.id.textView2);
        TextView cardcomp_view = (TextView) findViewById(R.id.textView3);
        TextView valid_view = (TextView) findViewById(R.id.textView4);
        TextView paymonth_view = (TextView) findViewById(R.id.textView5);
        TextView authnum_view = (TextView) findViewById(R.id.textView6);
        TextView sup = (TextView) findViewById(R.id.sup);
        TextView tax = (TextView) findViewById(R.id.tax);

        /* 지불금액 */
        amount = getIntent().getStringExtra("payAmount");
        unitPrice = Double.parseDouble(amount);
        // The calculator splits the requested amount into supply and tax parts. Each part is
        // turned into a string and parsed back to a double for formatting with the whole-number
        // pattern, for example 11000 becomes "11,000".
        SimpleTaxCalculator tx = new SimpleTaxCalculator(this, unitPrice);
        supplyAmount = tx.getSupplyAmount().toString();
        sup.setText(DataFormat.format(Double.parseDouble(supplyAmount), "###,###,###"));
        taxAmount = tx.getTaxAmount().toString();
        tax.setText(DataFormat.format(Double.parseDouble(taxAmount), "###,###,###"));
        amount_view.setText(DataFormat.format(tx.getTotalAmount().doubleValue(), "###,###,###"));

        /* 카드번호 */
        cardnum = getIntent().getStringExtra("cardNumber");
        cardnum_view.setText(cardnum);
        /* 발급사 */
        cardcomp = getIntent().getStringExtra("cardComp");
        cardcomp_view.setText(cardcomp);
        /* 유효기간 */
        validperiod = getIntent().getStringExtra("valid");
        valid_view.setText(validperiod);
        /* 할부 */
        paymonth = getIntent().getStringExtra("payMonth");
        // A value of "0" shows the lump-sum label; any other value gets a month suffix, so "3"
        // becomes "3개월". The extra must be present, since equals is called on it.
        if (paymonth.equals("0")) {
            paymonth_view.setText("일시불");
        } else {
            paymonth_view.setText(paymonth + "개월");
        }
        /* 인증번호 */
        authnum = getIntent().getStringExtra("authNum");
        authnum_view.setText(authnum);
        /* 거래고유번호 */
        seqnNmbr = getIntent().getStringExtra("seqnNmbr");
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returns to an existing Main with CLEAR_TOP and SINGLE_TOP, finishing this screen and
            // any others above Main.
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return false;
        }
        // Every key other than back is consumed.
        return true;
    }

    public void rePrint(View view) {
        printReceit();
    }

    public void printReceit() {
        PrinterConnection connection = new PrinterConnection(this);
        // Prints immediately when the printer is connected; otherwise it only starts the
        // connection with connectDevice(1).
        if (connection.isConnected()) {
            printable();
        } else {
            connectDevice(1);
        }
    }

    @Override
    public void printable() {
        try {
            AppPay payment = AppPay.getInstance(this);
            // Reads the signature image placed in the shared AppPay parameter map under "사인이미지"
            // and passes it to the printer together with the sequence number.
            byte[] signImage = (byte[])payment.getParameter("사인이미지");
            Printer printer = new Printer(this);
            printer.setSignImage(signImage).print(seqnNmbr);
        } catch (Exception ex) {
            Toast.makeText(this, "영수증 출력에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the shared signature image once this screen is destroyed.
        AppPay.getInstance(this).removeParameter("사인이미지");
    }

    public void sendMms(View view) {
        // Only the sequence number is passed to Invoice.
        Intent intent = new Intent(this, Invoice.class);
        intent.putExtra("seqnNmbr", seqnNmbr);
        startActivity(intent);
    }

}
