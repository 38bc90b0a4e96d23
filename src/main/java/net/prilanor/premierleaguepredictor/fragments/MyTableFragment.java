/*
 * Shows the user's own table in a single list that setMyTable refills with a new
 * TableListViewAdapter whenever data is delivered.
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

public class MyTableFragment extends BaseFragment {

    ListView listViewCalculatorTable;

    public MyTableFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_table, null);

        listViewCalculatorTable = (ListView) v.findViewById(R.id.list_table);

        return v;
    }

    /**
     * Data delivered before the fragment is added, or after it is removed, is dropped; each
     * accepted call builds a new adapter and so replaces the whole table.
     */
    public void setMyTable(ArrayList<Team> result) {
        if (isAdded()) {
            listViewCalculatorTable.setAdapter(new TableListViewAdapter(result));
        }
    }
}
