package com.talrilin.inappbilling.util;

/**
 * The outcome of a billing operation: the store's response code (0 to 8) or one of IabHelper's own
 * codes (-1000 to -1010), with a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
}
