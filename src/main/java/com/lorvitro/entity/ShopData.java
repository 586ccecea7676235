/*
 * Carries one deal's image, name, description, link, sales count, prices and time window, plus
 * edit and check flags, and passes between Android components as a Parcelable. writeToParcel
 * writes seven strings in a fixed order and the Parcel constructor, called by CREATOR, reads them
 * back in that order. The start and end times and the two flags are not part of the parcel, so an
 * unparcelled copy has them null and false.
 */
package com.lorvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopData implements Parcelable {
	private String dealImg;
	private String dealName;
	private String dealDesc;
	private String startTime;
	private String endTime;
	private String dealWapUrl;
	private String salesNum;
	private String showMoney;
	private String nowMoney;
	private boolean isEditable;
	private boolean isChecked;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Argument order differs from field order: the link comes fourth, after the description, and
	 * the times come last.
	 */
	public ShopData(String dealImg, String dealName, String dealDesc,
			String dealWapUrl, String salesNum, String showMoney,
			String nowMoney, String startTime, String endTime) {
		super();
		this.dealWapUrl = dealWapUrl;
		this.dealImg = dealImg;
		this.dealName = dealName;
		this.dealDesc = dealDesc;
		this.salesNum = salesNum;
		this.showMoney = showMoney;
		this.nowMoney = nowMoney;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must match the reads in ShopData(Parcel); a Parcel has no field names, so a
		// swapped pair silently mixes values.
		parcel.writeString(dealWapUrl);
		parcel.writeString(dealImg);
		parcel.writeString(dealName);
		parcel.writeString(dealDesc);
		parcel.writeString(salesNum);
		parcel.writeString(showMoney);
		parcel.writeString(nowMoney);

	}

	/**
	 * Android finds this field by name to rebuild ShopData from a Parcel.
	 */
	public static final Parcelable.Creator<ShopData> CREATOR = new Creator<ShopData>() {

		@Override
		public ShopData[] newArray(int size) {
			return new ShopData[size];
		}

		@Override
		public ShopData createFromParcel(Parcel source) {
			return new ShopData(source);
		}
	};

	public String getDealImg() {
		return dealImg;
	}

	public void setDealImg(String dealImg) {
		this.dealImg = dealImg;
	}

	public String getDealName() {
		return dealName;
	}

	public void setDealName(String dealName) {
		this.dealName = dealName;
	}

	public String getDealDesc() {
		return dealDesc;
	}

	public void setDealDesc(String dealDesc) {
		this.dealDesc = dealDesc;
	}

	public String getDealWapUrl() {
		return dealWapUrl;
	}

	public void setDealWapUrl(String dealWapUrl) {
		this.dealWapUrl = dealWapUrl;
	}

	public String getSalesNum() {
		return salesNum;
	}

	public void setSalesNum(String salesNum) {
		this.salesNum = salesNum;
	}

	public String getShowMoney() {
		return showMoney;
	}

	public void setShowMoney(String showMoney) {
		this.showMoney = showMoney;
	}

	public String getNowMoney() {
		return nowMoney;
	}

	public void setNowMoney(String nowMoney) {
		this.nowMoney = nowMoney;
	}

	/**
	 * Reads the same seven strings in the order writeToParcel wrote them.
	 */
	public ShopData(Parcel source) {
		dealWapUrl = source.readString();
		dealImg = source.readString();
		dealName = source.readString();
		dealDesc = source.readString();
		salesNum = source.readString();
		showMoney = source.readString();
		nowMoney = source.readString();

	}

	/**
	 * Leaves every field null or false for the setters to fill.
	 */
	public ShopData() {
		super();
	}

}
