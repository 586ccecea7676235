/*
 * Holds the server base addresses, integer request codes and path fragments used to build request
 * URLs, along with static helpers that assemble them. getUrl turns a request code into a URL.
 * Codes without a case of their own append "=" and the code to SERVER_IP. Listed codes map to
 * SERVER_IP1 paths, the upload address or a fixed address. getMallUrlString joins SERVER_IP1, a
 * fragment such as GOOD_LIST and the query text that mapChangeUrlParam builds from a map.
 * getShopUrl fills the trailing sort value of NEARLY_SHOP_IP. Every member is static and every
 * field is final, so nothing here changes after class load.
 */
package com.lorvitro.utils;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 工厂类 生成访问服务器的url
 * 
 */
public class RequestFactory {
	/**
	 * 返回服务器的参数
	 */

	private final static String SERVER_IP_P = "http://203.0.113.1:19003/supayservice/intf?param";

	/**
	 * 默认页码
	 */
	public final static int START = 1;
	/**
	 * 用户强制升级
	 */
	public final static int CHECK_UPDATE = 23;

	/** 用户定位的城市列表 */
	public final static int HOT_CITY = 3;

	/**
	 * Exposes the private SERVER_IP_P value publicly; SERVER_IP holds the same text.
	 */
	public static final String SERVER_RE_IP = SERVER_IP_P;
	/**
	 * 返回服务器的参数
	 */
	public static final String YHXY = "http://203.0.113.1:19003/supayservice/xieyi.html";

	// 启动页广告
	public static final int ADVERTISE = 4;

	/**
	 * Ends in "?param" with no "=", so getUrl's default branch appends "=" plus the code;
	 * CHECK_UPDATE (23) gives a param=23 query.
	 */
	public static final String SERVER_IP = "http://203.0.113.1:19003/supayservice/intf?param";

	public static final int FJYHQ = 2;

	// 商圈折扣
	public static final int BUSINESS = 5;

	public static final int SUBJECT = 6;

	public static final int YHQSHTJ = 7;

	public static final int CHANNEL = 8;

	public static final int YHQXQ = 9;

	public static final int HTWD = 10;

	public static final int MHSS = 11;

	public static final int SFBSL = 12;

	// 兑换活动
	public static final int EXCHARGE = 13;

	// 红包奖励
	public static final int HDLB = 15;
	
	public static final int YHQSP = 14;

	// 绑定信息
	public static final int BINGDING = 57;

	/**
	 * 用户信息
	 */
	public final static int INDIVINFO = 16;
	// 上传类型
	public static final int MODIFY_INFO = 17;
	// 获取用户账户信息
	public final static int USER_ACCOUNT = 18;

	// 我的订单
	public final static int USER_ORDER = 19;

	// （风向）标
	public final static int FBDP = 36;

	// 我的积分
	public final static int QBPJ = 35;

	// 我的店铺
	public final static int MYDP = 34;

	// 我的消息
	public final static int MYXX = 33;

	// 我的抵用劵
	public final static int MYDYP = 32;
	// 测试抵用劵
	public static final int testdyp=8888;
	// 我的优惠券
	public final static int MYYHQ = 31;

	// 商品收藏
	public final static int MYSCSH = 29;

	// 收藏优惠券
	public final static int MYSCYHQ = 30;

	// 商户详情
	public final static int SHXQ = 28;

	public final static int TJDD = 27;

	public final static int TJSC = 26;

	// 应用推荐
	public final static int APP_RECOMMEND = 25;

	// 关于我们
	public final static int ABOUT_US = 24;

	// 商品分类
	public final static int SPFL = 20;

	// 商圈分类
	public final static int SQFL = 21;

	// 用户反馈
	public final static int FEEDBACK = 22;

	public final static int DYPDDXQ = 43;

	public final static int YHQDDXQ = 42;

	public final static int SCSC = 41;

	public final static int ZFLX = 40;

	public final static int DXYZ = 39;

	public final static int DDJS = 38;

	public final static int XXSZ = 37;

	public final static int SRLX = 46;
	
	public final static int CZJL = 47;

