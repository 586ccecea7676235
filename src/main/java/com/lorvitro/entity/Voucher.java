/*
 * Carries one coupon between lists and screens: its ids, name, icon, prices, counts, store, times,
 * status and two list-state flags. The favourites page builds instances with setters from a server
 * reply. writeToParcel flattens every field into a Parcel, and CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads the same fields back in the same order.
 */
package com.lorvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代金券。 Passed between screens as a Parcelable (extra "voucher").
 */
public class Voucher implements Parcelable {
	/**
	 * id is the coupon id. scId, filled from the favourite record's id, is the value the
	 * favourites delete request sends.
	 */
	private String id;
	private String orderId;
	private String name;
	private String iconUrl;
	/**
	 * The favourites page stores the prices with a currency string in front, so they are display
	 * text rather than numbers.
	 */
	private String curPrice;
	private String orgPrice;
	/**
	 * This is display text too: the favourites page stores the count followed by a suffix string.
	 */
	private String orderCount;
	private String distance;
	private String saleType;
	private String couponShopUrl;
	private String storeId;
	private String storeName;
	private String buildtime;
	private String validtime;
	private String scId;
	private String noUseCount;
	private int status;
	private boolean editable;
	private boolean checked;

	public Voucher() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: sixteen strings, then
	 * status, editable and checked as ints. A Parcel carries no field names, so adding, removing
	 * or reordering a field must be done in both places, or values land in the wrong fields.
	 */
	private Voucher(Parcel in) {
		id = in.readString();
		orderId = in.readString();
		name = in.readString();
		iconUrl = in.readString();
		curPrice = in.readString();
		orgPrice = in.readString();
		orderCount = in.readString();
		distance = in.readString();
		saleType = in.readString();
		couponShopUrl = in.readString();
		storeId = in.readString();
		storeName = in.readString();
		buildtime = in.readString();
		validtime = in.readString();
		scId = in.readString();
		noUseCount = in.readString();
		status = in.readInt();
		// Booleans travel as ints. 1 reads as true and any other value as false, matching the 1 or
		// 0 written below.
		editable = in.readInt() == 1;
		checked = in.readInt() == 1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getCurPrice() {
		return curPrice;
	}

	public void setCurPrice(String curPrice) {
		this.curPrice = curPrice;
	}

	public String getOrgPrice() {
		return orgPrice;
	}

	public void setOrgPrice(String orgPrice) {
		this.orgPrice = orgPrice;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public String getCouponShopUrl() {
		return couponShopUrl;
	}

	public void setCouponShopUrl(String couponShopUrl) {
		this.couponShopUrl = couponShopUrl;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getBuildtime() {
		return buildtime;
	}

	public void setBuildtime(String buildtime) {
		this.buildtime = buildtime;
	}

	public String getValidtime() {
		return validtime;
	}

	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public String getScId() {
		return scId;
	}

	public void setScId(String scId) {
		this.scId = scId;
	}

	public void setNoUseCount(String noUseCount) {
		this.noUseCount = noUseCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	@Override
	public int describeContents() {
		// 0 means the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so fields that were never set come
		// back null rather than empty.
		dest.writeString(id);
		dest.writeString(orderId);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeString(curPrice);
		dest.writeString(orgPrice);
		dest.writeString(orderCount);
		dest.writeString(distance);
		dest.writeString(saleType);
		dest.writeString(couponShopUrl);
		dest.writeString(storeId);
		dest.writeString(storeName);
		dest.writeString(buildtime);
		dest.writeString(validtime);
		dest.writeString(scId);
		dest.writeString(noUseCount);
		dest.writeInt(status);
		dest.writeInt(editable ? 1 : 0);
		dest.writeInt(checked ? 1 : 0);
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds a Voucher, for example
	 * when a receiving screen reads the "voucher" extra. newArray only allocates the typed array.
	 */
	public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {

		@Override
		public Voucher createFromParcel(Parcel in) {
			return new Voucher(in);
		}

		@Override
		public Voucher[] newArray(int size) {
			return new Voucher[size];
		}
	};
}
