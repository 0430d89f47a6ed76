/*
 * A TextWatcher that acts only after each edit: it rebuilds the field's text from its digits, then
 * passes the number on.
 */
package kr.co.linkapp.apppay.common.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import kr.co.linkapp.common.string.DataFormat;

/**
 * Regroups the digits typed into an amount field with commas ("12000" shows "12,000") and reports
 * the value to the listener, 0 when the field is empty.
 */
public class NumberListenerToCurrency implements TextWatcher {
	private final EditText editText;
	private final IOptionalNumberListenerToCurrency listener;

	public NumberListenerToCurrency(EditText editText, IOptionalNumberListenerToCurrency listener) {
		this.editText = editText;
		this.listener = listener;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Commas and any other non-digits are stripped, so "1,2000" and "12000" both give 12000.
		String digits = s.toString().replaceAll("[^0-9]", "");
		double value = digits.equals("") ? 0 : Double.parseDouble(digits);
		String grouped = digits.equals("") ? "" : DataFormat.format(value, "###,###,###,###");
		// When the text is already in grouped form nothing is rewritten, so a field showing
		// "12,000" is left as it is.
		if (!grouped.equals(s.toString())) {
			// The watcher is taken off while it sets the text, so its own change does not call it again.
			editText.removeTextChangedListener(this);
			editText.setText(grouped);
			editText.setSelection(grouped.length());
			editText.addTextChangedListener(this);
		}
		// Called after every edit, whether or not the text was rewritten, with 0 for an empty
		// field.
		listener.onCurrencyChanged(value);
	}
}
