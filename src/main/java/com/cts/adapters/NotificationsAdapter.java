/*
 * Lists notifications, one row per ContactInfo, showing the sent date cut down to its date part,
 * the details text and the header text. Rows are inflated once and reused through a holder stored
 * in the view tag.
 */
package com.cts.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cts.model.ContactInfo;
import com.cts.swacpro.R;

import java.util.ArrayList;

public class NotificationsAdapter extends BaseAdapter {
	
	private Activity activity;
	private static LayoutInflater inflater=null;
	private ArrayList<ContactInfo> notifications;
	private String date;

	public NotificationsAdapter(Context context,ArrayList<ContactInfo> notifications,String date) {
		// The cast throws ClassCastException unless the context is an Activity.
		this.activity = (Activity)context;
		this.notifications = notifications;
		this.date = date;
		inflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	@Override
	public Object getItem(int position) {	
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		// getSentDate must not return null, or contains below throws.
		ContactInfo announcement = notifications.get(position);
		
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.notifications_internal_listitem_layout, null);		
			holder.date = (TextView) view.findViewById(R.id.datetextView);
			holder.notes = (TextView)view.findViewById(R.id.notificationstextView);
			holder.title = (TextView)view.findViewById(R.id.notificationstitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// A value without a capital T is shown exactly as stored.
		String dt = announcement.getSentDate();
		
		// keep only the date part of a date-time value
		if(dt.contains("T")) {
			// The split is case-sensitive and treats "T" as a one-letter pattern, so
			// "<date>T<time>" becomes "<date>".
			String[] parts = dt.split("T");
			// Only the text before the first T is kept; a value that starts with T leaves an empty
			// date.
			dt = parts[0];
		}
		
		holder.date.setText(dt);
		holder.notes.setText(announcement.getDetails());
		holder.title.setText(announcement.getHeaderText());
		
		return view;
	}

	public static class ViewHolder {
		public TextView date;
		public TextView notes;
		public TextView title;
	}
}
