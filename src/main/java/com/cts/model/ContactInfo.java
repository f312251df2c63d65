package com.cts.model;

/**
 * One announcement row.
 */
public class ContactInfo {

	/**
	 * All three fields stay text; sentDate is not parsed, so any date format passes through
	 * unchanged.
	 */
	private String details;
	private String sentDate;
	private String headerText;

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getSentDate() {
		return sentDate;
	}

	public void setSentDate(String sentDate) {
		this.sentDate = sentDate;
	}

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
}
