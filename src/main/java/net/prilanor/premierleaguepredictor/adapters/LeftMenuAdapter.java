/*
 * Supplies the fixed rows of the left navigation drawer. The constructor builds the entries from
 * LeftMenuItem.getAllLeftMenuItems, and getView turns each entry into an icon and a label taken
 * from resource ids.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;

public class LeftMenuAdapter extends BaseAdapter {

    private ArrayList<LeftMenuItem> items;
    private Context context;

    public LeftMenuAdapter(Context context) {
        this.context = context;
        // Builds a fresh list for each adapter, so setters called on its items affect only this
        // adapter.
        items = LeftMenuItem.getAllLeftMenuItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so an id keeps meaning the same entry only while the
        // item list keeps its order.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new row on each call and does not reuse the passed-in view. With no parent
        // given, the attributes on the row's root layout are not applied against the list.
        view = mInflater.inflate(R.layout.drawer_left_listview_item, null);

        ImageView imageViewIcon = (ImageView) view.findViewById(R.id.image_icon);
        imageViewIcon.setImageResource(items.get(position).getIconId());

        TextView textViewName = (TextView) view.findViewById(R.id.text_name);
        textViewName.setText(items.get(position).getNameId());

        return view;
    }

    static class LeftMenuItem {
        int iconId;
        int nameId;

        public LeftMenuItem(int iconId, int nameId) {
            this.iconId = iconId;
            this.nameId = nameId;
        }

        /**
         * Entries come out in this order, positions 0 to 4, and that order is what the drawer
         * shows and what getItemId reports.
         */
        public static ArrayList<LeftMenuItem> getAllLeftMenuItems() {
            ArrayList<LeftMenuItem> items = new ArrayList<>();
            items.add(new LeftMenuItem(R.drawable.ic_fixtures, R.string.predictions));
            items.add(new LeftMenuItem(R.drawable.ic_table, R.string.table));
            items.add(new LeftMenuItem(R.drawable.ic_top_20_users, R.string.top_20_users));
            items.add(new LeftMenuItem(R.drawable.ic_reset, R.string.reset_statistics));
            items.add(new LeftMenuItem(R.drawable.ic_contact_us, R.string.contact_us));
            return items;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public int getNameId() {
            return nameId;
        }

        public void setNameId(int nameId) {
            this.nameId = nameId;
        }
    }
}
