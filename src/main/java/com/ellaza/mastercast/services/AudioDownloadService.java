/*
 * Each start intent carries one AudioModel. Its audio URL is streamed into a hidden folder on
 * external storage, in a file named after the model id. The notification advances in five-percent
 * steps, and the result is written to the "prefs" store. On success, the model is appended, with
 * its local path, to a JSON list kept under "prefs_download". DownloadAudioFile's constructor sets
 * the shared preferences field, so it must run before DownloadFromUrl.
 */
package com.ellaza.mastercast.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.ui.MainActivity;
import com.ellaza.mastercast.utils.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syletia.mastercast.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one audio file per start request on the worker thread. Progress shows in a notification
 * keyed by the model id, and the result is recorded in the "prefs" SharedPreferences.
 */
public class AudioDownloadService extends IntentService {
    /**
     * Assigned only in DownloadAudioFile's constructor. It stays null until such a task object has
     * been built.
     */
    private SharedPreferences preferences;

    public AudioDownloadService(String name) {
        super(name);
    }

    /**
     * The system instantiates services through a no-argument constructor. The empty string becomes
     * the name of IntentService's worker thread.
     */
    public AudioDownloadService() {
        super("");
    }

    /**
     * The download runs here, on the service's worker thread, so the service stops itself only once
     * the last request is done. The intent must carry a Serializable AudioModel under "audioModel".
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // doInBackground is called directly rather than through execute, so it runs synchronously
        // and onPostExecute never runs. A missing extra gives a null model, which makes the
        // constructor throw outside doInBackground's catch.
        new DownloadAudioFile((AudioModel) intent.getSerializableExtra("audioModel")).doInBackground();
    }

    /**
     * Returns the absolute path of the written file, or null when an IOException occurs. The model
     * id, parsed as an int, is the notification id. A non-numeric id throws NumberFormatException
     * at the first notify, which doInBackground catches.
     */
    public String DownloadFromUrl(String DownloadUrl, String fileName, AudioModel model, NotificationCompat.Builder mBuilder, NotificationManager mNotifyManager) {
        String absoluteFilePath = null;
        mBuilder.setContentText("Download in progress (0/100)");
        mBuilder.setProgress(100, 1, false);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every download share one PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        Notification n;
        // build() needs API 16 or later, so older devices fall back to getNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            n = mBuilder.build();
        else
            n = mBuilder.getNotification();

        mNotifyManager.notify(Integer.parseInt(model.getId()), n);

        try {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/.oneclickradio");
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            URL url = new URL(DownloadUrl);
            // The file is named after the model id with no extension, so a second download of the
            // same id overwrites the earlier file.
            File file = new File(dir, fileName);
            long startTime = System.currentTimeMillis();
            Log.d("DownloadManager", "download begining");
            Log.d("DownloadManager", "download url:" + url);
            Log.d("DownloadManager", "downloaded file name:" + fileName);
            // The length comes from a separate connection from the one that streams the body. It
            // is -1 when the server sends no length.
            int lenghtOfFile = url.openConnection().getContentLength();
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output = new FileOutputStream(file);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            byte data[] = new byte[1024];
            long total = 0;
            // The update threshold rises by 5 after each shown update, so it can lag behind
            // progress. With a 10000-byte file and 1024-byte reads, the first read gives progress
            // 10 and moves the threshold to 10. The next read gives 20 and moves it to 15, so
            // every read triggers an update until the threshold catches up.
            int progressUpdateCount = 5;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow. With an int, it would overflow
                // past about 21.4 million bytes.
                // With no length known (-1 or 0) no progress is shown.
                int progress = lenghtOfFile > 0 ? (int) ((total * 100) / lenghtOfFile) : 0;
                if (progress >= progressUpdateCount) {
                    Log.i("Progress", progress + "");
                    mBuilder.setContentText("Download in progress (" + progress + "/100)");
                    mBuilder.setProgress(100, progress, false);
                    mBuilder.setContentIntent(resultPendingIntent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        n = mBuilder.build();
                    else
                        n = mBuilder.getNotification();
                    // The ongoing and no-clear flags stop the user from swiping the notification
                    // away mid-download.
                    n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

                    mNotifyManager.notify(Integer.parseInt(model.getId()), n);
                    progressUpdateCount += 5;
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            absoluteFilePath = file.getAbsolutePath();
            Log.d("DownloadManager", "download ready in" + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
            // The status flag is cleared, and the URL itself becomes the key for the local path.
            preferences.edit().putBoolean("Status" + DownloadUrl, false).apply();
            preferences.edit().putString(DownloadUrl, absoluteFilePath).apply();
            mBuilder.setContentText("Download complete").setContentIntent(resultPendingIntent).setProgress(0, 0, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                n = mBuilder.build();
            else
                n = mBuilder.getNotification();
            // build() returns a new Notification, so the earlier ongoing flags do not carry over.
            // Auto-cancel dismisses it when tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotifyManager.notify(Integer.parseInt(model.getId()), n);

        } catch (IOException e) {
            Log.d("DownloadManager", "Error: " + e);
            // On failure the URL's path entry is removed and the status flag is cleared.
            preferences.edit().remove(DownloadUrl).apply();
            preferences.edit().putBoolean("Status" + DownloadUrl, false).apply();
            mBuilder.setContentText("Download failed").setProgress(0, 0, false);
            // This notification gets no added flags, so the user can dismiss it.
            mNotifyManager.notify(Integer.parseInt(model.getId()), mBuilder.build());
        }
        return absoluteFilePath;
    }

    /**
     * Used as a plain holder for one download's state and never executed as an AsyncTask.
     */
    private class DownloadAudioFile extends AsyncTask<Void, Void, Void> {
        private String downloadUrl, fileName;
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        private AudioModel model;

        public DownloadAudioFile(AudioModel model) {
            this.downloadUrl = model.getAudioUrl();
            this.fileName = model.getId();
            this.model = model;
            mNotifyManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(AudioDownloadService.this);
            mBuilder.setContentTitle("OneClickRadio - " + model.getTitle())
                    .setContentText("Initializing Download Process")
                    .setSmallIcon(R.drawable.small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.app_icon));
            // This sets the outer service's field, which DownloadFromUrl depends on.
            preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String filePath = DownloadFromUrl(downloadUrl, fileName, model, mBuilder, mNotifyManager);
                if (filePath != null) {
                    addFileToDownloads(model, filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Runtime exceptions also land here, such as a non-numeric id or a JSON parse
                // error in addFileToDownloads. The status flag is cleared for them too.
                preferences.edit().putBoolean("Status" + downloadUrl, false).apply();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }


        public void addFileToDownloads(final AudioModel model, String filePath) {
            ArrayList<AudioModel> audioModelArrayList = new ArrayList<>();
            String strJSON = AudioDownloadService.this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("prefs_download", "");
            // An empty value or the literal "[null]" starts a new empty list instead of parsing.
            if (Utilities.hasData(strJSON) && !strJSON.equals("[null]")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<AudioModel>>() {
                }.getType();
                audioModelArrayList = gson.fromJson(strJSON, listType);
            }
            // The model passed in is changed in place, so the stored entry points at the local
            // file instead of the remote URL.
            model.setAudioUrl(filePath);
            // Nothing checks for an existing entry, so downloading the same model twice appends it
            // twice.
            audioModelArrayList.add(model);
            strJSON = new Gson().toJson(audioModelArrayList);
            SharedPreferences.Editor editor = AudioDownloadService.this.preferences.edit();
            editor.putString("prefs_download", strJSON);
            // commit writes synchronously, which blocks only this worker thread. The read and the
            // write both use the same "prefs" file.
            editor.commit();
        }
    }

}
