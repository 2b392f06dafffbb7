/*
 * Shared setup and helpers for the app's Robolectric tests. One MediaService serves the files
 * under stubs/media for the whole run, and its base URL is published as a system property. Before
 * each test, every static the app shares is cleared and the four episode URLs are registered with
 * the shadow player. The helpers drive the UI as a user would, idle the main looper, and read
 * results back as row text, started intents, toasts and player state.
 */
package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaza.mastercast.ui.DownloadedFragment;
import com.ellaza.mastercast.ui.HomeFragment;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.PlayerScreen;
import com.ellaza.mastercast.ui.SearchResults;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import java.io.IOException;
import java.nio.file.Paths;

import mediaservice.MediaService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app under Robolectric against the stand-in media service on 127.0.0.1, with the app's
 * AsyncTasks run in place so that each step can be checked as soon as the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so it lasts across test classes; its requests record each call the app makes and are
     * cleared before every test.
     */
    protected static MediaService service;

    @BeforeClass
    public static void startService() throws IOException {
        // The null check keeps a single service across every subclass's @BeforeClass run.
        if (service == null) {
            service = new MediaService(Paths.get("stubs/media"), 0);
            System.setProperty("mastercast.baseUrl", service.baseUrl());
        }
    }

    @Before
    public void resetApp() {
        // Each AsyncTask's work runs on the calling thread, so a task finishes before the step
        // that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app keeps its player, index and lists in statics, which Robolectric does not reset
        // between tests; clearing them stops one test's playback or lists from leaking into the
        // next.
        Constants.mediaPlayer = null;
        Constants.playerIndex = -1;
        HomeFragment.audioModelArrayList = null;
        DownloadedFragment.audioModelArrayList = null;
        SearchResults.audioModelArrayList = null;
        PlayerScreen.audioModelArrayList = null;
        service.requests.clear();
        // Registered again before each test because the shadow player's media info is reset
        // between tests; ids 1 to 4 match the four tracks the home list receives.
        for (int i = 1; i <= 4; i++) {
            playable(audioUrl(i));
        }
    }

    /** The host's part of playback: Robolectric's player plays what is registered. */
    protected static void playable(String source) {
        // MediaInfo(1000, 0) gives a 1000 ms track that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected static String audioUrl(int id) {
        // Derives the media URL from the API base: a base ending in "/api/" becomes
        // ".../media/episode2.wav" for id 2.
        return service.baseUrl().replace("/api/", "/media/episode" + id + ".wav");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    protected static void signIn() {
        // The userId "7" is what the home request sends as user_id, as HomeTest checks.
        prefs().edit().putBoolean("login", true).putString("userId", "7").putString("name", "Ana")
                .putString("email", "ana@example.com").commit();
    }

    /** The launcher as a signed-up user opens it, with the home list loaded. */
    protected static ActivityController<MainActivity> home() {
        signIn();
        // setup takes the activity through create, start and resume, so the menu and the Home
        // fragment exist; idle then runs whatever that posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of one row as the adapter builds it, joined by "|". */
    protected static String row(Adapter adapter, int position) {
        // A null parent builds the row outside any list, which is enough to read its text.
        return texts(adapter.getView(position, null, null));
    }

    /**
     * Walks the tree depth-first: a TextView gives its text, a group joins its children's
     * non-empty texts with "|", and any other view gives "".
     */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    // Empty children are skipped, so blank labels add no stray "|".
                    out.append(out.length() == 0 ? "" : "|").append(text);
                }
            }
        }
        return out.toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first view of that type in the tree, such as the action bar's SearchView. */
    protected static <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the root can match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the option icon of the row at that list position. */
    protected static void tapOptions(ListView list, int position) {
        // Builds a fresh row for that position and clicks its option icon, relying on the listener
        // the adapter attaches while building the row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.ivOptionMenu).performClick();
    }

    /** Taps an entry of a popup that must be showing. */
    protected static void choose(PopupWindow popup, int entry) {
        assertTrue(popup.isShowing());
        ListView entries = (ListView) popup.getContentView();
        // performItemClick calls the list's OnItemClickListener with that entry's view and
        // position, as a real tap would.
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, 0);
        idle();
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The text that a "Share via" chooser shares. */
    protected static String shared(Intent chooser) {
        // Checks the wrapping chooser first, then unwraps the inner ACTION_SEND intent to return
        // its text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Taps a play/pause control twice: it pauses (play icon), then resumes (pause icon). */
    protected static void assertPausesAndResumes(ImageView ivPlay) {
        ivPlay.performClick();
        assertFalse(Constants.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_button, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
        ivPlay.performClick();
        assertTrue(Constants.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(ivPlay.getDrawable()).getCreatedFromResId());
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void offline() {
        // A null active network makes Utilities.isConnectingToInternet report offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
