/*
 * Checks that choices made on the Settings screen reach CardPay. With VAT excluded, CardPay adds
 * VAT to the total and shows its extra VAT view, and the choice stays checked when Settings
 * reopens. Choosing the Bixolon reader enables the card button and hides the no-device view.
 */
package com.seldelia.swipe.ksnet;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
	@Test
	public void vatExcludedMakesCardPayAddVatAndIsShownAgain() {
		start(Settings.class, null).findViewById(R.id.vatExcluded).performClick();
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText("10000");
		// 10,000 plus 10% VAT gives 11,000.
		assertEquals("11,000", text(pay, R.id.결제총액));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.부가세별도추가화면).getVisibility());
		RadioGroup vat = start(Settings.class, null).findViewById(R.id.vatGroup);
		assertEquals(R.id.vatExcluded, vat.getCheckedRadioButtonId());
	}

	@Test
	public void bixolonReaderGivesCardPayItsCardButton() {
		start(Settings.class, null).findViewById(R.id.readerBixolon).performClick();
		CardPay pay = start(CardPay.class, null);
		assertTrue(pay.findViewById(R.id.button1).isEnabled());
		assertEquals(View.GONE, pay.findViewById(R.id.스와이프장비없음뷰).getVisibility());
	}
}
