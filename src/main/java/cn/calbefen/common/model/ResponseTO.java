/*
 * Target type for JsonUtil when reading server answers. T varies per call: a user id for the
 * Downjoy login, an OtherOrderTO for an order, as OpenApiService notes. When success is false,
 * errorCode holds the detail.
 */
package cn.calbefen.common.model;

/**
 * The server's answer: on success the business result and the session ticket, else an error code.
 */
public class ResponseTO<T> {
	private boolean success;
	private T businessResult;
	private String ticket;
	private ErrorCodeTO errorCode;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getBusinessResult() {
		return businessResult;
	}

	public void setBusinessResult(T businessResult) {
		this.businessResult = businessResult;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public ErrorCodeTO getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCodeTO errorCode) {
		this.errorCode = errorCode;
	}
}
