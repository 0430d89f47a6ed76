/*
 * Covers terminal registration through Auth and password setup through PWSet, checking the stored
 * preferences and which screen opens next.
 */
package com.seldelia.swipe.ksnet;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthTest extends AppTest {
	private static String pref(String key) {
		// Reads the stored preference, null when it was never written.
		return context().getSharedPreferences("AppPayUserPrefs", Context.MODE_PRIVATE).getString(key, null);
	}

	private static PWSet passwords(Intent intent, String first, String second) {
		PWSet set = start(PWSet.class, intent);
		((EditText) set.findViewById(R.id.editText1)).setText(first);
		((EditText) set.findViewById(R.id.editText2)).setText(second);
		// Calls save directly with a null view, after both fields are filled.
		set.save(null);
		return set;
	}

	@Test
	public void registrationSavesFranchiseThenPasswordOpensMain() throws Exception {
		Auth auth = register("2208123456", "DPT0000002");
		// Registering a second business and terminal is expected to save its franchise details
		// under these keys and to finish Auth.
		Intent next = waitForStart(auth);
		assertTrue(auth.isFinishing());
		assertEquals(Arrays.asList("F000000202", "2208123456", "이두리", "031-555-0200", "경기도 수원시 팔달구 효원로 2", "DPT0000002"),
				Arrays.asList(pref("FranchiseID"), pref("FranchiseNum"), pref("Representative"), pref("FranchiseTel"),
						pref("FranchiseAddress"), pref("Dpt_Id")));
		// The intent Auth started is handed to PWSet, so the password screen opens as it would
		// after registration.
		PWSet set = passwords(next, "4321", "4321");
		assertEquals("4321", pref("Password"));
		assertEquals(Main.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownTerminalAndOtherBusinessAreRefused() throws Exception {
		register("1018645338", "DPT0000009");
		waitForDialog("미등록 단말기입니다.\n단말기번호를 확인해 주십시오.");
		// A known terminal tried with another business number gets its own message, and neither
		// attempt stores Dpt_Id.
		register("1018645338", "DPT0000002");
		waitForDialog("사업자번호가 일치하지 않습니다.\n사업자번호를 확인해 주십시오.");
		assertNull(pref("Dpt_Id"));
	}

	@Test
	public void blankFieldIsAlerted() throws Exception {
		// A field holding only a space counts as blank.
		Auth auth = register(" ", "DPT0000001");
		waitForDialog("입력정보를 정확하게 작성해 주십시오.");
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	@Test
	public void differentPasswordsAreAlertedAndNotSaved() throws Exception {
		// Mismatched entries must neither save Password nor open another screen.
		PWSet set = passwords(null, "4321", "4322");
		waitForDialog("비밀번호가 일치하지 않습니다.\n다시 입력해 주십시오.");
		assertNull(pref("Password"));
		assertNull(shadowOf(set).getNextStartedActivity());
	}
}
