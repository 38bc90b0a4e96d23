/*
 * Feeds a Spinner from a list of Team objects. The closed view and each dropdown row use the
 * platform's simple spinner layouts, and both show only the team's name. The list is kept by
 * reference, so changes to it show up once the spinner asks for its rows again.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.models.Team;

/**
 * Team picker rows show the team's name; getItem gives the Team itself.
 */
public class SelectTeamSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Team> teams;

    public SelectTeamSpinnerAdapter(Context context, ArrayList<Team> teams) {
        this.inflater = LayoutInflater.from(context);
        this.teams = teams;
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Team getItem(int i) {
        return teams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change if the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return bind(position, view, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return bind(position, view, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * This is shared by both views, which differ only in layout. It reuses the recycled view when
     * one is given and inflates one otherwise, then casts the root to TextView because both
     * platform layouts have a TextView at the root.
     */
    private View bind(int position, View view, ViewGroup parent, int layout) {
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
        }
        ((TextView) view).setText(teams.get(position).getName());
        return view;
    }
}
