/*
 * HttpUtil answers each request through exactly one of these two methods.
 */
package cn.calbefen.common;

/**
 * Receives the answer of an SDK call on the main thread.
 */
public interface JoyCallbackHandler {
	void onSuccess(String rspContent, int statusCode);

	void onFailure(JoyCallbackException exp);
}
