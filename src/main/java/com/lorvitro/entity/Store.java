/*
 * Serializable record of one shop as shown in a list: ids, name, address, distance, phone, brief
 * and image, plus two flags that hold list state rather than server data.
 */
package com.lorvitro.entity;

import java.io.Serializable;

/**
 * 商家。
 */
public class Store implements Serializable {
	/**
	 * Shop id. The favourites page fills it from shopId and passes it as the storeId extra when a
	 * row is opened.
	 */
	private String id;
	private String storeName;
	private String address;
	/**
	 * Distance is kept as text exactly as it arrived, so no unit or rounding is applied here.
	 */
	private String distance;
	private String phone;
	private String brief;
	private String imgUrl;
	/**
	 * Id of the favourite record, not of the shop. The favourites page fills it from the reply's
	 * id and joins the checked ones with commas for its delete request.
	 */
	private String scId;
	/**
	 * editable mirrors the page's edit mode, and checked marks a row chosen for deletion.
	 */
	private boolean editable;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getScId() {
		return scId;
	}

	public void setScId(String scId) {
		this.scId = scId;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
