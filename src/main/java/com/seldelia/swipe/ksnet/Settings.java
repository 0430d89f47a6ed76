/*
 * Reads both preferences into their radio groups, then attaches listeners that turn the checked
 * button back into its stored string and commit it. A stored value the code doesn't recognise
 * selects the swipe or 포함 button.
 */
package com.seldelia.swipe.ksnet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * Terminal settings kept in AppPayUserPrefs: the card reader type ("TypeCardReader": "swipe" or
 * "bixolon") and whether prices include VAT ("부가세포함여부": "포함" or "별도"). A change is
 * saved at once.
 */
public class Settings extends Activity {
	/**
	 * Opened once in onCreate and shared by both listeners through save.
	 */
	private SharedPreferences mUserSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mUserSettings = getSharedPreferences("AppPayUserPrefs", MODE_PRIVATE);

		RadioGroup reader = (RadioGroup) findViewById(R.id.cardReaderGroup);
		RadioGroup vat = (RadioGroup) findViewById(R.id.vatGroup);

		// The groups are set before the listeners are attached, so loading saves nothing.
		reader.check(mUserSettings.getString("TypeCardReader", "swipe").equals("bixolon")
				? R.id.readerBixolon : R.id.readerSwipe);
		vat.check(mUserSettings.getString("부가세포함여부", "포함").equals("별도")
				? R.id.vatExcluded : R.id.vatIncluded);

		reader.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than readerBixolon is saved as swipe.
				save("TypeCardReader", checkedId == R.id.readerBixolon ? "bixolon" : "swipe");
			}
		});
		vat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				save("부가세포함여부", checkedId == R.id.vatExcluded ? "별도" : "포함");
			}
		});
	}

	/**
	 * commit writes at once, so AppPay.getTypeCardReader sees the new value on its next read.
	 */
	private void save(String key, String value) {
		SharedPreferences.Editor editor = mUserSettings.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
