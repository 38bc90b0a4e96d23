package net.prilanor.premierleaguepredictor.util;

import info.metadude.android.typedpreferences.BooleanPreference;
import info.metadude.android.typedpreferences.StringPreference;

/**
 * Preferences to store the push token and whether it has been sent.
 */
public class PreferenceUtil extends BasePreferenceUtil {

    /**
     * Each call returns a preference backed by the "push_token" key.
     */
    public static StringPreference pushToken() {
        return stringPreference("push_token");
    }
    /**
     * Backed by the "token_sent" key.
     */
    public static BooleanPreference tokenSent() {return booleanPreference("token_sent");}

}
