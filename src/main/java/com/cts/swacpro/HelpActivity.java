/*
 * Shows a swipeable help guide whose pages come from HelpPagerAdapter, with a circle indicator
 * under the pager and a back button that closes the screen. Page positions index two parallel
 * nine-entry arrays, TITLES and pageColors, so each page change updates the title text and the
 * background colour of the root layout. Page 0's title, colour and indicator position are set once
 * in onCreate, before the page listener is attached.
 */
package com.cts.swacpro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cts.adapters.HelpPagerAdapter;
import com.cts.callback.MarkerCallback;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HelpActivity extends FragmentActivity implements MarkerCallback{
	
	/**
	 * Indexed by page position in onPageSelected; keep it the same length and order as pageColors,
	 * since a position past the ninth entry throws ArrayIndexOutOfBoundsException.
	 */
	protected static final String[] TITLES = new String[] {"Create Self Task", "Day Report", "Today's Tasks", "Announcements",
		"Assigned Tasks","Pending Tasks","Reminders","Pending Reminders","Others"};
	
	private HelpPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private Button backButton;
	private TextView titleView;
	private RelativeLayout rootLayout;
	private PageIndicator pageIndicator;
	/**
	 * Holds colour resource ids, not colour values; each id is resolved with getColor only when
	 * its page is shown.
	 */
	private int[] pageColors = {R.color.green_signin,R.color.blue_dayreports,
			R.color.purple_notifications,R.color.orange_todaysalerts,R.color.green_signin,
			R.color.blue_dayreports,R.color.purple_notifications,R.color.orange_todaysalerts,
			R.color.green_signin};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		rootLayout=(RelativeLayout)findViewById(R.id.helplayout);
		titleView=(TextView)findViewById(R.id.helptitletextView);
		backButton=(Button)findViewById(R.id.helpbackbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager(),this);
		viewPager = (ViewPager)findViewById(R.id.helppager);
		viewPager.setAdapter(pagerAdapter);
		pageIndicator = (CirclePageIndicator)findViewById(R.id.helpindicator);
		((CirclePageIndicator) pageIndicator).setViewPager(viewPager);
		
		// The indicator takes sizes in pixels, so the dp values are scaled by screen density: at
		// density 2.0 the radius becomes 20 px and the stroke 4 px.
		final float density = getResources().getDisplayMetrics().density;
		((CirclePageIndicator) pageIndicator).setRadius(10 * density);
		((CirclePageIndicator) pageIndicator).setFillColor(getResources().getColor(R.color.white));
		((CirclePageIndicator) pageIndicator).setStrokeColor(getResources().getColor(R.color.white));
		((CirclePageIndicator) pageIndicator).setStrokeWidth(2 * density);
		// The page listener is only attached below, so page 0's title, colour and indicator state
		// are applied here directly.
		viewPager.setCurrentItem(0);
		titleView.setText(TITLES[0]);
		rootLayout.setBackgroundColor(getResources().getColor(pageColors[0]));
		((CirclePageIndicator) pageIndicator).setCurrentItem(0);
		
		// setOnPageChangeListener keeps a single listener on the pager, so the indicator's current
		// item is also pushed from here on every selection.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				titleView.setText(TITLES[position]);
				rootLayout.setBackgroundColor(getResources().getColor(pageColors[position]));
				((CirclePageIndicator) pageIndicator).setCurrentItem(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
}
