/*
 * Builds fixed demo lists for the nearby page: two trees of type categories and one list of
 * vouchers grouped by store. The helpers derive each child id from its parent id and copy the
 * store's id and name into every voucher, so the demo data carries the same links a real list
 * would.
 */
package com.lorvitro.utils;

import com.lorvitro.entity.Category;
import com.lorvitro.entity.Store;
import com.lorvitro.entity.VouType;
import com.lorvitro.entity.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近页的演示数据
 */
public class TestData {

	/** 优惠券分类 */
	public static List<Category<VouType>> getVoucherTypeData() {
		List<Category<VouType>> list = new ArrayList<Category<VouType>>();
		list.add(typeCategory("美食", "1", "火锅", "烧烤", "快餐"));
		list.add(typeCategory("休闲娱乐", "2", "KTV", "电影院", "足疗按摩"));
		list.add(typeCategory("生活服务", "3", "洗衣", "美发"));
		return list;
	}

	/** 区域 */
	public static List<Category<VouType>> getRegiTypeData() {
		List<Category<VouType>> list = new ArrayList<Category<VouType>>();
		list.add(typeCategory("兴隆台区", "1", "兴隆台街道", "振兴街道"));
		list.add(typeCategory("双台子区", "2", "红旗街道", "胜利街道"));
		list.add(typeCategory("大洼区", "3", "大洼街道"));
		return list;
	}

	/** 按商家分组的优惠券 */
	public static List<Category<Voucher>> getVoucherData() {
		List<Category<Voucher>> list = new ArrayList<Category<Voucher>>();
		// Prices and order counts are text, given in the order current price, original price,
		// order count.
		list.add(storeCategory("1", "鑫鑫火锅城", "300米",
				voucher("11", "50元代金券", "45", "50", "120"),
				voucher("12", "双人套餐", "88", "128", "36")));
		list.add(storeCategory("2", "金典KTV", "1.2公里",
				voucher("21", "欢唱3小时", "99", "198", "57")));
		return list;
	}

	private static Category<VouType> typeCategory(String name, String id,
			String... subNames) {
		// A child id is the parent id followed by a 1-based index; for example, parent "2" with
		// three children gives "21", "22" and "23".
		Category<VouType> category = new Category<VouType>(new VouType(name, id));
		for (int i = 0; i < subNames.length; i++) {
			category.addItem(new VouType(subNames[i], id + (i + 1)));
		}
		return category;
	}

	private static Category<Voucher> storeCategory(String id, String name,
			String distance, Voucher... vouchers) {
		Store store = new Store();
		store.setId(id);
		store.setStoreName(name);
		store.setDistance(distance);
		Category<Voucher> category = new Category<Voucher>(store, -1);
		for (Voucher voucher : vouchers) {
			// Each voucher is stamped with its store's id and name before it is added, so the
			// Voucher objects passed in are changed.
			voucher.setStoreId(id);
			voucher.setStoreName(name);
			category.addItem(voucher);
		}
		return category;
	}

	private static Voucher voucher(String id, String name, String curPrice,
			String orgPrice, String orderCount) {
		Voucher voucher = new Voucher();
		voucher.setId(id);
		voucher.setName(name);
		voucher.setCurPrice(curPrice);
		voucher.setOrgPrice(orgPrice);
		voucher.setOrderCount(orderCount);
		return voucher;
	}
}
