/*
 * Shows assigned tasks, one row per EmployeeDetails with a running number, contact, company,
 * address and description, and opens a detail screen from each row's button. The button carries
 * its row's task as a tag. A click stamps the adapter's title onto that task, parks it in the
 * CustomerHolder singleton and starts the detail activity for a result. The hosting activity then
 * receives the outcome in onActivityResult with request code 1. The intent itself carries only the
 * title; the task travels through the holder.
 */
package com.cts.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cts.model.EmployeeDetails;
import com.cts.swacpro.R;
import com.cts.swacpro.TodaysAlert_AssignedTasks_DetailsActivity;
import com.cts.utils.CustomerHolder;

import java.util.ArrayList;

public class AssignedTasksAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Static, so every adapter instance uses the inflater from the most recently constructed one.
	 */
	private static LayoutInflater inflater=null;
	private ArrayList<EmployeeDetails> tasks;
	private String title;
	
	public AssignedTasksAdapter(Context context, ArrayList<EmployeeDetails> tasks, String title) {
		// The cast throws ClassCastException unless the context is an Activity, which
		// startActivityForResult below needs.
		this.activity = (Activity)context;
		this.tasks = tasks; 
		this.title = title;
		inflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		EmployeeDetails task = tasks.get(position);
		
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.todaysalerts_assignedtasks_listitem_layout, null);
			holder.transactionNo = (TextView)view.findViewById(R.id.transactionnotextView);
			holder.contactPerson = (TextView)view.findViewById(R.id.contactpersontextView);
			holder.companyName = (TextView)view.findViewById(R.id.tcompanynametextView);
			holder.description = (TextView)view.findViewById(R.id.descriptiontextView);
			holder.address = (TextView)view.findViewById(R.id.addresstextView);
			holder.moreButton = (Button)view.findViewById(R.id.morebutton);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder) view.getTag();
		
		// Numbers are 1-based: position 0 shows "1".
		holder.transactionNo.setText("" + (position+1));
		holder.contactPerson.setText(task.getContactName());
		holder.companyName.setText(task.getCompanyName());
		holder.address.setText(task.getAddress());
		holder.description.setText(task.getDescription());
		
		// The listener reads the task back from this tag at click time, so a recycled row's button
		// opens the task now bound to it, not the one it first showed.
		holder.moreButton.setTag(task);
		
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				EmployeeDetails tag = (EmployeeDetails)view.getTag();
				// Mutates the task object held in the list itself, so the title stays set on it
				// after the detail screen closes.
				tag.setTitle(title);
				
				// Set before the activity is started, so the holder already holds this task when
				// the new screen is created.
				CustomerHolder.getInstance().setEmployeeDetails(tag);
				Intent i = new Intent(activity, TodaysAlert_AssignedTasks_DetailsActivity.class);
				i.putExtra("title", title);				
				activity.startActivityForResult(i, 1);
			}
		});
		
		return view;
	}
	
	public static class ViewHolder {
		public TextView transactionNo;
		public TextView contactPerson;
		public TextView companyName;
		public TextView description;
		public TextView address;
		/**
		 * Private, yet getView can assign it because the holder is nested inside this adapter.
		 */
		private Button moreButton;
	}
}
