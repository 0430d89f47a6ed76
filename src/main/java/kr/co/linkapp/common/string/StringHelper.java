/*
 * Holds one null-replacing string helper that returns the value itself when it is set.
 */
package kr.co.linkapp.common.string;

public class StringHelper {
	/** Returns the fallback when the value is null. */
	public static String nvl(String value, String fallback) {
		return value == null ? fallback : value;
	}
}
