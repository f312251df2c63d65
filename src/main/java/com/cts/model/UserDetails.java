package com.cts.model;

/**
 * The signed-in member as the IMEI check and the local user table keep it.
 */
public class UserDetails {

	/**
	 * id has a setter only.
	 */
	private String id;
	private String imei;
	/**
	 * Sent as Company_Id with every location post.
	 */
	private String companyId;
	/**
	 * LocationService posts nothing while this is null or empty, so a missing member id stops
	 * location reporting.
	 */
	private String memberId;
	private String userName;
	private String password;
	private String companyName;
	private String versionType;
	private String status;
	/**
	 * intervalTime, startTime and endTime stay text; LocationService takes its interval from
	 * preferences, not from here.
	 */
	private String intervalTime;
	private String startTime;
	private String endTime;
	private String ioStatus;
	private String insertDate;

	public void setId(String id) {
		this.id = id;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getVersionType() {
		return versionType;
	}

	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(String intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getIoStatus() {
		return ioStatus;
	}

	public void setIoStatus(String ioStatus) {
		this.ioStatus = ioStatus;
	}

	public String getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(String insertDate) {
		this.insertDate = insertDate;
	}
}
