/*
 * Formats numbers with a new DecimalFormat on each call, using the default locale's symbols and
 * half-even rounding.
 */
package kr.co.linkapp.common.string;

import java.text.DecimalFormat;

public class DataFormat {
	/** Formats a number with a DecimalFormat pattern, e.g. 12000 with "###,###,###" gives "12,000". */
	public static String format(double value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}
}
