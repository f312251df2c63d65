/*
 * Lists a fixed set of help topics, each row showing a numbered title and its description taken
 * from two parallel arrays at the same position. Rows are inflated once and reused through a
 * holder kept in the view tag.
 */
package com.cts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cts.swacpro.R;

public class HelpOthersAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Parallel to descriptions: entry i of each array belongs to the same row, so a new topic must
	 * be added to both at the same index.
	 */
	protected static final String[] titles = new String[] { "Show Route", "Check in / Checkout","App Info"};
	protected static final String[] descriptions = new String[] { 
		"This feature provides the optimal driving route plan with step by step instructions from your current location to the targeted client location you set.",
		"This feature displays the  check-in and check-out time of field staff so that companies can keep track of their time sheet.",
		"This feature helps field staff to know the app details such as version name, app information and days left to expiry."}; 
	/**
	 * Static, so each new adapter replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater=null;
	
	public HelpOthersAdapter(Context context) {
		this.context = context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The row count comes from titles alone, so descriptions must be at least as long or
		// getView throws ArrayIndexOutOfBoundsException.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		String title = titles[position];
		String description = descriptions[position];
		
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.help_others_listitem_layout, null);
			holder.title = (TextView) view.findViewById(R.id.helptitletextView);
			holder.content = (TextView) view.findViewById(R.id.helpcontenttextView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// No space follows the dot: position 0 shows "1.Show Route".
		holder.title.setText((position + 1) + "." + title);
		holder.content.setText(description);
		
		return view;
	}
	
	public static class ViewHolder {
		public TextView title;
		public TextView content;
	}
}
