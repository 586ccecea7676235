/*
 * Holds one category or area entry: its display name, id, an amount, an icon path and the bachelor
 * flag.
 */
package com.lorvitro.entity;

/**
 * 分类或区域。 bachelor marks an entry that has no sub-types.
 */
public class VouType {
	private String typeName;
	private String id;
	private String amount;
	private String imgPath;
	private boolean bachelor;

	/**
	 * The no-argument form leaves every field null or false. The two-argument form sets only the
	 * name and id, so amount, imgPath and bachelor still need their setters.
	 */
	public VouType() {
	}

	public VouType(String typeName, String id) {
		this.typeName = typeName;
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setBachelor(boolean bachelor) {
		this.bachelor = bachelor;
	}
}