	// 获取银行卡URL
	public static final String BANK_CARD_NUM = "http://203.0.113.1:19003/supayservice/BankCard";
	public static final String BANK_CARD_Y_B = "http://203.0.113.1:19003/supayservice/YeePayBankCard";
	// 添加银行卡
	public static final String BANK_CARD_NUM_ADD = "http://203.0.113.1:19003/supayservice/RBBankCard";

	// 红包查询
	public static final String LQYHJ = "http://203.0.113.1:19003/supayservice/intf?param=100";
    //确认订单
	public static final int DDYZ = 48;
	// 彩豆转账
	public static final String S_D_M = "http://203.0.113.1:19003/supayservice/wpgaccount";
	// qq,微信支付
	public static final int QQBPAY = 51;
	// 卡充卖联系我们
	public static final String KCWM = "http://shop.example/wx/weimei/shop/list.jhtml?fromUserName=YOUR_USER_NAME&userId=YOUR_USER_ID";
	// 扫码码商付款
	public static final String SCAN_CODE_IP = "http://203.0.113.1:19003/supayservice/RBGetScanCode";
	// 获取验证码
	public static final int GETCODE = 50;
	// 电影订单
	public static final int FILM_DDYZ = 52;
	//委外程序修改登录地址
	public static final int LOGIN = 54;
	//充值失败页面
	public static final int HFCZ = 56;
	//委外充值
	public static final int SCZT = 55;
	/**
	 * getUrl lists this code explicitly, but its branch builds the same SERVER_IP + "=" + code
	 * text as the default, giving param=53.
	 */
	public static final int GET_MESSAGE = 53;
	
	public static final String SHOP_IP = "http://api.union.meituan.com/data/api?city=%E7%9B%98%E9%94%A6&category=%E7%BE%8E%E9%A3%9F&limit=10&&key=YOUR_SHOP_API_KEY&keyword=%E7%81%AB%E9%94%85&sort=1";
	
	/**
	 * Ends with "sort=", which getShopUrl completes by appending a single digit.
	 */
	public static final String NEARLY_SHOP_IP = "http://api.union.meituan.com/data/api?city=%E7%9B%98%E9%94%A6&category=%E7%81%AB%E9%94%85&limit=6&district_name=%E5%85%B4%E9%9A%86%E5%8F%B0%E5%8C%BA&key=YOUR_NEARBY_API_KEY&offset=0&keyword=&sort=";
	
	public static final String PANJIN_PAY = "http://203.0.113.1:19003/supayservice/intf?param=38";
	//读取信息
	public static final int READMSG = 58;
	/**
	 * getUrl maps this code to UPLOAD_IP rather than appending it to SERVER_IP, so getUrl never
	 * yields param=100 for it.
	 */
	public static final int SCTX = 100;
	//微信支付
	public static final String WXPAY_IP = "http://203.0.113.1:19003/supayservice/WXPay?payId=YOUR_PAY_ID";

	/**
	 * 登录
	 */
	public static final String YHDLZC = "http://203.0.113.1:19003/supayservice/intf";

	/**
	 * 查询 用户信息
	 **/
	public static final String YHCX = "http://203.0.113.1:19003/supayservice/intf";
	public static final String JZFW = "http://www.homeservice.example";

	public static final String NEWS_URL = "http://203.0.113.1:19003/supayservice/news.jsp";

	// 积分
	public static final String PERFERENTIAL_VOLUME = "http://203.0.113.1:19003/supayservice/intf?param=7&longtitude=118.790611&latitude=32.047616";

	// 电信不卡链接
	public static final String DXNFCBL = "http://nfc.189.cn/mindex.html";
	// 针对社区
	private static final String TAICAI_IP = "http://api.carportal.example/index.php";
	// /返回服务器UPLOAD参数
	private static final String UPLOAD_IP = "http://203.0.113.1:19003/supayservice/UploadImage?param";

	/**
	 * Every code from 1000 up has its own getUrl case, so none reaches the default param= branch;
	 * the 1000-series and 5000-series codes all go to SERVER_IP1 paths.
	 */
	public static final int BRAND_SHOP_LIST = 1005;// 优惠券
	public static final int BRAND_SHOP_RECOM = 1004;// 优惠券
	public static final int COMPANY_LIST = 5001;// 门店列表

