/*
 * Checks receipt output after a card sale. The lines the printer driver logs under the tag
 * BixolonDriver are read back as the printed receipt. Sending by MMS must open Invoice for the
 * same sale.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.linkapp.common.driver.bixolon.BixolonDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardReceiptTest extends AppTest {
	static List<String> printed() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BixolonDriver")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void rePrintConnectsThenPrintsTheSignedReceiptAndMmsOpensInvoice() throws Exception {
		register();
		CardOK card = start(CardOK.class, cardPaid("12000"));
		String seqnNmbr = card.getIntent().getStringExtra("seqnNmbr");
		card.rePrint(null);
		// Right after rePrint the driver is still connecting and nothing has printed; printing
		// follows once the connection is up.
		assertTrue(BixolonDriver.getInstance(card).isConnecting());
		assertTrue(printed().isEmpty());
		waitFor(() -> !printed().isEmpty());

		List<String> lines = printed();
		assertEquals(Arrays.asList("[신용승인]", "사업자번호: 1018645338", "대표자: 김하나", "전화: 02-555-0100",
				"주소: 서울시 중구 세종대로 1", "단말기: DPT0000001", "거래번호: " + seqnNmbr), lines.subList(0, 7));
		// The receipt ends with the amounts and the signature bitmap, whose 450x288 size is
		// SignView's.
		assertEquals(Arrays.asList("공급가액: 10,909", "부가세: 1,091", "합계: 12,000", "[image 450x288]"),
				lines.subList(lines.size() - 4, lines.size()));

		card.sendMms(null);
		Intent mms = shadowOf(card).getNextStartedActivity();
		assertEquals(Invoice.class.getName(), mms.getComponent().getClassName());
		assertEquals(seqnNmbr, mms.getStringExtra("seqnNmbr"));
	}
}
