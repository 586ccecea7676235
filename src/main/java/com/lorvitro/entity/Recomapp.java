package com.lorvitro.entity;

import java.util.Map;

/**
 * 推荐应用。 The fields are bound by name in the app recommend list.
 */
public class Recomapp {
	private String iconUrl;
	private String name;
	private String desc;
	private String chargeType;

	/** One app of the APP_RECOMMEND reply. */
	public Recomapp(Map<?, ?> app) {
		iconUrl = app.get("iconUrl") + "";
		name = app.get("name") + "";
		desc = app.get("desc") + "";
		chargeType = app.get("chargeType") + "";
	}
}
