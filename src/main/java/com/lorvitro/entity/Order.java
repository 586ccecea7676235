/*
 * Holds an order waiting for payment, and every setter stores its value unchanged. Serialization
 * writes every field, including serviceType and the payType array, so ServiceType must be
 * Serializable too.
 */
package com.lorvitro.entity;

import java.io.Serializable;

/**
 * 待支付订单，交给支付确认页 (extra "order", Serializable)。 payType lists the payment ways offered.
 */
public class Order implements Serializable {
	private String orderId;
	private String goodsName;
	/**
	 * price and count are kept separately, and nothing here multiplies them into a total.
	 */
	private double price;
	private int count;
	private ServiceType serviceType;
	private String[] payType;
	private String platUrl;
	private String userNum;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public String[] getPayType() {
		// Returns the stored array itself, so writing into it changes this order.
		return payType;
	}

	public void setPayType(String[] payType) {
		this.payType = payType;
	}

	public void setPlatUrl(String platUrl) {
		this.platUrl = platUrl;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}
}
