/*
 * Computes the split once, in the constructor, from the stored setting; the getters only return
 * it, and the total is their sum.
 */
package kr.co.linkapp.apppay.common;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Splits an amount into supply and 10% VAT in whole won, by the setting "부가세포함여부": "포함" (the
 * default) means the amount is the total and holds the VAT; "별도" means the amount is the supply
 * and the VAT comes on top.
 */
public class SimpleTaxCalculator {
	private final BigDecimal supplyAmount;
	private final BigDecimal taxAmount;

	public SimpleTaxCalculator(Context context, double amount) {
		String mode = context.getSharedPreferences(AppPay.USER_PREFERENCES, Context.MODE_PRIVATE)
				.getString("부가세포함여부", "포함");
		// Fractions are rounded away first, so 1200.5 becomes 1201 before the split.
		BigDecimal value = BigDecimal.valueOf(amount).setScale(0, RoundingMode.HALF_UP);
		if (mode.equals("포함")) {
			// VAT is a 1/11 share of the total: 12000 / 11 = 1090.9, rounded to 1091, which leaves
			// a supply of 10909.
			taxAmount = value.divide(BigDecimal.valueOf(11), 0, RoundingMode.HALF_UP);
			supplyAmount = value.subtract(taxAmount);
		} else {
			supplyAmount = value;
			taxAmount = value.divide(BigDecimal.TEN, 0, RoundingMode.HALF_UP);
		}
	}

	public BigDecimal getSupplyAmount() {
		return supplyAmount;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public BigDecimal getTotalAmount() {
		return supplyAmount.add(taxAmount);
	}
}
