package com.pellera.quicklaunch;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pellera.quicklaunch.frequency.LaunchFrequency;

/**
 * Writes the settings that MainActivity reads in onStart, and clears the stored launch counts.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //This should be executed before other Create methods
        if(MainActivity.theme.equals("Light"))
            setTheme(R.style.FullScreenLight);
        else
            setTheme(R.style.FullScreenDark);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("clear_launch_frequency").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new LaunchFrequency(SettingsActivity.this).RemoveAll();
                return true;
            }
        });
    }
}
