/*
 * Enumerates payment channels, each with a numeric id and a display name; lookups by id scan the
 * constants in declaration order.
 */
package cn.calbefen.common.model;

public enum PayChannelType {
	WAP_SZF(1, "神州行一"),
	SZF_YD(2,"移动"),
	SZF_LT(3,"联通"),
	SZF_DX(4,"电信"),
	YEEPAY_SD(5, "盛大"),
	YEEPAY_SZX(6, "神州行二"),
	YEEPAY_LT(7,"联通"),
	YEEPAY_JW(10, "骏网"),
	YEEPAY_ZT(12, "征途"),
	YEEPAY_DS(16,"电信"),
	
	
    JUNWANG(22, "骏网"),
    WANGYI(23,"网易"),
    ALIPAY_MOBILE(14, "支付宝手机支付"),
    TENPAY_MOBILE(15, "财付通手机支付"),
    ALIPAY_WEB(22, "支付宝(Web)支付"),
    //17- 21 for szf web
    SZF_WEB_WY(17,"神州付Web(网银)"),
    SZF_WEB_SZX(18,"神州付Web(神州行)"),
    SZF_WEB_LT(19,"神州付Web(联通)"),
    SZF_WEB_DS(20,"神州付Web(电信)"),
    SZF_WEB_YL(21,"神州付Web(银联在线)"),
    //for taiwan
    TW_CHTOTP(30, "中華市話"),
    TW_HINET(31, "電信小額付費"),
	TW_IMONEY(37, "I-Money儲值"),
	TW_MYCARD(38, "MyCard");
	   
	private Integer id;

    private String name;

    private  PayChannelType(Integer id , String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the first constant in declaration order whose id equals the argument, or null for a
     * null or unknown id. JUNWANG and ALIPAY_WEB both use 22, so getById(22) gives JUNWANG.
     */
    public static PayChannelType getById(Integer id){
        if( id != null ){
            for (PayChannelType tmp : values() ) {
                if(tmp.id.intValue()==id.intValue()){
                    return tmp;
                }
            }
            return null;
        }else{
            return null;
        }
    }
    
    public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}


	/**
     * 获取台版支付渠道
     */
    public static PayChannelType[] getTWPayChannel(){
    	// Fills a ten-slot array with constants whose id lies strictly between 30 and 40, which
    	// matches only 31, 37 and 38; slots 3 to 9 stay null, and callers must skip them.
    	PayChannelType[] arr = new PayChannelType[10];
    	int i =0;
        for (PayChannelType tmp : values() ) {
            if(tmp.getId() >30 && tmp.getId() < 40)
            	arr[i++] = tmp;
        }
        return arr;
    }
    
    public static void main(String[] args) {
    	// Prints the constant name from its last underscore on, underscore included: "_CHTOTP".
    	System.out.println(TW_CHTOTP.toString().substring(TW_CHTOTP.toString().lastIndexOf("_")));
	}
}
