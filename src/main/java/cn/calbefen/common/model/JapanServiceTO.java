package cn.calbefen.common.model;

import java.util.Date;

/**
 * Holds an amount and a time. getDateTime returns the stored Date itself.
 */
public class JapanServiceTO {
	private int AMOUNT;
	private Date DateTime;

	/**
	 * @return the aMOUNT
	 */
	public int getAMOUNT() {
		return AMOUNT;
	}

	/**
	 * @param aMOUNT the aMOUNT to set
	 */
	public void setAMOUNT(int aMOUNT) {
		AMOUNT = aMOUNT;
	}

	/**
	 * @return the dateTime
	 */
	public Date getDateTime() {
		return DateTime;
	}

	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(Date dateTime) {
		DateTime = dateTime;
	}
}
