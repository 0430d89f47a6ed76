/*
 * Checks the launcher screen's two paths. Without registration, Main opens Auth and finishes.
 * After register(), it stays open and shows a menu of seven buttons, each of which opens one
 * screen. The buttons are gathered depth-first, so the expected screen list must follow their
 * order in the layout.
 */
package com.seldelia.swipe.ksnet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {
	@Test
	public void firstStartOpensAuthAndCloses() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(Auth.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void registeredStartShowsMenuWhoseButtonsOpenTheirScreens() throws Exception {
		register();
		Main main = start(Main.class, null);
		assertFalse(main.isFinishing());
		List<Button> buttons = new ArrayList<>();
		buttons(main.findViewById(android.R.id.content), buttons);
		Class<?>[] screens = {CardPay.class, CashPay.class, ReceiptQuery.class, ReceiptQuery.class,
				SalesQuery.class, SickbyulDeviceInfo.class, Settings.class};
		assertEquals(screens.length, buttons.size());
		for (int i = 0; i < screens.length; i++) {
			buttons.get(i).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the third button sets isRecent true. The fourth opens the same ReceiptQuery
			// screen without it, so the flag is what tells the two apart.
			assertEquals(i == 2, started.getBooleanExtra("isRecent", false));
		}
	}

	/**
	 * Adds every Button under view, depth-first in child order. A Button's own children are not
	 * searched, and a plain View adds nothing.
	 */
	private static void buttons(View view, List<Button> found) {
		if (view instanceof Button) {
			found.add((Button) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
