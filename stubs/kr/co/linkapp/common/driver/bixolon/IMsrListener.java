// Stand-in: the listener interface of the Bixolon printer's driver, which can't be had here.
package kr.co.linkapp.common.driver.bixolon;

/** What the Bixolon printer and its card reader (MSR) tell a screen. */
public interface IMsrListener {
	void connectOk();

	void connectFail();

	/** A card was read: the track "<card number>=<YYMM>…". */
	void readMsr(String track);
}
