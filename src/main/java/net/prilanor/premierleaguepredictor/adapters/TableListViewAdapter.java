/*
 * Binds a list of Team objects to a league table list view, one row per team in list order. The
 * 1-based position is computed from the row index, not read from the team. getView inflates a row
 * only when no recycled view is offered and keeps its child views in a ViewHolder stored as the
 * view's tag. It then fills every text field and starts an asynchronous logo load through the
 * shared ImageLoader instance.
 */
package net.prilanor.premierleaguepredictor.adapters;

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
import net.prilanor.premierleaguepredictor.models.Team;

public class TableListViewAdapter extends BaseAdapter {

    /**
     * Held by reference as given; the list order is the order of the rows shown.
     */
    private ArrayList<Team> teams;
    private DisplayImageOptions options;

    public TableListViewAdapter(ArrayList<Team> teams) {
        this.teams = teams;

        // Logos are cached in memory and on disk, so rebinding a row whose logo URL was already
        // loaded reuses the cached image instead of fetching it again.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int i) {
        return teams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id, so ids are positions rather than team identities.
        return i;
    }

    @Override
    public View getView(int p, View v, ViewGroup vg) {
        ViewHolder viewHolder;

        // With no recycled row, a new one is inflated using the parent's layout params but not
        // attached, because the list view attaches it itself; a recycled row reuses the holder
        // from its tag and skips every findViewById lookup.
        if (v == null) {
            v = LayoutInflater.from(vg.getContext()).inflate(R.layout.list_item_table, vg, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewPosition = (TextView) v.findViewById(R.id.text_position);
            viewHolder.imageView = (ImageView) v.findViewById(R.id.image_logo);
            viewHolder.textViewTeam = (TextView) v.findViewById(R.id.text_team);
            viewHolder.textViewGp = (TextView) v.findViewById(R.id.text_gp);
            viewHolder.textViewW = (TextView) v.findViewById(R.id.text_w);
            viewHolder.textViewD = (TextView) v.findViewById(R.id.text_d);
            viewHolder.textViewL = (TextView) v.findViewById(R.id.text_l);
            viewHolder.textViewGf = (TextView) v.findViewById(R.id.text_gf);
            viewHolder.textViewGa = (TextView) v.findViewById(R.id.text_ga);
            viewHolder.textViewGd = (TextView) v.findViewById(R.id.text_gd);
            viewHolder.textViewPts = (TextView) v.findViewById(R.id.text_pts);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Position is 1-based and becomes text by string concatenation: p = 0 shows "1", p = 19
        // shows "20".
        viewHolder.textViewPosition.setText((p + 1) + "");

        ImageLoader.getInstance().displayImage(teams.get(p).getImage(), viewHolder.imageView, options);
        // Every field is set on each bind, so a recycled row keeps none of the previous team's
        // text.
        viewHolder.textViewTeam.setText(teams.get(p).getNameShort());
        viewHolder.textViewGp.setText(teams.get(p).getGp());
        viewHolder.textViewW.setText(teams.get(p).getW());
        viewHolder.textViewD.setText(teams.get(p).getD());
        viewHolder.textViewL.setText(teams.get(p).getL());
        viewHolder.textViewGf.setText(teams.get(p).getGf());
        viewHolder.textViewGa.setText(teams.get(p).getGa());
        viewHolder.textViewGd.setText(teams.get(p).getGd());
        viewHolder.textViewPts.setText(teams.get(p).getPts());

        return v;
    }

    /**
     * Caches a row's child views so a recycled row can be rebound without searching its hierarchy
     * again.
     */
    private static class ViewHolder {
        TextView textViewPosition, textViewTeam, textViewGp, textViewW, textViewD, textViewL, textViewGf, textViewGa, textViewGd, textViewPts;
        ImageView imageView;
    }
}
