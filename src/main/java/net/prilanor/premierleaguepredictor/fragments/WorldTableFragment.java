/*
 * Shows a table of teams in a list. onCreateView inflates the layout and keeps its ListView, and
 * setWorldTable later fills that list by wrapping the given teams in a TableListViewAdapter.
 */
package net.prilanor.premierleaguepredictor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.adapters.TableListViewAdapter;
import net.prilanor.premierleaguepredictor.models.Team;

public class WorldTableFragment extends BaseFragment {

	ListView listViewCalculatorTable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_world_table, null);

		listViewCalculatorTable = (ListView) rootView.findViewById(R.id.list_table);
		
		return rootView;
	}

	public void setWorldTable(ArrayList<Team> result) {
		// A result that arrives while the fragment is not added to an activity is dropped, and the
		// list is left untouched.
		if (isAdded()) {
			listViewCalculatorTable.setAdapter(new TableListViewAdapter(result));
		}
	}
	
}
