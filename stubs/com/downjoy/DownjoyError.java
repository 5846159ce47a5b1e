/*
 * Stand-in for the Downjoy platform SDK's error (outside code, not shipped here).
 */
package com.downjoy;

public class DownjoyError {
	private final int code;
	private final String message;

	public DownjoyError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
