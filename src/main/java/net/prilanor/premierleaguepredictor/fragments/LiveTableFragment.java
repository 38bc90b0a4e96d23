/*
 * Shows the live league table in a single list that setLiveTable fills with a fresh
 * TableListViewAdapter each time data is delivered.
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

public class LiveTableFragment extends BaseFragment {

    private ListView listViewTable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_table, null);

        listViewTable = (ListView) v.findViewById(R.id.list_table);

        return v;
    }

    /**
     * Data delivered while the fragment is not added is dropped, since its list view may not
     * exist; each accepted call replaces the adapter and so the whole table.
     */
    public void setLiveTable(ArrayList<Team> result) {
        if (isAdded()) {
            listViewTable.setAdapter(new TableListViewAdapter(result));
        }
    }
}
