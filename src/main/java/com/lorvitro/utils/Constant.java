package com.lorvitro.utils;

import android.os.Environment;

import com.cysalio.panjintong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量
 */
public class Constant {
	/** 应用在 SD 卡上的目录，以 / 结尾 */
	public static final String APP_SDCARD_PATH = Environment
			.getExternalStorageDirectory() + "/panjintong/";

	/** 频道图标，与 R.array.pan_jin_name_service_1 和 R.array.action_service1 一一对应 */
	public static final int[] imagesId_3 = { R.drawable.service_voucher,
			R.drawable.service_free, R.drawable.service_activity,
			R.drawable.service_market, R.drawable.service_watelegas,
			R.drawable.service_charge_cell, R.drawable.service_supaybi,
			R.drawable.service_gamebi, R.drawable.service_lottery,
			R.drawable.service_film, R.drawable.service_flight };

	/**
	 * 优惠券排序条件 {id, condition}。 id is the "type" sent with the coupon list request: 0 智能排序
	 * (grouped by shop), 1 人气最高, 2 离我最近, 3 价格最低.
	 */
	public static List<Map<String, String>> getConditionSort() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(condition("0", "智能排序"));
		list.add(condition("1", "人气最高"));
		list.add(condition("2", "离我最近"));
		list.add(condition("3", "价格最低"));
		return list;
	}

	/**
	 * 免费券排序条件: 0 智能排序, 1 人气最高, 2 离我最近.
	 */
	public static List<Map<String, String>> getConditionSort2() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(condition("0", "智能排序"));
		list.add(condition("1", "人气最高"));
		list.add(condition("2", "离我最近"));
		return list;
	}

	private static Map<String, String> condition(String id, String condition) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("condition", condition);
		return map;
	}
}
