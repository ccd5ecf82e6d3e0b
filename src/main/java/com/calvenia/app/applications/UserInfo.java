/*
 * Holds one account's cached profile, balances and bank details as plain fields with getters and
 * setters for the database library to read and write. Every value except the key is a String, so
 * numbers such as the balances stay text and must be parsed before any arithmetic.
 */
package com.calvenia.app.applications;

/**
 * The local profile cache, one row per account, stored with xUtils DbUtils. The int id is the
 * primary key (the server's user id), so saveOrUpdate replaces the row with the same id.
 * Values are written with String.valueOf(..) and may be the text "null".
 */
public class UserInfo {

	/**
	 * Defaults to 0 until set. Because it is the key, saving two objects that both still have 0
	 * leaves a single row.
	 */
	private int id;
	/** query column: every lookup is where("account", "=", ..) */
	private String account;
	/** cash balance */
	private String userRmb;
	/** avatar URL */
	private String userIcon;
	/**
	 * A field never set is null, which is different from the "null" text a written value can hold;
	 * blank checks need to handle both.
	 */
	private String realName;
	private String income;
	private String birthday;
	private String gender;
	private String area;
	private String address;
	private String phone;
	private String email;
	private String qq;
	private String weibo;
	private String weixin;
	/** gold-bean balance */
	private String yb;
	private String levelCode;
	/** recommender phone */
	private String recommend;
	/**
	 * bank, bankname and bankaccount are separate columns; nothing in this class keeps them
	 * consistent with one another.
	 */
	private String bank;
	/** account holder */
	private String bankname;
	private String bankaccount;

	/**
	 * The no-argument constructor lets the database library create an instance and fill its fields
	 * when reading a row back.
	 */
	public UserInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * account is the lookup value, so saving a changed account changes which queries find this
	 * row.
	 */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserRmb() {
		return userRmb;
	}

	public void setUserRmb(String userRmb) {
		this.userRmb = userRmb;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getYb() {
		return yb;
	}

	public void setYb(String yb) {
		this.yb = yb;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public void setLevelCode(String levelCode) {
		this.levelCode = levelCode;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public void setBankaccount(String bankaccount) {
		this.bankaccount = bankaccount;
	}
}
