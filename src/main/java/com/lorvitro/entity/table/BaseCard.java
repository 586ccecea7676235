/*
 * Holds one card's number and money amount as text, plus an int id.
 */
package com.lorvitro.entity.table;

/**
 * 基础银行卡。
 */
public class BaseCard {
	private int id;
	private String cardNum;
	private String money;

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
