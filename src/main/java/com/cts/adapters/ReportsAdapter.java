/*
 * Lists day-report entries, one row per AddressInfo, showing a row number, time, company name,
 * status and description. The numbers count down from the list size, so the first row has the
 * highest number. Rows are inflated once and reused through a holder stored in the view tag.
 */
package com.cts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cts.model.AddressInfo;
import com.cts.swacpro.R;

import java.util.ArrayList;

public class ReportsAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater=null;
	private ArrayList<AddressInfo> reports;
	
	public ReportsAdapter(Context context,ArrayList<AddressInfo> reports) {
		this.context = context;
		this.reports = reports;	
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {	
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		AddressInfo report = reports.get(position);
		ViewHolder holder;
		
		if (view == null) {
			
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.reports_listitem_layout, null);
			holder.dateLabel = (TextView) view.findViewById(R.id.datetimetextViewlabel);
			holder.number = (TextView)view.findViewById(R.id.tnotextView);
			holder.dateTime = (TextView)view.findViewById(R.id.datetimetextView);
			holder.companyName = (TextView)view.findViewById(R.id.tcompanynametextView);
			holder.description = (TextView)view.findViewById(R.id.descriptiontextView);
			holder.status = (TextView)view.findViewById(R.id.tcompanystatustextView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// The same label text is written on every bind, whichever report the row shows.
		holder.dateLabel.setText("Time: ");
		// rows are numbered in descending order
		int number = reports.size() - position;
		// With 5 reports, position 0 shows 5 and position 4 shows 1; the value is recomputed from
		// the current size on each bind, so numbers shift when the list grows and rows are
		// redrawn.
		holder.number.setText("" + number);
		holder.dateTime.setText(report.getTime());
		holder.companyName.setText(report.getCompanyName());	
		holder.status.setText(report.getStatus());
		holder.description.setText(report.getDescription());
		
		return view;
	}

	public static class ViewHolder {
		public TextView dateLabel;
		public TextView number;
		public TextView dateTime;
		public TextView companyName;
		public TextView description;
		public TextView status;
	}
}
