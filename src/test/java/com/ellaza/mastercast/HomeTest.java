/*
 * Drives MainActivity's home list against the local MediaService. The first load fetches the list
 * for user 7 and keeps it as "prefs_play_list", and offline starts fall back to that stored JSON.
 * A row tap starts PlayerScreen and the shared player, and playing() then pauses and resumes the
 * activity as a return from the player would. The remaining checks cover the mini player bar, its
 * list margin, its play/pause control and the ongoing notification posted when Home is left
 * mid-track.
 */
package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.PlayerScreen;
import com.ellaza.mastercast.utils.Constants;
import com.google.gson.Gson;
import com.syletia.mastercast.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

/** Jobs 3 to 6 and 15: the home list, playing a row, the mini player and its notification. */
public class HomeTest extends AppTestBase {

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView);
    }

    /** Plays the second row and comes back to Home. */
    private ActivityController<MainActivity> playing() {
        ActivityController<MainActivity> controller = home();
        tapRow(list(controller.get()), 2);
        // Pausing and then resuming runs Home's resume path, as a return from PlayerScreen would,
        // which shows the mini player.
        controller.pause().resume();
        idle();
        return controller;
    }

    @Test
    public void homeListShowsEveryItemAndKeepsIt() {
        MainActivity main = home().get();

        // The userId 7 saved by signIn is sent as user_id.
        assertTrue(service.requests.contains("GET /api/fileInfo/index?user_id=7"));
        // Four tracks plus the header row.
        assertEquals(5, list(main).getAdapter().getCount());
        // Row 4 holds the fourth track, with its texts in row order joined by "|": date, month,
        // title, description, then two counts.
        assertEquals("23|Apr|Liderança de equipes|Times que confiam entregam mais|5|2", row(list(main).getAdapter(), 4));
        AudioModel[] kept = new Gson().fromJson(prefs().getString("prefs_play_list", ""), AudioModel[].class);
        // The stored copy holds only the tracks, so its last entry, at index 3, is episode 4.
        assertEquals(4, kept.length);
        assertEquals(audioUrl(4), kept[3].getAudioUrl());
    }

    @Test
    public void offlineRowsComeFromTheStoredList() {
        AudioModel stored = new AudioModel();
        stored.setTitle("Guardado");
        prefs().edit().putString("prefs_play_list", new Gson().toJson(Collections.singletonList(stored))).commit();
        offline();

        MainActivity main = home().get();

        // Offline, the home list makes no request at all.
        assertTrue(service.requests.isEmpty());
        assertEquals(2, list(main).getAdapter().getCount());
        assertTrue(row(list(main).getAdapter(), 1).contains("Guardado"));
        // A usable stored list means no offline toast is shown.
        assertNull(latestToast());
    }

    @Test
    public void offlineWithNoStoredListSaysSo() {
        // This JSON parses to a list holding one null entry, and the test expects it to be treated
        // as no stored list: only the header row and the toast.
        prefs().edit().putString("prefs_play_list", "[null]").commit();
        offline();

        MainActivity main = home().get();

        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals("No internet connection", latestToast());
    }

    @Test
    public void tappingARowPlaysItAndFillsTheMiniPlayer() {
        // playing() leaves track 2 started from row 2.
        MainActivity main = playing().get();

        Intent player = nextStarted(main);
        assertEquals(PlayerScreen.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("fragment", -1));
        assertTrue(Constants.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(audioUrl(2)), shadowOf(Constants.mediaPlayer).getDataSource());
        View bar = main.findViewById(R.id.llPlayer);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar shows track 2's title and description.
        assertEquals("Coaching de carreira|Perguntas que mudam rumos", texts(bar));
        // The list keeps its last rows above the 68dp bar; with nothing playing the margin goes.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list(main).getLayoutParams();
        assertEquals(Math.round(68 * main.getResources().getDisplayMetrics().density), params.bottomMargin);
        // Back on Home, the track's end still hides the bar.
        shadowOf(Constants.mediaPlayer).invokeCompletionListener();
        assertEquals(View.GONE, bar.getVisibility());
        // The fragment is resumed by hand with the player paused, the state in which the bar and
        // the margin are removed.
        Constants.mediaPlayer.pause();
        main.getSupportFragmentManager().getFragments().get(0).onResume();
        assertEquals(0, ((LinearLayout.LayoutParams) list(main).getLayoutParams()).bottomMargin);
        assertEquals(View.GONE, main.findViewById(R.id.llPlayer).getVisibility());
    }

    @Test
    public void tappingARowOfflineSaysSo() {
        MainActivity main = home().get();
        offline();

        tapRow(list(main), 2);

        assertEquals("No internet connection", latestToast());
        assertNull(nextStarted(main));
        // The shared player stays null, because nothing is set up without a connection.
        assertNull(Constants.mediaPlayer);
    }

    @Test
    public void miniPlayerPausesResumesAndOpensThePlayer() {
        MainActivity main = playing().get();
        // This drains the PlayerScreen intent from the row tap, so the next call returns the
        // intent started by the bar.
        nextStarted(main);

        assertPausesAndResumes((ImageView) main.findViewById(R.id.ivPlay));

        main.findViewById(R.id.llPlayer).performClick();
        Intent player = nextStarted(main);
        assertEquals(PlayerScreen.class.getName(), player.getComponent().getClassName());
        // The bar passes the current track as the "audioModel" extra, the extra PlayerScreen
        // checks before showing the play icon for a paused track.
        assertEquals("2", ((AudioModel) player.getSerializableExtra("audioModel")).getId());
    }

    @Test
    public void leavingHomeWhileATrackPlaysPostsTheNotification() {
        ActivityController<MainActivity> controller = home();
        tapRow(list(controller.get()), 2);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification exists under this id while Home is still in front.
        assertNull(shadowOf(manager).getNotification(15245));

        // Pausing the activity is enough to post the notification; no stop is needed.
        controller.pause();

        Notification notification = shadowOf(manager).getNotification(15245);
        assertEquals("MasterCast", notification.extras.getString(Notification.EXTRA_TITLE));
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification reopens MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
