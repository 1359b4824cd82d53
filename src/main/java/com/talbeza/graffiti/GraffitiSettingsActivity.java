/*
 * Shows the preference screen defined in XML, first creating a Graffiti instance if getInstance()
 * returns null.
 */
package com.talbeza.graffiti;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class GraffitiSettingsActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Graffiti.getInstance() == null) {
            @SuppressWarnings("unused")
            Graffiti graffiti = new Graffiti(this);
        }

        addPreferencesFromResource(R.xml.graffiti_settings_pref);
    }    
}
