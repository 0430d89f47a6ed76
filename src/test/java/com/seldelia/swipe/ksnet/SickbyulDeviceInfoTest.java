/*
 * Checks the identification number screen after 사용 is chosen. Text is filtered as it is typed, and
 * Back either saves the number and choice under AppPayUserPrefs and finishes, or refuses with a
 * message and stays open.
 */
package com.seldelia.swipe.ksnet;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SickbyulDeviceInfoTest extends AppTest {
	private static SickbyulDeviceInfo screen() {
		SickbyulDeviceInfo info = start(SickbyulDeviceInfo.class, null);
		info.findViewById(R.id.사용).performClick();
		return info;
	}

	/**
	 * Appends one character at a time, so a per-keystroke filter sees each key as typing would.
	 * setText, by contrast, enters everything at once, like a paste.
	 */
	private static void type(EditText field, String keys) {
		for (char key : keys.toCharArray()) {
			field.append(String.valueOf(key));
		}
	}

	@Test
	public void numberInUseIsSavedOnBack() {
		SickbyulDeviceInfo info = screen();
		type((EditText) info.findViewById(R.id.textView2), "가B-1");
		pressBack(info);
		SharedPreferences prefs = context().getSharedPreferences("AppPayUserPrefs", Context.MODE_PRIVATE);
		assertEquals("가B-1", prefs.getString("식별번호", null));
		assertEquals("사용", prefs.getString("임시식별코드", null));
		assertTrue(info.isFinishing());
	}

	@Test
	public void charactersOutsideTheSetOrPastTwelveAreDroppedAndPastedOnesKeepTheScreen() throws Exception {
		SickbyulDeviceInfo info = screen();
		EditText field = info.findViewById(R.id.textView2);
		// The ! is dropped while A and 1 stay. Only ten more fit after that, so 2345678901 fills
		// the field to twelve and the X is dropped.
		type(field, "A1!");
		assertEquals("A1", field.getText().toString());
		type(field, "2345678901X");
		assertEquals("A12345678901", field.getText().toString());
		// setText puts a!b in whole and is not filtered as typing is. Back then meets the ! and
		// shows the message instead of finishing.
		field.setText("a!b");
		pressBack(info);
		waitForDialog("한글,영문,숫자,하이픈만 입력가능합니다.");
		assertFalse(info.isFinishing());
	}
}
