/*
 * Holds an activation code's ID and its code value as a plain bean with getters and setters.
 */
package com.lorvitro.entity;

/**
 * 激活码
 */
public class ActivationCode {
	private String acId; // 激活码ID
	private String aCode; // activationCode

	public String getAcId() {
		return acId;
	}

	public void setAcId(String acId) {
		this.acId = acId;
	}

	public String getaCode() {
		return aCode;
	}

	public void setaCode(String aCode) {
		this.aCode = aCode;
	}

}
