/*
 * Logs the concrete subclass's simple name at error level each time any subclassing fragment
 * resumes.
 */
package net.prilanor.premierleaguepredictor.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

public class BaseFragment extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        Log.e("tag", "fragment " + this.getClass().getSimpleName());
    }
}
