/*
 * Holds an item's id, name, two price strings, image URL and order id, plus an int bought count
 * and three boolean flags. Every setter stores its value unchanged.
 */
package com.lorvitro.entity;

/**
 * 商品，也用作购物车中的一行。
 */
public class Good {
	private String itemId;
	private String itemName;
	/**
	 * itemcrPrice and itemorPrice are separate strings, and nothing here parses or compares them.
	 */
	private String itemcrPrice;
	private String itemorPrice;
	private String itemImageUrl;
	private String itemOrderId;
	/**
	 * Starts at 0, and no setter limits its range.
	 */
	private int buyedCount;
	/**
	 * editable, checkable and checked start false and are independent, so setting one never
	 * changes another. For example, a row can be checked while not checkable.
	 */
	private boolean editable;
	private boolean checkable;
	private boolean checked;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemcrPrice() {
		return itemcrPrice;
	}

	public void setItemcrPrice(String itemcrPrice) {
		this.itemcrPrice = itemcrPrice;
	}

	public void setItemorPrice(String itemorPrice) {
		this.itemorPrice = itemorPrice;
	}

	public String getItemImageUrl() {
		return itemImageUrl;
	}

	public void setItemImageUrl(String itemImageUrl) {
		this.itemImageUrl = itemImageUrl;
	}

	public String getItemOrderId() {
		return itemOrderId;
	}

	public void setItemOrderId(String itemOrderId) {
		this.itemOrderId = itemOrderId;
	}

	public int getBuyedCount() {
		return buyedCount;
	}

	public void setBuyedCount(int buyedCount) {
		this.buyedCount = buyedCount;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
