package com.sn5.secondintention;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings that MainActivity reads in onResume, and an entry that opens the rules.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
