/*
 * Shows the about_activity screen, with a list filled by AboutAdapter and a back button that
 * finishes the activity.
 */
package com.cts.swacpro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cts.adapters.AboutAdapter;

public class AboutActivity extends Activity{

	private ListView listView;
	private Button backButton;
	private AboutAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		
		listView = (ListView) findViewById(R.id.aboutlistView);
		backButton = (Button) findViewById(R.id.aboutbackbutton);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The adapter gets this activity as its context, and the list shows whatever rows the
		// adapter supplies.
		adapter = new AboutAdapter(AboutActivity.this);
		listView.setAdapter(adapter);
	}
}
