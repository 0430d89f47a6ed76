/*
 * Runs a full card payment with the card reader setting switched to "bixolon". The screen's card
 * button connects the reader, and the track arrives through readMsr.
 */
package com.seldelia.swipe.ksnet;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kr.co.linkapp.common.driver.bixolon.BixolonDriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CardReaderTest extends AppTest {
	@Test
	public void bixolonCardButtonConnectsReadsTheCardAndPays() throws Exception {
		register();
		// Written before CardPay starts, so the setting is in place when the screen is created.
		setting("TypeCardReader", "bixolon");
		CardPay pay = start(CardPay.class, null);
		((EditText) pay.findViewById(R.id.editText1)).setText("5000");
		pay.findViewById(R.id.button1).performClick();
		// Waits until the driver reports a connection and the card button has been disabled.
		waitFor(() -> BixolonDriver.getInstance(pay).isConnected() && !pay.findViewById(R.id.button1).isEnabled());
		assertEquals("카드를 읽어주십시오.", ShadowToast.getTextOfLatestToast());
		// readMsr stands in for the reader delivering the swiped track.
		pay.readMsr(TRACK);
		sign(pay.findViewById(R.id.signView));
		pay.cardCheck(null);
		answer("카드결제를 하시겠습니까?", DialogInterface.BUTTON_POSITIVE);

		Intent ok = waitForStart(pay);
		assertEquals(CardOK.class.getName(), ok.getComponent().getClassName());
		assertArrayEquals(new String[] {"JA", "5000", "411111******1111"},
				row("SELECT signGubn, signGaek, cardTidn FROM salepayment WHERE seqnNmbr = ?", ok.getStringExtra("seqnNmbr")));
	}
}