	public static final int CITY_LIST = 5000;// 城市列表
	public static final int EXPENSE_GET = 5002;// 消费领红包

	public static final int HOT_COUPON = 1001;// 优惠券

	public static final int HOT_COUPON_DEATAIL = 1002;// 优惠券

	public static final int HOT_COUPON_ORDER = 1003;// 优惠券

	// 京东特产
	public static final int BANK_LIST = 2000;// 京东特产 yeepay
	// 京东特产轮博
	public static final int BANK_CONFIG = 3000;// 京东特产 yeepay
	// 京东特产支付成功
	public static final int BANK_KUAIQIAN = 4000;// 京东特产 yeepay
	// 商城广告
	public static final int MALL_ADV = 60;// 广告

	// 在线商城
	public static final int BRAND_SHOP = 1000;

	// 我的优惠券
	public static final int MY_VOUCHER_PROMOTION = 1006;
	

	// 淘车入口
	public static final int TCRK = 2001;
	/**
	 * BASE_SERVER and SERVER_IP1 hold the same text, doubled slash included; getUrl uses
	 * BASE_SERVER only for testdyp and SERVER_IP1 elsewhere, and getMallUrlString prefixes
	 * SERVER_IP1.
	 */
	public static final String BASE_SERVER = "http://203.0.113.2:8001//supay/";
	private  static final String SERVER_IP1 = "http://203.0.113.2:8001//supay/";
	/**
	 * Path fragments for getMallUrlString; those ending in "?" let the "&"-led text from
	 * mapChangeUrlParam follow, e.g. GOOD_LIST with {page=1} gives itemList?&page=1, while
	 * GOOD_SUBMIT would give submitItemOrder&page=1.
	 */
	public static final String HOLD_GOOD = "myCollectionItem?";
	public static final String ITEM_CATEGORY = "itemCategory?";
	public static final String GOOD_LIST="itemList?";
	public static final String GOOD_SUBMIT="submitItemOrder";
	public static final String GOOD_ORDER="myOrderItem?";
	public static final String GOOD_STOCK="itemInventory";
	public static final String GOOD_DETAIL="itemDetail?";
	public static final String CART_UPDATE="cartUpdate?";
	public static final String CART_LIST="cartList?";
	public static final String GOOD_BRAND="brandshop?";
	/**
	 * 提供url
	 */
	public static String getUrl(int flag) {
		// Starts empty, but every path through the switch overwrites it, since default catches all
		// unlisted codes.
		String strings = "";
		// Label order does not matter in a Java switch: default sits before SCTX and GET_MESSAGE
		// but runs only when no label matches, so SCTX still reaches UPLOAD_IP. An unlisted code
		// such as HOT_CITY (3) yields SERVER_IP + "=3".
		switch (flag) {
		case EXPENSE_GET: // 消费余额
			strings = SERVER_IP1 + "wpgaccount?";
			break;

		case CITY_LIST: // 城市列表
			strings = SERVER_IP1 + "wpgcitylist?";
			break;

		case COMPANY_LIST: // 门店列表
			strings = SERVER_IP1 + "wpgunitlist?";
			break;

		case BANK_LIST: // 京东特产 yeepay
			// SERVER_IP ends in "?param", so this text extends the param value itself: the query
			// reads param=38banklist?.
			strings = SERVER_IP + "=38banklist?";
			break;
		case BANK_CONFIG: // 京东特产 yeepay轮播图片
			strings = SERVER_IP + "intf?";
			break;
			
		// 快钱
		case BANK_KUAIQIAN: // 京东特产 yeepay轮播图片
			// Yields param=38, the same text as the PANJIN_PAY constant.
			strings = SERVER_IP + "=38";
			break;

		case HOT_COUPON_DEATAIL: // 金融优惠券详情
			strings = SERVER_IP1 + "freecoupondetail?";
			break;

		case HOT_COUPON_ORDER: // 金融优惠券兑换成功
			strings = SERVER_IP1 + "freecoupon?";
			break;

		case HOT_COUPON: // 金融优惠券
			strings = SERVER_IP1 + "hotcoupon";
			break;
		case BRAND_SHOP_RECOM: // 金融优惠券商家
			strings = SERVER_IP1 + "brandcoupon?";
			break;

		case BRAND_SHOP_LIST: // 金融优惠券商家列表
			strings = SERVER_IP1 + "freecouponList?";
			break;
			
		case MY_VOUCHER_PROMOTION: // 金融优惠券商家列表
			strings = SERVER_IP1 + "myfreeCoupon?";
			break;


		case TCRK: // 淘车入口
			// Returns the other host's address as is, with no code or query added.
			strings = TAICAI_IP;
			break;

		case testdyp:
			// Uses BASE_SERVER, equal to SERVER_IP1, with no trailing "?".
			strings = BASE_SERVER + "ctorder";
			break;
		case BRAND_SHOP: // 在线商城
			strings = SERVER_IP1 + "brandshop?type=1";
			break;
		default:
			strings = SERVER_IP + "=" + flag;
			break;

		case SCTX:
			strings = UPLOAD_IP;
			break;
		case GET_MESSAGE:
			strings = SERVER_IP + "=" + flag;
			break;
		}
		return strings;
	}
	
