/*
 * Stand-in for Play services' PendingResult: the result is known when it is made and goes to the
 * callback when one is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		// Calls back synchronously; Play services delivers later.
		callback.onResult(result);
	}
}
