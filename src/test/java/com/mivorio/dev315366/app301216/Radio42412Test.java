/*
 * Binds several Radio42412 screens in turn to one AudioService and checks which playlist object
 * each screen and the service hold after connecting.
 */
package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Radio42412's own service connection: the screen takes over the service's playlist only when it
 * is the same list as its own.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio42412Test
{
    private final Application app= RuntimeEnvironment.getApplication();
    /**
     * One service per test; every screen in the test binds to this same instance.
     */
    private final AudioService service= Robolectric.buildService(AudioService.class).create().get();

    private Radio42412 bindNewScreen()
    {
        // Each call registers the service's binder for AudioService's component, so the screen's
        // bindService connects to it; the main looper is idled after setup to deliver the
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        Radio42412 screen= Robolectric.buildActivity(Radio42412.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aNewScreenAdoptsTheServicesCopyOfItsListButNotAnotherStationsList()
    {
        Radio42412 first= bindNewScreen();
        // The first screen's own list becomes the service's playlist, as the very same object.
        assertSame(first.playlist, service.getPlaylist());
        Radio42412 second= bindNewScreen();
        assertSame(service.getPlaylist(), second.playlist);

        Playlist other= new PlaylistBuilder("Radio42413/radio_playlist_301216_315366_42413", "Radio42413")
                .addTracks(new String[] { "intro.mp3" }, new String[] { "Intro" }, new String[] { "" }, new String[] { "asset" }).build();
        // With another station's list in the service, a new screen keeps its own list and leaves
        // the service's list in place.
        service.setPlaylist(other);
        Radio42412 screen= bindNewScreen();
        assertEquals("Radio42412/radio_playlist_301216_315366_42412", screen.playlist.getId());
        assertSame(other, service.getPlaylist());
    }
}
