/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry serves here: a support-v4
 * FragmentActivity whose support action bar wraps the framework action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null) {
			// Never null, even with no action bar; appcompat returns null then.
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
