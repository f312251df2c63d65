/*
 * Binds the same row layout as the assigned-tasks list. Each EmployeeDetails gets a 1-based
 * number, contact, company, address and description, and rows are reused through a holder kept in
 * the view tag. The row button hands that row's task, stamped with the adapter's title, to the
 * CustomerHolder singleton and opens the detail activity. Because it uses plain startActivity, any
 * Context is accepted and no result comes back to the caller.
 */
package com.cts.adapters;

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

public class AssignedTasksContextAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Static, so every new adapter's constructor replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater=null;
	private ArrayList<EmployeeDetails> tasks;
	private String title;
	
	public AssignedTasksContextAdapter(Context context, ArrayList<EmployeeDetails> tasks, String title) {
		this.context = context;
		this.tasks = tasks; 
		this.title = title;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		
		// Position 0 shows "1", position 4 shows "5".
		holder.transactionNo.setText("" + (position+1));
		holder.contactPerson.setText(task.getContactName());
		holder.companyName.setText(task.getCompanyName());
		holder.address.setText(task.getAddress());
		holder.description.setText(task.getDescription());
		
		// Read back from the tag at click time, so a recycled row opens the task now bound to it.
		holder.moreButton.setTag(task);
		
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				EmployeeDetails tag = (EmployeeDetails)view.getTag();
				// Sets the title on the list's own task object, not on a copy, so it persists
				// after the screen returns.
				tag.setTitle(title);
				
				CustomerHolder.getInstance().setEmployeeDetails(tag);
				Intent i = new Intent(context, TodaysAlert_AssignedTasks_DetailsActivity.class);
				i.putExtra("title", title);				
				// No request code and no Activity cast are needed here, and the caller gets no
				// result back.
				context.startActivity(i);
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
		private Button moreButton;
	}
}
