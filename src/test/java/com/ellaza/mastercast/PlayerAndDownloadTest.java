package com.ellaza.mastercast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.services.AudioDownloadService;
import com.ellaza.mastercast.ui.HomeFragment;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.ui.PlayerScreen;
import com.ellaza.mastercast.ui.SearchResults;
import com.google.gson.Gson;
import com.syletia.mastercast.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 7, 8 and 9: the player screen, sharing and downloading. */
public class PlayerAndDownloadTest extends AppTestBase {

    /** Opens the player screen as a tapped search result opens it. */
    private static PlayerScreen playerFromSearch() {
        SearchResults results = SearchTest.search("lider").get();
        tapRow((ListView) results.findViewById(R.id.listView), 1);
        return Robolectric.buildActivity(PlayerScreen.class, nextStarted(results)).setup().get();
    }

    @Test
    public void playerScreenShowsTheTrackOfItsListWithItsControls() {
        PlayerScreen player = playerFromSearch();

        // Home's list holds another track at the same index.
        assertEquals("Coaching de carreira", HomeFragment.audioModelArrayList.get(1).getTitle());
        assertTrue(texts(player.findViewById(android.R.id.content)).startsWith("Liderança de equipes|Times que confiam entregam mais"));
        assertPausesAndResumes((ImageView) player.findViewById(R.id.ivPlay));

        player.findViewById(R.id.ivOptionMenu).performClick();
        choose(PlayerScreen.popupWindowOptions, 0);
        assertEquals("Listening to " + audioUrl(4), shared(nextStarted(player)));
    }

    @Test
    public void playerScreenDownloadsItsOwnTrack() {
        PlayerScreen player = playerFromSearch();

        player.findViewById(R.id.ivOptionMenu).performClick();
        choose(PlayerScreen.popupWindowOptions, 1);

        assertEquals("Download started", latestToast());
        Intent download = shadowOf(player).getNextStartedService();
        assertEquals("4", ((AudioModel) download.getSerializableExtra("audioModel")).getId());
        assertTrue(prefs().getBoolean("Status" + audioUrl(4), false));
        assertFalse(prefs().getBoolean("Status" + audioUrl(2), false));
    }

    @Test
    public void homeRowSharesItsTrack() {
        MainActivity main = home().get();

        tapOptions((ListView) main.findViewById(R.id.listView), 3);
        choose(HomeFragment.popupWindowOptions, 0);

        assertEquals("Listening to " + audioUrl(3), shared(nextStarted(main)));
    }

    /** Downloads the first home row through its popup and the service; returns the file. */
    static File download(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        tapOptions(list, 1);
        choose(HomeFragment.popupWindowOptions, 1);
        assertEquals("Download started", latestToast());
        Intent intent = shadowOf(main).getNextStartedService();
        assertEquals(AudioDownloadService.class.getName(), intent.getComponent().getClassName());
        tapOptions(list, 1);
        choose(HomeFragment.popupWindowOptions, 1);
        assertEquals("Download In Progress", latestToast());

        // Android hands the service a copy of the intent, as a parcel round trip makes one.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        // The service's own worker thread does the download; AsyncTasks run nothing meanwhile.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AudioDownloadService service = Robolectric.buildService(AudioDownloadService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(shadowOf(service).isStoppedBySelf());
        return new File(Environment.getExternalStorageDirectory(), ".oneclickradio/1");
    }

    @Test
    public void downloadSavesTheFileAndListsIt() throws IOException {
        MainActivity main = home().get();

        File file = download(main);

        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/media/episode1.wav")), Files.readAllBytes(file.toPath()));
        AudioModel[] downloads = new Gson().fromJson(prefs().getString("prefs_download", ""), AudioModel[].class);
        assertEquals(1, downloads.length);
        assertEquals("1", downloads[0].getId());
        assertEquals(file.getAbsolutePath(), downloads[0].getAudioUrl());
        assertEquals(file.getAbsolutePath(), prefs().getString(audioUrl(1), ""));
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Download complete", notification.extras.getString(Notification.EXTRA_TEXT));

        tapOptions((ListView) main.findViewById(R.id.listView), 1);
        choose(HomeFragment.popupWindowOptions, 1);
        assertEquals("Already Downloaded", latestToast());
    }
}
