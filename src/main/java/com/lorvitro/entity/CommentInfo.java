package com.lorvitro.entity;

import java.io.Serializable;

/**
 * 评论。 reUser, reContent, rbValue and reTime are bound by name in the comment lists.
 */
public class CommentInfo implements Serializable {
	private String reUser;
	private String reContent;
	private String rbValue;
	private String reTime;
	private String shopName;

	public void setReUser(String reUser) {
		this.reUser = reUser;
	}

	public void setReContent(String reContent) {
		this.reContent = reContent;
	}

	public void setRbValue(String rbValue) {
		this.rbValue = rbValue;
	}

	public void setReTime(String reTime) {
		this.reTime = reTime;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
