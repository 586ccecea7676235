package com.lorvitro.utils;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.lorvitro.entity.ServiceType;

/**
 * 字符串工具
 */
public class StringUtil {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
	}

	/**
	 * 是否为手机号：11 位，以 1 开头，第二位 3-9
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 业务编号转服务类型：2 优惠券, 4 水电煤, 5 充值, 6 彩票, 7 anybi, 8 电影票, 9 机票, shop 商品。
	 * Any other id gives null.
	 */
	public static ServiceType convertIdToService(String businessId) {
		if (businessId == null) {
			return null;
		}
		String id = businessId.trim();
		if (id.equals("2")) {
			return ServiceType.Voucher;
		} else if (id.equals("4")) {
			return ServiceType.Watelegas;
		} else if (id.equals("5")) {
			return ServiceType.Charge;
		} else if (id.equals("6")) {
			return ServiceType.Lottery;
		} else if (id.equals("7")) {
			return ServiceType.AnyBi;
		} else if (id.equals("8")) {
			return ServiceType.Cinemacket;
		} else if (id.equals("9")) {
			return ServiceType.AirTicket;
		} else if (id.equals("shop")) {
			return ServiceType.Good;
		}
		return null;
	}

	/**
	 * 剩余时间，如 "2天3小时15分"。 endTime is "yyyy-MM-dd HH:mm:ss"; an end time that has
	 * passed or cannot be read gives "0".
	 */
	public static String getSurplusTime(String endTime) {
		Date end;
		try {
			end = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(endTime);
		} catch (ParseException e) {
			return "0";
		}
		long minutes = (end.getTime() - System.currentTimeMillis()) / 60000;
		if (minutes <= 0) {
			return "0";
		}
		return minutes / (24 * 60) + "天" + minutes / 60 % 24 + "小时" + minutes % 60 + "分";
	}

	/**
	 * 手机号中间四位打星，如 138****5678。 Shorter text is returned as it is.
	 */
	public static String setMobileStar(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * 姓名只显示最后一个字，其余打星，如 张三丰 → **丰。
	 */
	public static String setNameStar(String name) {
		if (name == null || name.length() < 2) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length() - 1; i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(name.length() - 1)).toString();
	}
}
