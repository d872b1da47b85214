/*
 * Opens the settings screen and checks that its play-mode choice lists two entries, shows the
 * chosen one as its summary, and is what getDefaultPlayMode returns, starting from Stream.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    @Test
    public void settingsListsThePlayModesAndTheChoiceIsTheDefaultPlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        assertEquals(2, playMode.getEntries().length);
        assertEquals("Stream", playMode.getSummary().toString());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));

        // Index 1 is the second entry, Download; both the summary and the stored default follow
        // the change at once.
        playMode.setValueIndex(1);
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(screen));
        assertEquals("Download", playMode.getSummary().toString());
    }
}
