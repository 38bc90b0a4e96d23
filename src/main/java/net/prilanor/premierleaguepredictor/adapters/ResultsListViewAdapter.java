/*
 * Shows finished matches as read-only rows with team names, logos, goals and a date header above
 * the first match of each day. Rows are recycled through a ViewHolder kept in the view's tag, so
 * every visual property that differs between results is set again on each getView call. The score
 * boxes are coloured from the result's prediction code. Day boundaries are found by equalsDates,
 * which compares the formatted calendar day of two timestamps rather than the raw strings.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.models.Result;

public class ResultsListViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Result> results;
    private DisplayImageOptions options;

    public ResultsListViewAdapter(Context context, ArrayList<Result> results) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.results = results;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A new row is built only when the ListView offers no recycled view. Otherwise the holder
        // saved in its tag supplies the child views without further lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_predictions_child, parent, false);
            holder = new ViewHolder();
            holder.relativeLayoutForDate = (RelativeLayout) view.findViewById(R.id.rl_for_date);
            holder.viewDate = inflater.inflate(R.layout.list_item_predictions_group, null);
            holder.textViewDate = (TextView) holder.viewDate.findViewById(R.id.text_date);
            holder.editTextBillLeft = (EditText) view.findViewById(R.id.edit_bill_left);
            holder.editTextBillRight = (EditText) view.findViewById(R.id.edit_bill_right);
            holder.textViewNameLeft = (TextView) view.findViewById(R.id.text_name_left);
            holder.textViewNameRight = (TextView) view.findViewById(R.id.text_name_right);
            holder.imageViewLogoLeft = (ImageView) view.findViewById(R.id.image_logo_left);
            holder.imageViewLogoRight = (ImageView) view.findViewById(R.id.image_logo_right);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Disabled on every bind, so the goals are only ever displayed and never edited.
        holder.editTextBillLeft.setEnabled(false);
        holder.editTextBillRight.setEnabled(false);

        holder.editTextBillLeft.setText(results.get(position).getHomeGoals());
        holder.editTextBillRight.setText(results.get(position).getAwayGoals());

        holder.textViewNameLeft.setText(results.get(position).getHomeShort());
        holder.textViewNameRight.setText(results.get(position).getAwayShort());

        // Logo URLs load asynchronously into the row's image views, cached in memory and on disc
        // through the options built in the constructor.
        ImageLoader.getInstance().displayImage(results.get(position).getHomeImage(), holder.imageViewLogoLeft, options);
        ImageLoader.getInstance().displayImage(results.get(position).getAwayImage(), holder.imageViewLogoRight, options);

        // A code of "0" paints both score boxes green and "1" paints them red. Any other value
        // restores the plain border, so a recycled row never keeps an earlier colour.
        if (results.get(position).getPrediction().equals("0")) {
            holder.editTextBillLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round_green));
            holder.editTextBillRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round_green));
        } else if (results.get(position).getPrediction().equals("1")) {
            holder.editTextBillLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round_red));
            holder.editTextBillRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round_red));
        } else {
            holder.editTextBillLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round));
            holder.editTextBillRight.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_with_border_round));
        }

        // The header view belongs to this holder. Clearing the container first hides a header left
        // from the row's previous position, and it keeps addView from failing because viewDate
        // already has a parent.
        holder.relativeLayoutForDate.removeAllViews();

        // Parsing here uses the device's default time zone, while equalsDates parses in UTC. A
        // timestamp that fails to parse prints a stack trace and leaves the row without a header.
        if (position == 0) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = sf.parse(results.get(position).getDate());

                holder.textViewDate.setText(new SimpleDateFormat("EE dd MMM yyyy").format(date));
                holder.relativeLayoutForDate.addView(holder.viewDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (!equalsDates(results.get(position).getDate(), results.get(position - 1).getDate())) {
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                Date date = sf.parse(results.get(position).getDate());

                holder.textViewDate.setText(new SimpleDateFormat("EE dd MMM yyyy").format(date));
                holder.relativeLayoutForDate.addView(holder.viewDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Returns true when both timestamps, parsed as UTC in the form yyyy-MM-dd HH:mm:ss, format to
     * the same weekday, day, month and year string. For example, kickoffs at 12:45:00 and 17:30:00
     * on one date match, so no header separates them. A parse failure on either returns false,
     * which makes getView try to draw a header.
     */
    private boolean equalsDates(String d1, String d2) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = sf.parse(d1);
            date2 = sf.parse(d2);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // The day strings are produced in the device's default time zone, so two UTC timestamps
        // near midnight can land on the same day or on different days depending on the device's
        // zone.
        return new SimpleDateFormat("EE dd MMM yyyy").format(date1).equals(new SimpleDateFormat("EE dd MMM yyyy").format(date2));
    }

    private static class ViewHolder {
        TextView textViewDate;
        View viewDate;
        RelativeLayout relativeLayoutForDate;
        EditText editTextBillLeft;
        EditText editTextBillRight;
        TextView textViewNameLeft;
        TextView textViewNameRight;
        ImageView imageViewLogoLeft;
        ImageView imageViewLogoRight;
    }
}
