package com.lorvitro.entity;

/**
 * 推荐应用。 The fields are bound by name in the app recommend list.
 */
public class Recomapp {
	private String iconUrl;
	private String name;
	private String desc;
	private String chargeType;
}
