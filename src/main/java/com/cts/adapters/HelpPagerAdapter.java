/*
 * Supplies the pages of a help pager. Each feature page is a HelpFragment built from the icon,
 * title and description at the same index, and the final page is a HelpOthersFragment. The page
 * count is taken from the descriptions array, so the three arrays and the last-page check must
 * stay aligned.
 */
package com.cts.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cts.callback.MarkerCallback;
import com.cts.help.HelpFragment;
import com.cts.help.HelpOthersFragment;
import com.cts.swacpro.R;

public class HelpPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Nine entries for nine pages; the last, empty one is never passed to a fragment and only
	 * makes descriptions.length count the final page.
	 */
	protected static final String[] descriptions = new String[] { "This feature helps field staff to instantly capture all the necessary customer details at the time of visit to the location and update to the office.",
		"This feature helps field staff  to quickly view the transactions of work done "
		+ "for that particular day that can used to generate business insights.",
		"This feature helps field staff to quickly get the list of tasks, reminders, pending tasks and pending reminders to be performed for that particular day as assigned by the sales manager.",
		"This feature allows companies to automatically send notifications to their field staff about  upcoming scheduled tasks, any emergency notifications, etc",
		"This feature helps field staff to quickly get the list of tasks to be performed for that particular day as assigned by the employer.",
		"This feature reminds field staff about the list of tasks assigned by the sales manager that were not performed from the day of joining.",
		"This feature allows field staff to schedule reminders for tasks to be performed prior to work time so that they stay on top of activities in the field.",
		"This feature notifies field staff about the list of pending reminders for the schdules tasks that have not been attended."
		,"" }; 
	/**
	 * Also nine entries, indexed like descriptions; the last is never read by getItem.
	 */
	protected static final String[] titles = new String[] { "Create Self Task", "Day Report",
		"Today's Tasks", "Notifications", "Assigned Tasks", "Pending Tasks", "Reminders", "Pending Reminders","Others" };
	/**
	 * One entry shorter than titles and descriptions, because position 8 returns before icons[pos]
	 * is read; a new feature page must go before the final entry of titles and descriptions and at
	 * the end of icons.
	 */
	private int[] icons = {R.drawable.customer_help,R.drawable.day_help,R.drawable.today_help,
		R.drawable.notifications_help,R.drawable.assigned_help,R.drawable.pending_help,
		R.drawable.reminder_help,R.drawable.preminder_help};
	
	private MarkerCallback listener;
	/**
	 * Fixed at 9 when the adapter is created; later changes to the arrays' contents do not alter
	 * it.
	 */
	private int count = descriptions.length;

	public HelpPagerAdapter(FragmentManager fm, MarkerCallback listener) {
		super(fm);
		this.listener = listener;
	}

	@Override
	public Fragment getItem(int pos) {
		// the last page lists the remaining features
		if (pos == count-1) {
			return new HelpOthersFragment();
		}
		// For example, pos 2 builds a page from today_help, "Today's Tasks" and its matching
		// description.
		return HelpFragment.newInstance(icons[pos],titles[pos], descriptions[pos]);
	}

	@Override
	public int getCount() {
		return count;
	}
}