	public static String getShopUrl(int flag){
		String url = "";
		Log.i("aaaa", "==========flag========="+flag);
		// Every call logs the flag under tag "aaaa"; flags 1 to 4 become the sort value, e.g. 3
		// gives sort=3, and any other flag, including 0 or a negative one, gives sort=0.
		switch (flag) {
		case 1:
			Log.i("aaaa", "==========1=========");
			url = NEARLY_SHOP_IP + flag;
			break;
		case 2:
			Log.i("aaaa", "==========2=========");
			url = NEARLY_SHOP_IP + flag;
			break;
		case 3:
			Log.i("aaaa", "==========3=========");
			url = NEARLY_SHOP_IP + flag;
			break;
		case 4:
			Log.i("aaaa", "==========4=========");
			url = NEARLY_SHOP_IP + flag;
			break;
		default:
			url = NEARLY_SHOP_IP + "0";
			break;
		}
		return url;
	} 


	/**
	 * 获取地址
	 * 
	 * @param requestName
	 * @param map
	 * @return
	 */
	public static String getMallUrlString(String requestName,
			Map<String, Object> map) {

		// Plain concatenation with no encoding: (GOOD_DETAIL, {id=7}) gives SERVER_IP1 +
		// "itemDetail?&id=7"; a null or empty map adds nothing, leaving the fragment's trailing
		// "?".
		String url = SERVER_IP1 + requestName + mapChangeUrlParam(map);

		return url;
	}

	/***
	 * 字符串构造
	 * 
	 * @param map
	 * @return
	 */
	public static String mapChangeUrlParam(Map<String, Object> map) {
		// Null and empty maps give an empty string, so callers can append the result without a
		// check.
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuffer urlParam = new StringBuffer();

		// The leading "&" expects the URL to already have a query start; {a=1, b=2} becomes
		// "&a=1&b=2" in the map's iteration order.
		urlParam.append("&");

		Set<Entry<String, Object>> set = map.entrySet();
		Iterator<Entry<String, Object>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();

			urlParam.append(entry.getKey());
			urlParam.append("=");
			// Keys and values go in as their raw string form without URL encoding, so a null value
			// appears as the text null and characters such as & or spaces pass through unchanged.
			urlParam.append(entry.getValue());
			// The separator is added only when another entry follows, so the text never ends in
			// "&".
			if (it.hasNext()) {
				urlParam.append("&");
			}

		}

		return urlParam.toString();
	}
	/***
	 * 字符串构造
	 * 
	 * @param map
	 * @return
	 */
	public static String mapChangeUrlParam2(Map<String, Object> map) {
		// Same output as mapChangeUrlParam minus the leading "&": {a=1, b=2} becomes "a=1&b=2",
		// for a URL whose query has not started yet.
		if (map == null || map.size() == 0) {
			return "";
		}
		StringBuffer urlParam = new StringBuffer();

		Set<Entry<String, Object>> set = map.entrySet();
		Iterator<Entry<String, Object>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, Object> entry = it.next();

			urlParam.append(entry.getKey());
			urlParam.append("=");
			urlParam.append(entry.getValue());
			if (it.hasNext()) {
				urlParam.append("&");
			}
			
		}
		
		return urlParam.toString();
	}


}
