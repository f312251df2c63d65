/*
 * Stand-in for ViewPagerIndicator's PageIndicator: an indicator bound to a ViewPager.
 */
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

	void setViewPager(ViewPager view);

	void setCurrentItem(int item);
}
