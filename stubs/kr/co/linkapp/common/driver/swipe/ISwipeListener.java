// Stand-in: the interface of the swipe card reader's driver, which can't be had here.
package kr.co.linkapp.common.driver.swipe;

/** What the swipe card reader tells a screen. */
public interface ISwipeListener {
	/** A card was read (event 2 or 3): the track "<card number>=<YYMM>…" and its length. */
	void OnSwipeEvent(int event, int length, String track);

	void connectedDevice(SwipeDriver driver);

	void disconnectedDevice(SwipeDriver driver);

	void retryRead(SwipeDriver driver);

	void battLife(int battLife);
}
