/*
 * Holds one ticket's five strings and its int status, and is Parcelable so it can go into an
 * Intent or Bundle. writeToParcel writes the strings and then the status, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.lorvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电影票。 status: 1 未使用, 2 已使用, 3 已过期.
 */
public class CinemaTicket implements Parcelable {
	private String id;
	private String filmName;
	private String showTime;
	private String orderTime;
	private String filmIcon;
	private int status;

	public CinemaTicket() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly. Swapping two lines puts one string into the
	 * other's field, and moving readInt misreads everything after it.
	 */
	private CinemaTicket(Parcel in) {
		id = in.readString();
		filmName = in.readString();
		showTime = in.readString();
		orderTime = in.readString();
		filmIcon = in.readString();
		status = in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getFilmIcon() {
		return filmIcon;
	}

	public void setFilmIcon(String filmIcon) {
		this.filmIcon = filmIcon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(filmName);
		dest.writeString(showTime);
		dest.writeString(orderTime);
		dest.writeString(filmIcon);
		dest.writeInt(status);
	}

	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so it must
	 * keep that name.
	 */
	public static final Parcelable.Creator<CinemaTicket> CREATOR = new Parcelable.Creator<CinemaTicket>() {

		@Override
		public CinemaTicket createFromParcel(Parcel in) {
			return new CinemaTicket(in);
		}

		@Override
		public CinemaTicket[] newArray(int size) {
			return new CinemaTicket[size];
		}
	};
}
