package com.cts.soap;

import android.content.Context;

/**
 * Sends the Pro_Update_Tasks SOAP action and returns the server's Result text; the request and
 * reply are those of UpdateReminderService under another action.
 */
public class TaskUpdater extends UpdateReminderService {

	/**
	 * Only the SOAP action differs from the parent; the envelope and reply handling are inherited.
	 */
	public TaskUpdater() {
		soapAction = "http://tempuri.org/Pro_Update_Tasks";
	}

	public String updateTask(Context context, String envelope, String url) {
		return updateReminder(context, envelope, url);
	}
}
