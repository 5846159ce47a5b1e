/*
 * Builds each request's form fields in a LinkedHashMap, so they are sent in insertion order. The
 * fields go to HttpUtil.post, which runs the request on its own thread and answers the handler on
 * the main looper. Callers must go through getInstance with a context, since that sets the context
 * HttpUtil keeps for dialogs. The order and collection requests read the ticket from ClientUtil,
 * so they need a login first.
 */
package cn.calbefen.common.service;

import android.content.Context;

import cn.calbefen.common.JoyCallbackHandler;
import cn.calbefen.common.model.OtherOrderTO;
import cn.calbefen.common.model.UserTO;
import cn.calbefen.common.util.ClientUtil;
import cn.calbefen.common.util.HttpUtil;
import cn.calbefen.middleware.platform.downjoy.DownjoyPlatform;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK server's calls. Each posts off the main thread and answers its handler on the main thread.
 */
public class OpenApiService {
	public static final String CREATE_OTHER_ORDER_URL = ClientUtil.SERVICE_URL + "order/createotherorder.html";
	public static final String UPDATE_COLLECTION_APP_URL = ClientUtil.SERVICE_URL + "app/updatecollection.html";
	private static final OpenApiService instance = new OpenApiService();

	/**
	 * Every call replaces HttpUtil's shared context with ctx, although the same instance is always
	 * returned.
	 */
	public static OpenApiService getInstance(Context ctx) {
		HttpUtil.setContext(ctx);
		return instance;
	}

	/** Logs the Downjoy member in; the answer is a ResponseTO of the user id with a ticket. */
	public void downjoyLogin(String mid, String token, JoyCallbackHandler handler) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mid", mid);
		params.put("token", token);
		HttpUtil.post(DownjoyPlatform.DOWNJOY_LOGIN_URL, params, handler);
	}

	/** Tells the server which game the user plays; the answer is not read. */
	public void updateCollectionApp(UserTO user) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// A null ticket is dropped from the body by HttpUtil's encoding, so the request then goes
		// without one.
		params.put("ticket", ClientUtil.getTicket());
		params.put("userId", String.valueOf(user.getId()));
		params.put("name", user.getName());
		HttpUtil.post(UPDATE_COLLECTION_APP_URL, params, null);
	}

	/** Creates the order with the login's ticket; the answer is a ResponseTO of the OtherOrderTO. */
	public void createOtherOrder(OtherOrderTO order, JoyCallbackHandler handler) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ticket", ClientUtil.getTicket());
		params.put("gameServerId", String.valueOf(order.getGameServerId()));
		params.put("spId", String.valueOf(order.getSpId()));
		params.put("extInfo", order.getExtInfo());
		HttpUtil.post(CREATE_OTHER_ORDER_URL, params, handler);
	}
}
