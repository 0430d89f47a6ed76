/*
 * A callback for the numeric value behind a regrouped amount field.
 */
package kr.co.linkapp.apppay.common.listener;

/** Told the amount each time NumberListenerToCurrency regroups a field. */
public interface IOptionalNumberListenerToCurrency {
	void onCurrencyChanged(double currency);
}
