package com.cts.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cts.adapters.HelpOthersAdapter;
import com.cts.swacpro.R;

/**
 * The last help page: the list of the other features.
 */
public class HelpOthersFragment extends Fragment {

	/**
	 * The list rows come wholly from HelpOthersAdapter; this page adds none of its own.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help_others_fragment_layout, container, false);
		((ListView) view.findViewById(R.id.helpotherslistView)).setAdapter(new HelpOthersAdapter(getActivity()));
		return view;
	}
}
