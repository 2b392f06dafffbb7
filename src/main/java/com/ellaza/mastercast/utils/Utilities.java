/*
 * Stateless helpers. The two player helpers share Constants.mediaPlayer, so setupMediaPlayer must
 * run before setupSong, which reads its index from Constants.playerIndex.
 */
package com.ellaza.mastercast.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ellaza.mastercast.models.AudioModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers shared by the screens: input checks, connectivity, toasts and the shared player.
 */
public class Utilities {

    public static boolean hasData(String value) {
        // Blank text counts as no data: "  " gives false and " a" gives true.
        return value != null && value.trim().length() > 0;
    }

    public static boolean hasData(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as offline, and so does a network that is present but not
        // yet connected.
        return info != null && info.isConnected();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 68 dp at density 1.5 gives 102.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates the one shared player when there is none, so a track that is playing goes on.
     */
    public static void setupMediaPlayer() {
        if (Constants.mediaPlayer == null) {
            Constants.mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * Loads the item at Constants.playerIndex (a remote URL, or the local path of a downloaded
     * file) into the shared player and starts it.
     */
    public static void setupSong(ArrayList<AudioModel> audioModels, Context context) {
        try {
            // reset lets the one shared player take a new source, whatever state it was in before.
            Constants.mediaPlayer.reset();
            Constants.mediaPlayer.setDataSource(audioModels.get(Constants.playerIndex).getAudioUrl());
            // prepare blocks until the source is ready, so a remote URL holds up the calling
            // thread.
            Constants.mediaPlayer.prepare();
            Constants.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the task when there is a connection, else tells the user there is none.
     */
    public static void execute(Context context, AsyncTask<Void, Void, Void> task) {
        if (isConnectingToInternet(context)) {
            // An AsyncTask runs at most once, so passing the same task here twice throws from
            // execute.
            task.execute();
        } else {
            toast(context, "No internet connection");
        }
    }
}
