package cn.calbefen.middleware.platform;

public class GameConfig {
	public static final String DOWNJOY_APPKEY = "";
	public static final String DOWNJOY_APPID = "";
	public static final String DOWNJOY_MERCHANTID = "";     //商户ID
	public static final String DOWNJOY_SERVERSEQNUM = ""; //服务器ID
	public static final String GAME_COIN_DESC = "";
}
