/*
 * Shows a cancelled card transaction: the card details come from intent extras, and the supply,
 * tax and total amounts are loaded from the stored Salepayment record keyed by the transaction
 * sequence number. From this screen the receipt can be reprinted, with a printer connection
 * requested first if none exists. It can also open Invoice for the same transaction. The back key
 * returns to Main. The shared signature image is cleared when the screen is destroyed.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.linkapp.apppay.common.AppPay;
import kr.co.linkapp.apppay.common.AppPayActivity;
import kr.co.linkapp.apppay.common.Printer;
import kr.co.linkapp.apppay.common.printer.PrinterConnection;
import kr.co.linkapp.apppay.common.table.Salepayment;
import kr.co.linkapp.common.string.DataFormat;

public class CardCancel extends AppPayActivity {
    private String cardnum;
    private String validperiod;
    private String cardcomp;
    private String paymonth;
    private String authnum;
    /**
     * Key that ties this screen to the stored sale; it is used for the amount lookup, for printing
     * and for the Invoice extra.
     */
    private String seqnNmbr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardcancel);
        TextView amount = (TextView) findViewById(R.id.textView1);
        TextView cardnum_view = (TextView) findViewById(R.id.textView2);
        TextView cardcomp_view = (TextView) findViewById(R.id.textView3);
        TextView valid_view = (TextView) findViewById(R.id.textView4);
        TextView paymonth_view = (TextView) findViewById(R.id.textView5);
        TextView authnum_view = (TextView) findViewById(R.id.textView6);
        TextView sup = (TextView) findViewById(R.id.sup);
        TextView tax = (TextView) findViewById(R.id.tax);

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
        paymonth_view.setText(paymonth);
        /* 인증번호 */
        authnum = getIntent().getStringExtra("authNum");
        authnum_view.setText(authnum);
        /* 거래고유번호 */
        seqnNmbr = getIntent().getStringExtra("seqnNmbr");
        
        // The amounts come from the stored record, not from the intent. The pattern allows up to
        // three decimal places, unlike the whole-number pattern used on the approval screen.
        Salepayment salepayment = new Salepayment(this, seqnNmbr);
        sup.setText(DataFormat.format(salepayment.getSupplyAmount().doubleValue(), "###,###,###.###"));
        tax.setText(DataFormat.format(salepayment.getTaxAmount().doubleValue(), "###,###,###.###"));
        amount.setText(DataFormat.format(salepayment.getTotalAmount().doubleValue(), "###,###,###.###"));
        
        LinearLayout payment_layout4 = (LinearLayout) findViewById(R.id.layout4);
        LinearLayout payment_layout5 = (LinearLayout) findViewById(R.id.layout5);

        // layout4 and layout5 from the shared layout are hidden on this screen.
        payment_layout4.setVisibility(View.GONE);
        payment_layout5.setVisibility(View.GONE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // CLEAR_TOP with SINGLE_TOP brings an existing Main forward and finishes the
            // activities above it, including this one, instead of stacking a new Main.
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return false;
        }
        // Keys other than back return true and are consumed here.
        return true;
    }

    public void rePrint(View view) {
        printReceit();
    }

    public void printReceit() {
        PrinterConnection connection = new PrinterConnection(this);

        // With a live printer connection the receipt prints at once; otherwise connectDevice(1) is
        // called and nothing is printed from this call.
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
            // The signature image is shared between screens through the AppPay parameter map under
            // the key "사인이미지".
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
        // Clears the shared signature image when this screen is destroyed.
        AppPay.getInstance(this).removeParameter("사인이미지");
    }

    public void sendMms(View view) {
        // Invoice receives only the sequence number and looks up the rest itself.
        Intent intent = new Intent(this, Invoice.class);
        intent.putExtra("seqnNmbr", seqnNmbr);
        startActivity(intent);
    }

}
