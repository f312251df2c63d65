package com.cts.model;

/**
 * A task, reminder or customer entry as submitted, kept offline when the submit fails.
 */
public class EmploymentRecord {

	/**
	 * The same fields fill both the submit request and the offline transaction row, so a new field
	 * has to be added to both.
	 */
	private String memberId;
	private String companyName;
	private String companyId;
	private String customerName;
	private String mobileNumber;
	private String email;
	private String status;
	private String description;
	/**
	 * Set by the entry screen as "yyyy-MM-dd HH:mm:ss" in the phone's local time at submit.
	 */
	private String updatedDatetime;
	private String latitude;
	private String longitude;
	/**
	 * Empty unless the status is "Reminder"; then it is the picked "yyyy-MM-dd" and "HH:mm" joined
	 * by a space.
	 */
	private String reminderDate;
	/**
	 * The entry screen copies the description here; only the offline row stores it, the request
	 * does not send it.
	 */
	private String remarks;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdatedDatetime() {
		return updatedDatetime;
	}

	public void setUpdatedDatetime(String updatedDatetime) {
		this.updatedDatetime = updatedDatetime;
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

	public String getReminderDate() {
		return reminderDate;
	}

	public void setReminderDate(String reminderDate) {
		this.reminderDate = reminderDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
