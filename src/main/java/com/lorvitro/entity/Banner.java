/*
 * Holds a category's id, name and image URL as strings, stored without checks.
 */
package com.lorvitro.entity;

/**
 * 商城分类横幅。
 */
public class Banner {
	private String categoryId;
	private String categoryName;
	private String categoryImageUrl;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryImageUrl() {
		return categoryImageUrl;
	}

	public void setCategoryImageUrl(String categoryImageUrl) {
		this.categoryImageUrl = categoryImageUrl;
	}
}
