/*
 * Adapts a list of Prediction objects to match rows that show two team short names, two score
 * boxes and a date header above the first match of each date. In editable mode the boxes show and
 * edit the user's own scores, writing every change straight back into the Prediction held in the
 * list. Otherwise they are disabled and show the world prediction. getPredictions hands out that
 * same list, so a caller reads the edited values from it after the user types.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.util.DateUtil;

public class PredictionsListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Prediction> predictions;
    /**
     * Chosen once at construction. It decides both whether the score boxes accept input and which
     * pair of scores they display.
     */
    private boolean isEditable;
    private DisplayImageOptions options;

    public PredictionsListViewAdapter(Context context, ArrayList<Prediction> predictions, boolean isEditable) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.predictions = predictions;
        this.isEditable = isEditable;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Prediction getItem(int i) {
        return predictions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Prediction prediction = getItem(position);
        ViewHolder holder = new ViewHolder();

        // Every call inflates a new row and ignores the recycled view, so the TextWatchers added
        // below go onto fresh EditTexts and never pile up on a reused one. The holder is stored as
        // the tag but never read back.
        view = inflater.inflate(R.layout.list_item_predictions_child, parent, false);
        holder.relativeLayoutForDate = (RelativeLayout) view.findViewById(R.id.rl_for_date);
        holder.viewDate = inflater.inflate(R.layout.list_item_predictions_group, null);
        holder.textViewDate = (TextView) holder.viewDate.findViewById(R.id.text_date);
        holder.editTextBillLeft = (EditText) view.findViewById(R.id.edit_bill_left);
        holder.editTextBillRight = (EditText) view.findViewById(R.id.edit_bill_right);
        holder.textViewNameLeft = (TextView) view.findViewById(R.id.text_name_left);
        holder.textViewNameRight = (TextView) view.findViewById(R.id.text_name_right);

        view.setTag(holder);

        if (isEditable) {

            holder.editTextBillLeft.setEnabled(true);
            holder.editTextBillRight.setEnabled(true);

            // The listeners are attached before the setText calls below, so setText also fires
            // them. For example, a stored home score of the string "null" is shown as empty, and
            // afterTextChanged then writes the empty string back into the Prediction.
            holder.editTextBillLeft.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    prediction.setMyPredictionHome(editable.toString());
                }
            });

            holder.editTextBillRight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    prediction.setMyPredictionAway(editable.toString());
                }
            });

        } else {
            holder.editTextBillLeft.setEnabled(false);
            holder.editTextBillRight.setEnabled(false);
        }

        // The string "null" marks a missing score and is shown as an empty box.
        if (isEditable) {
            holder.editTextBillLeft.setText(prediction.getMyPredictionHome().equals("null") ? "" : predictions.get(position).getMyPredictionHome());
            holder.editTextBillRight.setText(prediction.getMyPredictionAway().equals("null") ? "" : predictions.get(position).getMyPredictionAway());
        } else {
            holder.editTextBillLeft.setText(prediction.getWorldPredictionHome().equals("null") ? "" : predictions.get(position).getWorldPredictionHome());
            holder.editTextBillRight.setText(prediction.getWorldPredictionAway().equals("null") ? "" : predictions.get(position).getWorldPredictionAway());
        }
        holder.textViewNameLeft.setText(prediction.getHomeShort());
        holder.textViewNameRight.setText(prediction.getAwayShort());

        holder.relativeLayoutForDate.removeAllViews();
        // A header appears for the first row and wherever this row's date differs by equals from
        // the previous row's. Rows must therefore arrive grouped by date for each date to get
        // exactly one header. For example, dates A, A, B give headers at positions 0 and 2.
        if (position == 0) {
            holder.textViewDate.setText(DateUtil.getDateFormatted(prediction.getDate()));
            holder.relativeLayoutForDate.addView(holder.viewDate);
        } else if (!prediction.getDate().equals(predictions.get(position - 1).getDate())) {
            holder.textViewDate.setText(DateUtil.getDateFormatted(prediction.getDate()));
            holder.relativeLayoutForDate.addView(holder.viewDate);
        }

        return view;
    }

    /**
     * Appends in order to the list the adapter holds, which is the list passed to the constructor,
     * then asks the ListView to redraw.
     */
    public void addItems(ArrayList<Prediction> predictions) {
        for (int i = 0; i < predictions.size(); i++) {
            this.predictions.add(predictions.get(i));
        }
        notifyDataSetChanged();
    }

    public ArrayList<Prediction> getPredictions() {
        return predictions;
    }

    private static class ViewHolder {
        TextView textViewDate;
        View viewDate;
        RelativeLayout relativeLayoutForDate;
        EditText editTextBillLeft;
        EditText editTextBillRight;
        TextView textViewNameLeft;
        TextView textViewNameRight;
    }

}
