package com.cts.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cts.swacpro.R;

/**
 * One help page: a feature's icon, title and description.
 */
public class HelpFragment extends Fragment {

	/**
	 * Values travel in the arguments Bundle so the platform can rebuild the fragment with them
	 * after a configuration change.
	 */
	public static HelpFragment newInstance(int icon, String title, String description) {
		HelpFragment fragment = new HelpFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("icon", icon);
		arguments.putString("title", title);
		arguments.putString("description", description);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View view = inflater.inflate(R.layout.help_fragment_layout, container, false);
		((ImageView) view.findViewById(R.id.helpiconimageView)).setImageResource(getArguments().getInt("icon"));
		((TextView) view.findViewById(R.id.helppagetitletextView)).setText(getArguments().getString("title"));
		((TextView) view.findViewById(R.id.helpdescriptiontextView)).setText(getArguments().getString("description"));
		return view;
	}
}
