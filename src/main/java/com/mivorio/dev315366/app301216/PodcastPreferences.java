/*
 * Shows the podcast settings screen built from podcast_prefs and keeps each list preference's
 * summary equal to its selected entry. onCreate builds the screen and caches the DEFAULT_PLAY_MODE
 * list. onResume fills in its summary and registers for changes to the default shared preferences,
 * after which onSharedPreferenceChanged refreshes the summary of whichever list changed.
 * getDefaultPlayMode reads that same key as a PlayerType for other code.
 */
package com.mivorio.dev315366.app301216;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Podcast preferences
 *
 */

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
   
    /* MEMBERS */
    
    private ListPreference playModePreference;

    /* STATIC */
 
    static public PlayerType getDefaultPlayMode(Context context) {
        // STREAM is the result both when no store is available and when the key was never written.
        PlayerType playMode = PlayerType.STREAM;
        
        SharedPreferences sharedPrefStore = PreferenceManager.getDefaultSharedPreferences(context);
        
        if (sharedPrefStore!=null) {
            String playModeStr = sharedPrefStore.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name());
            // The stored text must exactly match a PlayerType constant name, because valueOf
            // accepts nothing else.
            playMode = PlayerType.valueOf(playModeStr);
        }
        return playMode;
    }
    
    /* Implement shared preference changed listener callback to update summary when list preference value changes */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
 
        Preference preference = findPreference(key);
 
        // findPreference gives null for keys not on this screen, and null fails instanceof, so
        // those keys and non-list preferences are ignored.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
    }
    
    /* LIFE CYCLE */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.podcast_prefs);
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            // Set the title to always be the app title.
            // Disable the Home button.
            ActionBarHelper.setDisplayOptions(actionBar, true, false);
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }         
        
        playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
               
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Relies on onCreate having cached playModePreference, and runs before the listener is
        // registered so the saved choice shows when the screen first appears.
        playModePreference.setSummary(playModePreference.getEntry().toString());

        SharedPreferences sharedPrefStore = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPrefStore!=null) {
            sharedPrefStore.registerOnSharedPreferenceChangeListener(this);
        }
    }
  
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
 
        ActivityTracker.activityStopped(this);
    }
}
