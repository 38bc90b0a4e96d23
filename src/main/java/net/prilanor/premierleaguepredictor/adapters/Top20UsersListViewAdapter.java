/*
 * Shows a ranked list of users, one row per user in list order: a 1-based rank from the row index,
 * a profile picture, the name, points, accuracy and prediction count. An inflater is obtained once
 * from the context. New rows have their child views cached in a ViewHolder kept in the view's tag,
 * and recycled rows reuse it. The picture is fetched asynchronously by the shared ImageLoader,
 * with a placeholder shown while it loads, and replaced by a circular copy once loading completes.
 */
package net.prilanor.premierleaguepredictor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.models.User;

public class Top20UsersListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<User> users;
    private DisplayImageOptions options;

    public Top20UsersListViewAdapter(Context context, ArrayList<User> users) {
        // Looked up once here and reused for every new row rather than on each getView call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;

        // ic_profile fills the image view while a picture loads; loaded pictures are cached in
        // memory and on disk, keyed by URL.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_profile).cacheInMemory(true).cacheOnDisc(true).build();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, not user identities.
        return i;
    }

    @Override
    public View getView(final int p, View v, ViewGroup vg) {
        // Final so that the anonymous image-loading listener below can reach this row's holder.
        final ViewHolder viewHolder;

        // A row is inflated and its child views are looked up only when the list offers no
        // recycled view; otherwise the holder saved in the tag is used.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_top_20_users, vg, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewPosition = (TextView) v.findViewById(R.id.text_position);
            viewHolder.imageViewUser = (ImageView) v.findViewById(R.id.image_user);
            viewHolder.textViewName = (TextView) v.findViewById(R.id.text_name);
            viewHolder.textViewPoints = (TextView) v.findViewById(R.id.text_points);
            viewHolder.textViewAccuracy = (TextView) v.findViewById(R.id.text_accuracy);
            viewHolder.textViewPredictions = (TextView) v.findViewById(R.id.text_predictions);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // Rank is 1-based: p = 0 shows "1".
        viewHolder.textViewPosition.setText((p + 1) + "");

        // The picture URL is built from the user's Facebook id. The image loads asynchronously
        // into the row's image view, which shows the placeholder meanwhile; a load that finishes
        // after the row has been reused for another user is not shown.
        ImageLoader.getInstance().displayImage("http://graph.facebook.com/" + users.get(p).getFacebookId() + "/picture?type=square", viewHolder.imageViewUser, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Sets a circular copy of the loaded bitmap, made by Utils.getCircleBitmap, in
                // place of the square image the loader delivered.
                viewHolder.imageViewUser.setImageBitmap(Utils.getCircleBitmap(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // All text fields are rewritten on each bind, so a recycled row keeps nothing from the
        // user it showed before.
        viewHolder.textViewName.setText(users.get(p).getName());
        viewHolder.textViewPoints.setText(users.get(p).getPoints());
        viewHolder.textViewAccuracy.setText(users.get(p).getAccuracy());
        viewHolder.textViewPredictions.setText(users.get(p).getPredictions());

        return v;
    }

    /**
     * Cached child views of one row, stored in its tag.
     */
    private static class ViewHolder {
        TextView textViewPosition, textViewName, textViewPoints, textViewAccuracy, textViewPredictions;
        ImageView imageViewUser;
    }
}
