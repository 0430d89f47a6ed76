/*
 * Masks the card number part of a read track.
 */
package kr.co.linkapp.common.tax;

public class MarkForCreditCard {
	/**
	 * The card number of a track (the digits before "=") with all but the first six and the last
	 * four digits masked: "9410123456781234=2612" gives "941012******1234".
	 */
	public static String mark(String track) {
		int end = track.indexOf("=");
		String number = end < 0 ? track : track.substring(0, end);
		StringBuilder marked = new StringBuilder(number);
		// Only positions 6 through length-5 are starred, so 16 digits get six stars and numbers of
		// ten digits or fewer come back unchanged; without "=", the whole track is treated as the
		// number.
		for (int i = 6; i < number.length() - 4; i++) {
			marked.setCharAt(i, '*');
		}
		return marked.toString();
	}
}
