package com.talbeza.netad;

/**
 * Receives the results of an ad request.
 */
public interface AdListener {
	/**
	 * Called with a received ad that is registered for this application.
	 * @param ad Received advertisement.
	 */
	public void onReceiveRefreshedAd(Ad ad);

	/**
	 * Called when no ad could be received.
	 */
	public void onFailedToReceiveRefreshedAd();

	/**
	 * Called when a request has finished, with its ad or null.
	 * @param ad Received advertisement, or null.
	 */
	public void onFinishRefreshedAd(Ad ad);
}
