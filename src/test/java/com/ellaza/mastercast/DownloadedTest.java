/*
 * Exercises the downloaded list through MainActivity's menu. Stored downloads are seeded into
 * "prefs_download" as Gson JSON and opened with menu item 2, then played, shared and deleted
 * through the row popup. The last test makes a real download through
 * PlayerAndDownloadTest.download and deletes it. It then returns home to show that the same track
 * can be downloaded again.
 */
package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.ui.DownloadedFragment;
import com.ellaza.mastercast.ui.HomeFragment;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.PlayerScreen;
import com.ellaza.mastercast.utils.Constants;
import com.google.gson.Gson;
import com.syletia.mastercast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10 and 11: the downloaded list and deleting a download. */
public class DownloadedTest extends AppTestBase {

    private static ListView openDownloads(MainActivity main) {
        // Menu item 2 is MENU_DOWNLOADED in MainActivity.
        shadowOf(main).clickMenuItem(2);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadedFragment);
        return (ListView) main.findViewById(R.id.listView);
    }

    @Test
    public void downloadsAreListedHighestIdFirstAndPlayTheirFile() {
        List<AudioModel> stored = new ArrayList<>();
        // The ids are stored out of order, with "10" among single digits, so the expected order
        // 10, 3, 2 shows a numeric highest-first sort.
        for (String id : new String[]{"2", "10", "3"}) {
            AudioModel model = new AudioModel();
            model.setId(id);
            model.setTitle("Episódio " + id);
            model.setAudioUrl("/sdcard/.oneclickradio/" + id);
            stored.add(model);
        }
        prefs().edit().putString("prefs_download", new Gson().toJson(stored)).commit();
        // Only the path of the tapped track needs registering with the shadow player.
        playable("/sdcard/.oneclickradio/10");
        MainActivity main = home().get();

        ListView list = openDownloads(main);

        // Row 0 is a "Downloads" header, so the tracks start at position 1.
        assertEquals("Downloads", row(list.getAdapter(), 0));
        assertEquals("Episódio 10", row(list.getAdapter(), 1));
        assertEquals("Episódio 3", row(list.getAdapter(), 2));
        assertEquals("Episódio 2", row(list.getAdapter(), 3));
        tapRow(list, 1);
        Intent player = nextStarted(main);
        assertEquals(PlayerScreen.class.getName(), player.getComponent().getClassName());
        // The value 1 tells PlayerScreen to read DownloadedFragment's list.
        assertEquals(1, player.getIntExtra("fragment", -1));
        assertEquals(DataSource.toDataSource("/sdcard/.oneclickradio/10"), shadowOf(Constants.mediaPlayer).getDataSource());
        assertTrue(Constants.mediaPlayer.isPlaying());
    }

    @Test
    public void aPlayingTrackOutsideThisListShowsNoMiniPlayer() {
        MainActivity main = home().get();
        // Row 2 of Home starts track 2, which is not among the downloads.
        tapRow((ListView) main.findViewById(R.id.listView), 2);

        openDownloads(main);

        assertEquals(View.GONE, main.findViewById(R.id.llPlayer).getVisibility());
    }

    @Test
    public void aDownloadIsSharedAndDeletedAndCanBeDownloadedAgain() {
        MainActivity main = home().get();
        File file = PlayerAndDownloadTest.download(main);
        ListView list = openDownloads(main);
        // The count is the header plus the one downloaded track.
        assertEquals(2, list.getAdapter().getCount());

        tapOptions(list, 1);
        choose(DownloadedFragment.popupWindowOptions, 0);
        assertEquals("Listening to " + file.getAbsolutePath(), shared(nextStarted(main)));
        tapOptions(list, 1);
        choose(DownloadedFragment.popupWindowOptions, 1);

        assertFalse(file.exists());
        // Deleting the only download leaves an empty JSON list, not a missing key.
        assertEquals("[]", prefs().getString("prefs_download", ""));
        // The entry keyed by episode 1's remote URL, whose value is the file path, is gone as
        // well.
        assertFalse(prefs().contains(audioUrl(1)));
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(main).clickMenuItem(1);
        idle();
        tapOptions((ListView) main.findViewById(R.id.listView), 1);
        // Position 1 of Home's popup is the download entry; the "Download started" toast shows the
        // track is no longer treated as downloaded.
        choose(HomeFragment.popupWindowOptions, 1);
        assertEquals("Download started", latestToast());
    }
}
