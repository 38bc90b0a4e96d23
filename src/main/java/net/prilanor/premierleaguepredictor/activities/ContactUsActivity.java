/*
 * Screen that sends a subject and message from the signed-in user to the backend. onCreate loads
 * the layout, fills the drawer fields inherited from PLPBaseActivity, and wires the send and
 * logout controls. initDrawers needs setContentView to run first because it looks up views in that
 * layout. The right drawer shows the profile data stored in the PLPUser singleton. Sending goes
 * through PLPHTTPClient, and the outcome is reported only by toasts.
 */
package net.prilanor.premierleaguepredictor.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.adapters.LeftMenuAdapter;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.VoidOperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class ContactUsActivity extends PLPBaseActivity {

    /**
     * Read at click time, not at creation, so the text sent is whatever the user has typed when
     * Send is pressed.
     */
    EditText editTextSubject;
    EditText editTextMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The title view is inherited from PLPBaseActivity.
        title.setText(R.string.contact_us);

        initDrawers();

        editTextSubject = (EditText) findViewById(R.id.edit_subject);
        editTextMessage = (EditText) findViewById(R.id.edit_message);

        Button buttonSend = (Button) findViewById(R.id.button_send);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String subject = editTextSubject.getText().toString();
                String message = editTextMessage.getText().toString();

                // Exact comparison with "" only rejects fully empty fields; a subject of " " is
                // not empty, so it is sent.
                if (!subject.equals("") && !message.equals(""))
                    sentMessage(subject, message);
                else
                    Toast.makeText(ContactUsActivity.this, R.string.subject_and_message_must_not_be_empty, Toast.LENGTH_LONG).show();

            }
        });

        // LogoutClickListener is supplied by the base activity.
        findViewById(R.id.logout).setOnClickListener(new LogoutClickListener());
    }

    /**
     * Assigns the inherited drawerLayout, drawerLeftListView and drawerRightProfile fields. The
     * left list uses LeftMenuAdapter with the base class's item listener. The right panel shows
     * the picture, name, email and statistics read from PLPUser.
     */
    private void initDrawers() {
        // Left drawer

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerLeftListView = (ListView) findViewById(R.id.left_drawer);
        drawerLeftListView.setAdapter(new LeftMenuAdapter(this));

        drawerLeftListView.setOnItemClickListener(onItemClickListenerLeftMenu);

        // Right drawer

        drawerRightProfile = (RelativeLayout) findViewById(R.id.right_drawer);

        // Declared final so the anonymous loading listener below can set the bitmap when the
        // download finishes.
        final ImageView imageViewProfile = (ImageView) findViewById(R.id.image_profile);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Requests a 280x280 picture for the stored Facebook id and caches it in memory and on
        // disc, so reopening the screen can skip the download. Only a successful load changes the
        // view: the bitmap is cropped to a circle by Utils.getCircleBitmap. Failure or
        // cancellation leaves the image from the layout.
        ImageLoader.getInstance().loadImage("http://graph.facebook.com/" + PLPUser.getInstance(this).getFacebookId() + "/picture?height=280&width=280",
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageViewProfile.setImageBitmap(Utils.getCircleBitmap(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });


        TextView textViewName = (TextView) findViewById(R.id.text_name);
        textViewName.setText(PLPUser.getInstance(this).getName());

        TextView textViewEmail = (TextView) findViewById(R.id.text_email);
        textViewEmail.setText(PLPUser.getInstance(this).getEmail());

        TextView textViewPoints = (TextView) findViewById(R.id.text_points);
        textViewPoints.setText(PLPUser.getInstance(this).getPoints());

        TextView textViewAccuracy = (TextView) findViewById(R.id.text_accuracy);
        textViewAccuracy.setText(PLPUser.getInstance(this).getAccuracy());

        TextView textViewPredictions = (TextView) findViewById(R.id.text_predictions);
        textViewPredictions.setText(PLPUser.getInstance(this).getPredictions());

    }

    /**
     * Sends nothing when Utils.isOnlineActivity reports no connection. On success a toast
     * confirms, and the fields keep their text. An exception gives a generic "Error" toast, and
     * JSON errors from the API are ignored without feedback.
     */
    private void sentMessage(String subject, String message) {
        if (Utils.isOnlineActivity(this)) {
            PLPHTTPClient.getInstance().sentMessage(subject, message, this, new VoidOperationCallback() {
                @Override
                protected void onCompleted() {
                    Toast.makeText(ContactUsActivity.this, R.string.message_sent, Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onError(Exception e) {
                    Toast.makeText(ContactUsActivity.this, "Error", Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onJsonErrors(ArrayList<APIError> errors) {

                }
            });
        }
    }

    /**
     * This screen takes no action when statistics are reset.
     */
    @Override
    public void onStaticsReset() {

    }
}
