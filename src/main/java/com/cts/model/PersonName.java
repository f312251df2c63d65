package com.cts.model;

/**
 * The four today's-task counts.
 */
public class PersonName {

	/**
	 * The four counts stay text; a missing count is null rather than zero, so parse with care
	 * before showing or adding.
	 */
	private String todayTasks;
	private String pendingTasks;
	private String todayReminders;
	private String pendingReminders;

	public String getTodayTasks() {
		return todayTasks;
	}

	public void setTodayTasks(String todayTasks) {
		this.todayTasks = todayTasks;
	}

	public String getPendingTasks() {
		return pendingTasks;
	}

	public void setPendingTasks(String pendingTasks) {
		this.pendingTasks = pendingTasks;
	}

	public String getTodayReminders() {
		return todayReminders;
	}

	public void setTodayReminders(String todayReminders) {
		this.todayReminders = todayReminders;
	}

	public String getPendingReminders() {
		return pendingReminders;
	}

	public void setPendingReminders(String pendingReminders) {
		this.pendingReminders = pendingReminders;
	}
}
