/*
 * Holds one lottery order as nine strings, an int status and a list of strings, and is Parcelable
 * so it can go into an Intent or Bundle. writeToParcel writes the strings, then the status, then
 * the list, and the private Parcel constructor reached through CREATOR reads them back in that
 * order.
 */
package com.lorvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 彩票订单。 orderStatus: 4 中奖, 5 未中奖.
 */
public class Lottery implements Parcelable {
	private String orderId;
	/**
	 * count, gainMoney, multiple and orderPrice are strings, so nothing here parses them or
	 * compares them as numbers.
	 */
	private String count;
	private String gainMoney;
	private String issue;
	private String lotteryLabel;
	private String lotteryName;
	private String multiple;
	private String orderCreateTime;
	private String orderPrice;
	private int orderStatus;
	/**
	 * May be null. writeStringList and createStringArrayList carry null through as null, and a
	 * non-null list comes back as a new ArrayList.
	 */
	private List<String> lotteries;

	public Lottery() {
	}

	private Lottery(Parcel in) {
		orderId = in.readString();
		count = in.readString();
		gainMoney = in.readString();
		issue = in.readString();
		lotteryLabel = in.readString();
		lotteryName = in.readString();
		multiple = in.readString();
		orderCreateTime = in.readString();
		orderPrice = in.readString();
		orderStatus = in.readInt();
		// The list is read last because writeToParcel writes it last. A new field must go at the
		// same position in both methods.
		lotteries = in.createStringArrayList();
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGainMoney() {
		return gainMoney;
	}

	public void setGainMoney(String gainMoney) {
		this.gainMoney = gainMoney;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getLotteryLabel() {
		return lotteryLabel;
	}

	public void setLotteryLabel(String lotteryLabel) {
		this.lotteryLabel = lotteryLabel;
	}

	public String getLotteryName() {
		return lotteryName;
	}

	public void setLotteryName(String lotteryName) {
		this.lotteryName = lotteryName;
	}

	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	public void setOrderCreateTime(String orderCreateTime) {
		this.orderCreateTime = orderCreateTime;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<String> getLotteries() {
		return lotteries;
	}

	public void setLotteries(List<String> lotteries) {
		this.lotteries = lotteries;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout. The constructor reads orderId first and lotteries last,
		// and any mismatch moves every later value into the wrong field.
		dest.writeString(orderId);
		dest.writeString(count);
		dest.writeString(gainMoney);
		dest.writeString(issue);
		dest.writeString(lotteryLabel);
		dest.writeString(lotteryName);
		dest.writeString(multiple);
		dest.writeString(orderCreateTime);
		dest.writeString(orderPrice);
		dest.writeInt(orderStatus);
		dest.writeStringList(lotteries);
	}

	public static final Parcelable.Creator<Lottery> CREATOR = new Parcelable.Creator<Lottery>() {

		@Override
		public Lottery createFromParcel(Parcel in) {
			return new Lottery(in);
		}

		@Override
		public Lottery[] newArray(int size) {
			// Only allocates the array; its slots stay null until the caller fills them.
			return new Lottery[size];
		}
	};
}
