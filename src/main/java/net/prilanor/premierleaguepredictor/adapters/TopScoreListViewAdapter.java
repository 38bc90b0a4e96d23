/*
 * Lists top scorers, one row per player in list order: a 1-based rank from the row index, the
 * player's name, team name, goal count and the team's logo. New rows come from an inflater
 * obtained once from the context and have their child views cached in a ViewHolder stored as the
 * tag. The logo loads asynchronously through the shared ImageLoader with memory and disk caching.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.models.Player;

public class TopScoreListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Player> players;
    private DisplayImageOptions options;

    public TopScoreListViewAdapter(Context context, ArrayList<Player> players) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.players = players;

        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Object getItem(int i) {
        return players.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions.
        return i;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
        ViewHolder viewHolder;

        // Inflation and view lookups happen only when no recycled view is offered; recycled rows
        // reuse the tagged holder.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_top_score, vg, false);

            viewHolder = new ViewHolder();

            viewHolder.textViewPosition = (TextView) v.findViewById(R.id.text_position);
            viewHolder.textViewName = (TextView) v.findViewById(R.id.text_player);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.image_logo);
            viewHolder.textViewTeam = (TextView) v.findViewById(R.id.text_team);
            viewHolder.textViewGoals = (TextView) v.findViewById(R.id.text_goals);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Rank is 1-based: p = 0 shows "1".
        viewHolder.textViewPosition.setText((p + 1) + "");
        viewHolder.textViewName.setText(players.get(p).getName());

        // The image is the player's team logo URL, so players of one team share a cached image.
        ImageLoader.getInstance().displayImage(players.get(p).getTeamImage(), viewHolder.imageView, options);

        viewHolder.textViewTeam.setText(players.get(p).getTeam());
        viewHolder.textViewGoals.setText(players.get(p).getGoals());

        return v;
    }

    private static class ViewHolder {
        TextView textViewPosition, textViewName, textViewTeam, textViewGoals;
        ImageView imageView;
    }
}
