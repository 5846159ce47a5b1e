/*
 * Travels both ways: createOtherOrder posts its game server id, SP id and ext info, and the answer
 * read back carries the order id. A null id is sent as the text null, since String.valueOf does
 * not skip it.
 */
package cn.calbefen.common.model;

/**
 * An order made for a payment on another platform; the server gives it its order id.
 */
public class OtherOrderTO {
	private String orderId;
	private Long gameServerId;
	private Long spId;
	private String extInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(Long gameServerId) {
		this.gameServerId = gameServerId;
	}

	public Long getSpId() {
		return spId;
	}

	public void setSpId(Long spId) {
		this.spId = spId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}
}
