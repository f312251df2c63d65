package com.cts.model;

/**
 * One task or reminder row of the today's-alerts lists; title is the list it was opened from.
 */
public class EmployeeDetails {

	/**
	 * Every field is a string, ids, dates and coordinates included; converting them is left to the
	 * reader.
	 */
	private String transactionId;
	private String companyName;
	private String memberId;
	private String companyId;
	private String transTypeId;
	private String contactName;
	private String mobileNo;
	private String email;
	private String statusId;
	private String transDate;
	private String description;
	private String address;
	private String clientStatus;
	/**
	 * Latitude and longitude stay text; parse them before any arithmetic.
	 */
	private String latitude;
	private String longitude;
	private String createdDate;
	/**
	 * title is not part of the task itself; it names the list the row was opened from.
	 */
	private String title;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * companyId, transTypeId, statusId and createdDate only have setters, so nothing reads them
	 * back from this object.
	 */
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public void setTransTypeId(String transTypeId) {
		this.transTypeId = transTypeId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getClientStatus() {
		return clientStatus;
	}

	public void setClientStatus(String clientStatus) {
		this.clientStatus = clientStatus;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
