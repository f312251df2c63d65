package com.cts.model;

/**
 * One day-report row.
 */
public class AddressInfo {

	/**
	 * All fields hold text as received and are never parsed here.
	 */
	private String memberId;
	private String companyName;
	private String time;
	private String description;
	private String status;

	/**
	 * memberId has a setter but no getter, so it never leaves this object.
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
