/*
 * Holds one row of the local user table: server user id, login name and password, profile name,
 * email and picture, home and company addresses with coordinates, login date, a money count, and
 * whether this user is logged in.
 */
package com.lorvitro.entity.table;

/**
 * 登录用户，存于 sopay.db。 Field names are the column names (userName and loginStatus are queried).
 * homeLatlng and companyLatlng hold "lat,lng".
 */
public class UserInfo {
	/**
	 * id is the local row key and has only a getter here. userId is the separate id that the
	 * favourites pages send to the server.
	 */
	private int id;
	private String userId;
	private String userName;
	private String userPassword;
	private String userNickname;
	private String userEmail;
	private String userPicurl;
	private String userPicoder;
	private String homeAddress;
	private String homeLatlng;
	private String companyAddress;
	private String companyLatlng;
	private String loginDate;
	/**
	 * soMoney is an int, unlike the text amounts in the other entities, so a fractional amount
	 * cannot be stored here.
	 */
	private int soMoney;
	/**
	 * The favourites pages get the logged-in user through UserInfoDao.getCurrentLoginUser. When no
	 * user is logged in, that user can be null.
	 */
	private boolean loginStatus;

	public int getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPicurl() {
		return userPicurl;
	}

	public void setUserPicurl(String userPicurl) {
		this.userPicurl = userPicurl;
	}

	public String getUserPicoder() {
		return userPicoder;
	}

	public void setUserPicoder(String userPicoder) {
		this.userPicoder = userPicoder;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getHomeLatlng() {
		return homeLatlng;
	}

	public void setHomeLatlng(String homeLatlng) {
		this.homeLatlng = homeLatlng;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyLatlng() {
		return companyLatlng;
	}

	public void setCompanyLatlng(String companyLatlng) {
		this.companyLatlng = companyLatlng;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public int getSoMoney() {
		return soMoney;
	}

	public void setSoMoney(int soMoney) {
		this.soMoney = soMoney;
	}

	public boolean isLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(boolean loginStatus) {
		this.loginStatus = loginStatus;
	}
}
