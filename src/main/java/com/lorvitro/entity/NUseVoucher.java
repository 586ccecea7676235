/*
 * Holds one voucher as eight strings, and the setters store values unchanged, with no parsing or
 * checks.
 */
package com.lorvitro.entity;

/**
 * 未使用的代金券。
 */
public class NUseVoucher {
	private String orderId;
	private String id;
	private String imageUrl;
	private String shopName;
	private String status;
	/**
	 * Price and count stay text here, so callers parse them when they need numbers.
	 */
	private String price;
	private String count;
	private String creatTime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
}
