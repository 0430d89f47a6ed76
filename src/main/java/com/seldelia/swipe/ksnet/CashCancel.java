/*
 * Reuses CashOK's receipt screen for cancels. Only the title differs, and it is set after
 * super.onCreate so it replaces CashOK's title.
 */
package com.seldelia.swipe.ksnet;

import android.os.Bundle;

/**
 * Receipt screen for a cancelled cash sale (plain cash cancel from ReceiptDetail, cash receipt
 * cancel from CashBack). Everything but the title is CashOK's.
 */
public class CashCancel extends CashOK {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("현금결제취소");
	}
}
