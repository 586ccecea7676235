/*
 * Holds one order for the order lists: mostly strings, plus a double unit price, an int count and
 * a ServiceType. It is Serializable. Identity rests only on orderId, because equals and hashCode
 * both read it and ignore every other field. Two copies with the same id but a different status or
 * price therefore compare equal and hash alike, in lists as in hash sets and maps.
 */
package com.lorvitro.entity;

import java.io.Serializable;

/**
 * 我的订单列表中的一条订单。
 */
public class MyOrder implements Serializable {
	private String orderId;
	private String orderTitle;
	private String subTitle;
	private String createTime;
	private String time;
	private String price;
	private String status;
	private String icon;
	private String voucherId;
	private String userId;
	private String userName;
	private String userAccountDian;
	private String userAccountName;
	private String phoneNum;
	private String bussId;
	private String account;
	private String address;
	private String customName;
	private String companyName;
	private String orderType;
	private String third_status;
	/**
	 * unitPrice and count are numbers while price is a string, and nothing here keeps price equal
	 * to unitPrice times count.
	 */
	private double unitPrice;
	private int count;
	/**
	 * An order holding a ServiceType serializes only if ServiceType is itself Serializable.
	 */
	private ServiceType serviceType;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVoucherId() {
		return voucherId;
	}

	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAccountDian() {
		return userAccountDian;
	}

	public void setUserAccountDian(String userAccountDian) {
		this.userAccountDian = userAccountDian;
	}

	public String getUserAccountName() {
		return userAccountName;
	}

	public void setUserAccountName(String userAccountName) {
		this.userAccountName = userAccountName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getBussId() {
		return bussId;
	}

	public void setBussId(String bussId) {
		this.bussId = bussId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getThird_status() {
		return third_status;
	}

	public void setThird_status(String third_status) {
		this.third_status = third_status;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Orders are the same order when their ids match, so a copy read back from an Intent
	 * can be removed from a list.
	 */
	@Override
	public boolean equals(Object o) {
		// The same instance is always equal to itself, even when its orderId is null.
		if (this == o) {
			return true;
		}
		// An order with a null id equals only itself, so two id-less orders are unequal. A null
		// argument or another type also gives false.
		if (!(o instanceof MyOrder) || orderId == null) {
			return false;
		}
		// For example, two orders with id "A1" and different prices are equal, so
		// List.remove(copy) removes the first order in the list with id "A1".
		return orderId.equals(((MyOrder) o).orderId);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes. Every null-id order hashes to 0, which
		// keeps the contract because such orders only equal themselves.
		return orderId == null ? 0 : orderId.hashCode();
	}
}
