package com.cts.model;

/**
 * The dashboard counts: today's alerts and announcements.
 */
public class LoginInfo {

	/**
	 * Both counts stay text as received; parse them before comparing or adding.
	 */
	private String totalAlerts;
	private String totalNotifications;

	public String getTotalAlerts() {
		return totalAlerts;
	}

	public void setTotalAlerts(String totalAlerts) {
		this.totalAlerts = totalAlerts;
	}

	public String getTotalNotifications() {
		return totalNotifications;
	}

	public void setTotalNotifications(String totalNotifications) {
		this.totalNotifications = totalNotifications;
	}
}
