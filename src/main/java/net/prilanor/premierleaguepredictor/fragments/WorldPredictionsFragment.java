/*
 * Shows pages of predictions for one team at a time and has no submit action. setTeams fills a
 * team spinner, and choosing a team loads page 0, which replaces the list adapter. Reaching the
 * last visible row requests the next page, which is appended. teamId and page are shared by the
 * scroll listener, the spinner listener and the network callbacks. A response for a team that is
 * no longer selected is dropped, and a failed scroll page rolls page back so that it is requested
 * again.
 */
package net.prilanor.premierleaguepredictor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.activities.PLPBaseActivity;
import net.prilanor.premierleaguepredictor.adapters.PredictionsListViewAdapter;
import net.prilanor.premierleaguepredictor.adapters.SelectTeamSpinnerAdapter;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class WorldPredictionsFragment extends BaseFragment {

    private Spinner spinnerTeam;
    private PullToRefreshListView listViewPredictions;
    private PredictionsListViewAdapter adapter;

    /**
     * Selected team's id; empty until a team is chosen. Each response's team is compared with it
     * to drop stale pages.
     */
    private String teamId;
    /**
     * Next scroll page to request. The first load uses page 0 and scroll pages start at 2: the
     * first scroll asks for 2 and leaves 3, the next asks for 3 and leaves 4.
     */
    private int page;

    public WorldPredictionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_world_predictions, null);

        teamId = "";
        // Reset whenever the view is created, so a recreated view starts paging from 2 again.
        page = 2;

        spinnerTeam = (Spinner) v.findViewById(R.id.spinner_team);
        listViewPredictions = (PullToRefreshListView) v.findViewById(R.id.list_predictions);
        listViewPredictions.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The request carries the value before the increment, so a second scroll asks for
                // the following page without waiting for this response.
                getPredictionsForTeam(teamId, page);
                page++;
            }
        });

        return v;
    }

    public void setTeams(ArrayList<Team> teams) {
        // Ignored when not added, so no spinner or requests exist until teams arrive while the
        // fragment is attached.
        if (isAdded()) {
            spinnerTeam.setAdapter(new SelectTeamSpinnerAdapter(getActivity(), teams));
            spinnerTeam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Team team = (Team) adapterView.getItemAtPosition(i);
                    teamId = team.getId();
                    // Paging restarts for the new team: page 0 replaces the list, and the next
                    // scroll asks for 2.
                    page = 2;
                    getPredictionsForTeam(teamId, 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    public void setPredictions(ArrayList<Prediction> result) {
        // A new adapter is built on each call, so every page shown before is discarded; the false
        // flag is the one difference from the adapter built by MyPredictionsFragment.
        adapter = new PredictionsListViewAdapter(getActivity(), result, false);

        listViewPredictions.setAdapter(adapter);
    }

    private void getPredictionsForTeam(final String teamId, final int page) {
        if (Utils.isOnlineActivity(getActivity())) {
            // The host activity is cast to PLPBaseActivity, so the fragment must be attached to
            // one; the captured teamId and page identify this request when its callback runs.
            PLPHTTPClient.getInstance().getFixturesPredictions((PLPBaseActivity) getActivity(), teamId, page, true, new OperationCallback<ArrayList<Prediction>>() {
                @Override
                protected void onCompleted(ArrayList<Prediction> result) {
                    // A page of a team that is no longer selected is dropped.
                    if (!teamId.equals(WorldPredictionsFragment.this.teamId)) return;
                    // page > 1 marks a scroll page, which is appended to the existing adapter;
                    // page 0 marks a first page, which replaces it.
                    if (page > 1) {
                        adapter.addItems(result);
                    } else {
                        setPredictions(result);
                    }
                }

                @Override
                protected void onError(Exception e) {
                    // A failed scroll page is asked for again at the next scroll.
                    if (page > 1 && teamId.equals(WorldPredictionsFragment.this.teamId)) WorldPredictionsFragment.this.page = page;
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> apiError) {
                    // A failed scroll page is asked for again at the next scroll.
                    if (page > 1 && teamId.equals(WorldPredictionsFragment.this.teamId)) WorldPredictionsFragment.this.page = page;
                }
            });
        }
    }
}
