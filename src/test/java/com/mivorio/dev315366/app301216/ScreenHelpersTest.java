package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
    /** A screen as the station screens wire their menus and dialog 0. */
    public static class MenuScreen extends SherlockActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
            getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        @Override
        protected Dialog onCreateDialog(int id) {
            return id == 0 ? DialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
        }
    }

    @Test
    public void settingsListsThePlayModesAndTheChoiceIsTheDefaultPlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference playMode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        assertEquals(2, playMode.getEntries().length);
        assertEquals("Stream", playMode.getSummary().toString());
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));

        playMode.setValueIndex(1);
        assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(screen));
        assertEquals("Download", playMode.getSummary().toString());
    }

    @Test
    public void aboutShowsTheAboutDialogAndSettingsOpensThePreferences() {
        MenuScreen screen = Robolectric.buildActivity(MenuScreen.class).setup().get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.settings));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void shareSubmenuListsTheActivitiesTakingTheIntentAndStartsTheChosenOne() {
        MenuScreen screen = Robolectric.buildActivity(MenuScreen.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, mail);
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.share);
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        provider.a("share_test_history.xml");
        provider.a(share);
        provider.onPrepareSubMenu(item.getSubMenu());

        assertEquals("Mail", item.getSubMenu().getItem(0).getTitle().toString());
        assertTrue(item.getSubMenu().performIdentifierAction(0, 0));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.mail.Send", started.getComponent().getClassName());
        assertEquals("text/plain", started.getType());
    }

    @Test
    public void aChoiceIsWrittenToTheHistoryAndRanksFirstWhenReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String name : new String[] {"a.Send", "b.Send"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name.substring(0, 1);
            info.activityInfo.name = name;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(share, info);
        }
        ActivityChooserModel chooser = ActivityChooserModel.getDataModel(context, "history_written");
        chooser.setIntent(share);
        assertEquals("a.Send", chooser.getActivity(0).activityInfo.name);
        chooser.chooseActivity(1);
        File written = context.getFileStreamPath("history_written.xml");
        waitFor(() -> written.length() > 0);
        Files.copy(written.toPath(), context.getFileStreamPath("history_read.xml").toPath());

        ActivityChooserModel reader = ActivityChooserModel.getDataModel(context, "history_read");
        reader.setIntent(share);
        waitFor(() -> reader.getActivity(0).activityInfo.name.equals("b.Send"));
    }

    /** Idles the main looper until the condition holds, failing after five seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void formatsElapsedTimeAsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("1:02:05", TimeFormatter.format(3725000));
    }

    @Test
    public void blinksUntilStoppedOnceHoweverOftenStarted() {
        final int[] runs = {0};
        ProgressTimer timer = new ProgressTimer(new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        });
        timer.startBlinking();
        timer.startBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, runs[0]);
        timer.stopBlinking();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, runs[0]);
    }

    @Test
    public void adManagerShowsNoAdAndDoesNotFail() {
        MenuScreen screen = Robolectric.buildActivity(MenuScreen.class).setup().get();
        ActivityTracker.onStart(screen);
        ActivityTracker.onResume(screen);
        FrameLayout anchor = new FrameLayout(screen);
        FallbackAdManager manager = new FallbackAdManager();
        for (int i = 0; i < 12; i++) {
            manager.loadNextFallbackNetwork(screen, anchor);
        }
        manager.resetFallbackIndex();
        ActivityTracker.onPause(screen);
        assertEquals(0, anchor.getChildCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
