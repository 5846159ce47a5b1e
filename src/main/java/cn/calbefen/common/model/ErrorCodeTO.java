/*
 * Holds the message of a failed answer, read through ResponseTO.getErrorCode.
 */
package cn.calbefen.common.model;

public class ErrorCodeTO {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
