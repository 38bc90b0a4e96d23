/*
 * Shows match results for one team at a time. The host supplies the teams through setTeams, which
 * fills a spinner. Selecting a team requests that team's results from PLPHTTPClient, and a
 * successful response replaces the list adapter through setResults. The view must exist before
 * setTeams runs. No request is sent while Utils.isOnlineActivity returns false for the host.
 */
package net.prilanor.premierleaguepredictor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.activities.PLPBaseActivity;
import net.prilanor.premierleaguepredictor.adapters.ResultsListViewAdapter;
import net.prilanor.premierleaguepredictor.adapters.SelectTeamSpinnerAdapter;
import net.prilanor.premierleaguepredictor.models.Result;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class ResultsFragment extends BaseFragment {

    private Spinner spinnerTeam;
    private ListView listViewResults;

    public ResultsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_results, null);

        spinnerTeam = (Spinner) v.findViewById(R.id.spinner_team);
        listViewResults = (ListView) v.findViewById(R.id.list_results);

        return v;
    }

    /**
     * Ignored when the fragment is not added, so teams delivered then install no spinner and
     * trigger no requests.
     */
    public void setTeams(ArrayList<Team> teams) {
        if (isAdded()) {
            spinnerTeam.setAdapter(new SelectTeamSpinnerAdapter(getActivity(), teams));
            spinnerTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Team team = (Team) adapterView.getItemAtPosition(i);

                    // Each selection sends its own request with the chosen team's id.
                    getResultsForTeam(team.getId());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Both checks keep a response that returns after the fragment is gone away from its view; an
     * accepted response replaces the list as a whole.
     */
    public void setResults(ArrayList<Result> result) {
        if (isAdded() && getActivity() != null) {
            listViewResults.setAdapter(new ResultsListViewAdapter(getActivity(), result));
        }
    }

    private void getResultsForTeam(String teamId) {
        if (Utils.isOnlineActivity(getActivity())) {
            // The host activity is cast to PLPBaseActivity, so the fragment must be attached to
            // one. Errors and API error lists are ignored, which leaves the previous results on
            // screen.
            PLPHTTPClient.getInstance().getFixturesResults((PLPBaseActivity) getActivity(), teamId, new OperationCallback<ArrayList<Result>>() {
                @Override
                protected void onCompleted(ArrayList<Result> result) {
                    setResults(result);
                }

                @Override
                protected void onError(Exception e) {

                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> apiError) {

                }
            });
        }
    }
}
