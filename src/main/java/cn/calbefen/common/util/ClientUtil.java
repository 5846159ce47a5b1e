/*
 * Holds static state shared by every SDK call. Each new SDK activity clears and refills the config
 * map, and the order and collection requests read the ticket.
 */
package cn.calbefen.common.util;

import cn.calbefen.common.JoyOpParams;

/**
 * The SDK's client state: the server address, the game's parameters of the current call and the
 * session ticket.
 */
public class ClientUtil {
	/** Set with the system property calbefen.service.url; ends with a slash. */
	public static final String SERVICE_URL = System.getProperty("calbefen.service.url", "http://localhost:8080/");

	private static final JoyOpParams configMap = new JoyOpParams();
	private static String ticket;

	public static JoyOpParams getConfigMap() {
		return configMap;
	}

	public static String getTicket() {
		return ticket;
	}

	public static void setTicket(String ticket) {
		ClientUtil.ticket = ticket;
	}
}
