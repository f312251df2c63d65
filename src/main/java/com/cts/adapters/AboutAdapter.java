/*
 * Backs a list view with six fixed feature phrases, one row per string in the order they are
 * added, each shown in a single text view. A row is inflated only when the list offers no view to
 * reuse; a reused row gets its text view back from the holder stored in its tag.
 */
package com.cts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cts.swacpro.R;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {
	
	private ArrayList<String> items;
	/**
	 * Static, so each new adapter's constructor replaces the inflater that every instance of this
	 * class uses.
	 */
	private static LayoutInflater inflater=null;
	
	public AboutAdapter(Context context) {
		items = new ArrayList<String>();
		items.add("Keep better track of sales and leads");
		items.add("Improve reporting accuracy with work location");
		items.add("validation through mobile devices");
		items.add("Eliminate hours of data entry and timesheet");
		items.add("verification/ reconciliation");
		items.add("Optimize productivity of work force");
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {	
		
		String item = items.get(position);
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the root element's layout parameters are not resolved
			// against the list at this point.
			view = inflater.inflate(R.layout.about_listitem_layout, null);
			holder.text = (TextView)view.findViewById(R.id.abouttextView);
			view.setTag(holder);
		} else {
			// A recycled row already carries the holder attached in the branch above, so no id
			// lookups are repeated.
			holder = (ViewHolder) view.getTag();
		}

		holder.text.setText(item);
		
		return view;
	}
	public static class ViewHolder {
		public TextView text;
	}
}
