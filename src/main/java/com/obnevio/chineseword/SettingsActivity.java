/*
 * Shows the lesson choices as the activity's whole screen: onCreate places a SettingsFragment in
 * android.R.id.content, and the fragment builds its preference list from R.xml.preferences.
 */
package com.obnevio.chineseword;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Lesson settings: which lessons LearnWords and Fight take their words from. The choices are kept
 * in the default SharedPreferences, where MainActivity reads them.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace, not add, so a fragment the system restores on recreation is swapped out rather
        // than stacked under a new one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
