/*
 * Stand-in for the Downjoy platform SDK's callback listener (outside code, not shipped here).
 * Every callback is concrete and does nothing; callers override those they need.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle data) {
	}

	public void onLoginError(DownjoyError error) {
	}

	public void onError(Error error) {
	}

	public void onMemberCenterBack() {
	}

	public void onMemberCenterError(DownjoyError error) {
	}

	public void onPaymentSuccess(String orderid) {
	}

	public void onPaymentError(DownjoyError error, String orderid) {
	}

	public void onLogoutSuccess() {
	}

	public void onLogoutError(DownjoyError error) {
	}
}
