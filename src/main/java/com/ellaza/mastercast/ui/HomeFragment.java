/*
 * Shows the user's audio list and a mini player bar that follows the shared media player held in
 * Constants. onResume fills the list in one of two ways: online through GetAudioFilesTask, which
 * also caches the list as JSON in the "prefs" file, or offline from that cache. It then shows or
 * hides the bar depending on whether Constants.mediaPlayer is playing. Tapping a row stores its
 * index in Constants.playerIndex and runs LoadAudioTask, which opens PlayerScreen and prepares the
 * song in the background. onPause posts an ongoing notification while audio plays.
 */
package com.ellaza.mastercast.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaza.mastercast.adapters.AudioItemAdapter;
import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.utils.Constants;
import com.ellaza.mastercast.utils.JSONParser;
import com.ellaza.mastercast.utils.Utilities;
import com.ellaza.mastercast.utils.WebServiceHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syletia.mastercast.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment {

    private NotificationManager mNotificationManager;
    private SharedPreferences preferences;

    private ListView listView;

    private String itemId = "";
    /**
     * Static, so it outlives this fragment instance. It is replaced whole by GetAudioFilesTask or
     * by the offline cache, and it is indexed by Constants.playerIndex, which is a list row minus
     * the header.
     */
    public static ArrayList<AudioModel> audioModelArrayList;
    // LinearLayout player
    private LinearLayout llPlayer;
    private TextView tvTitle, tvDesc;
    private ImageView ivPlay;

    /**
     * Built in onCreateView from popUpContents, so it is only valid after a view has been created.
     */
    public static PopupWindow popupWindowOptions;
    /**
     * Option labels, filled before popupWindowOptions() reads them.
     */
    String[] popUpContents;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The tasks and the offline path read the same "prefs" file.
        preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        listView = (ListView) rootView.findViewById(R.id.listView);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDescription);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivPlay = (ImageView) rootView.findViewById(R.id.ivPlay);
        llPlayer = (LinearLayout) rootView.findViewById(R.id.llPlayer);
        // Hidden until onResume finds a player that is currently playing.
        llPlayer.setVisibility(View.GONE);

        // The header takes adapter position 0, which shifts every audio row down by one; the click
        // handler and playerIndex rely on that offset.
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_audio_list, null);
        listView.addHeaderView(view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position 0 is the header view
                if (position > 0) {
                    if (Utilities.isConnectingToInternet(getActivity())) {

                        // Example: tapping the first audio row gives position 1, so index 0 is
                        // stored.
                        Constants.playerIndex = position - 1;
                        // LoadAudioTask reads Constants.playerIndex in onPreExecute, so the index
                        // must be stored before execute().
                        new LoadAudioTask().execute();
                    } else {
                        Utilities.toast(getActivity(), "No internet connection");
                    }
                }
            }
        });

        llPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PlayerScreen.class);
                intent.putExtra("id", itemId);
                intent.putExtra("fragment", 0);
                // The bar is only made visible by onResume when playerIndex is below the list
                // size, so this lookup relies on that check having passed.
                intent.putExtra("audioModel", audioModelArrayList.get(Constants.playerIndex));
                startActivity(intent);
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles play and pause so the icon matches the player state; with no player, a
                // tap does nothing.
                if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
                    Constants.mediaPlayer.pause();
                    ivPlay.setImageResource(R.drawable.play_button);
                } else if (Constants.mediaPlayer != null && !Constants.mediaPlayer.isPlaying()) {
                    try {
                        Constants.mediaPlayer.start();
                        ivPlay.setImageResource(R.drawable.pause);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        List<String> optionsList = new ArrayList<String>();
        optionsList.add("Compartilhar");
        optionsList.add("Fazer o download");

        // convert to simple array
        popUpContents = new String[optionsList.size()];
        // toArray fills the pre-sized array in place; this has to happen before
        // popupWindowOptions() runs on the next line.
        optionsList.toArray(popUpContents);

        // initialize pop up window
        popupWindowOptions = popupWindowOptions();
        return rootView;
    }

    // Get a popup Window
    public PopupWindow popupWindowOptions() {

        // initialize a pop up menu
        PopupWindow popupWindow = new PopupWindow(getActivity());

        // The popup's content is a plain ListView holding the two options; clicks go to
        // DropDownOnClickListenerPlayer.
        ListView listViewOptions = new ListView(getActivity());

        // set a adapter to list view
        listViewOptions.setAdapter(optionsAdapter(popUpContents));

        // set on item selected
        listViewOptions.setOnItemClickListener(new DropDownOnClickListenerPlayer());

        // some other visual settings
        popupWindow.setFocusable(true);
        // Fixed width of 450 pixels, while the height wraps to the option rows.
        popupWindow.setWidth(450);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewOptions);

        return popupWindow;
    }

    // Custom ArrayAdapter class
    private ArrayAdapter<String> optionsAdapter(String optionsArray[]) {
        // initialize a adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, optionsArray) {
            // Builds a new TextView on every call instead of reusing convertView; each row's tag
            // holds its position.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // setting the ID and text for every items in the list
                String item = getItem(position);

                // visual settings for the list item
                TextView listItem = new TextView(getActivity());

                listItem.setText(item);
                listItem.setTag(position);
                listItem.setTextSize(16);
                listItem.setPadding(20, 10, 20, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt on every resume, not only when the fragment is first created.
        if (Utilities.isConnectingToInternet(getActivity())) {
            new GetAudioFilesTask().execute();
        } else {

            // offline: fall back to the cached play list
            String strJSON = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("prefs_play_list", "");
            Log.i("jsonlocal", strJSON);
            // Both empty data and the string "[null]" are treated as no cache.
            if (Utilities.hasData(strJSON) && !strJSON.equals("[null]")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<AudioModel>>() {
                }.getType();
                audioModelArrayList = gson.fromJson(strJSON, listType);
            }
            // If the cache is unusable, the previous static list is kept; an empty list is used
            // only when there was none, so the adapter never gets null.
            if (audioModelArrayList == null) {
                audioModelArrayList = new ArrayList<AudioModel>();
            }
            listView.setAdapter(new AudioItemAdapter(getActivity(), audioModelArrayList));
            // The warning appears only when neither the cache nor an earlier list gave any items.
            if (!Utilities.hasData(audioModelArrayList)) {
                Utilities.toast(getActivity(), "No internet connection");
            }

        }

        // Each exception has its own recovery. NullPointerException rebuilds the player, and
        // IllegalStateException reloads the song. Anything else is only logged. A track played from
        // another list at an index past this list's end shows no bar.
        try {
            // The index check hides the bar when the index points past this list; for example,
            // playerIndex 5 with 3 items takes the else branch.
            if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying() && Constants.playerIndex < audioModelArrayList.size()) {
                llPlayer.setVisibility(View.VISIBLE);
                tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
                tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // A 68dp bottom margin keeps the last rows clear of the bar; the else branch
                // resets it to 0.
                lp.setMargins(0, 0, 0, Utilities.dpToPx(getActivity(), 68));
                listView.setLayoutParams(lp);

                // Replaces any completion listener set earlier, so the bar hides when the track
                // ends.
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        llPlayer.setVisibility(View.GONE);
                    }
                });
            } else {
                llPlayer.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(lp);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            Utilities.setupMediaPlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utilities.setupSong(audioModelArrayList, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //get audio files
    private class GetAudioFilesTask extends AsyncTask<Void, Void, Void> {

        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("user_id", "" + getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", "")));
            Log.i("userId", getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", ""));

            // user_id comes from the "prefs" file and is empty if none was stored.
            json = wsh.getWebServiceDataByGET(Constants.WEBSERVICE_AUDIO_LIST + "?user_id=" + getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", ""));
            // The static list is replaced on the background thread; onPostExecute then binds it on
            // the UI thread.
            audioModelArrayList = parser.parseAudioList(json, "medias");

            Gson gson = new Gson();
            String newJson = gson.toJson(audioModelArrayList);

            // The cache is written only while the fragment is attached. The offline path in
            // onResume reads this "prefs_play_list" entry back.
            if (getActivity() != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("prefs_play_list", newJson);
                editor.commit();
            }

            Log.i("Json", json);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread, so the adapter is swapped there.
            listView.setAdapter(new AudioItemAdapter(getActivity(), audioModelArrayList));
        }
    }

    /**
     * Sends a play count for the item at Constants.playerIndex together with the stored user id.
     */
    private class PlayCounterTask extends AsyncTask<Void, Void, Void> {

        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();
        private boolean likeDislike = false;

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", "" + audioModelArrayList.get(Constants.playerIndex).getId()));
            parameters.add(new BasicNameValuePair("user_id", "" + getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", "")));

            json = wsh.getWebServiceDataByGET(Constants.WEBSERVICE_PLAY_COUNT + "?id=" + audioModelArrayList.get(Constants.playerIndex).getId() + "&user_id=" + getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before the background work, so PlayerScreen opens
            // while the song is still being set up.
            Intent intent = new Intent(getActivity(), PlayerScreen.class);
            intent.putExtra("fragment", 0);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top_out);

            // Uses the index the row click stored just before execute().
            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The completion listener below attaches to whatever Constants.mediaPlayer holds after
            // these two calls.
            Utilities.setupMediaPlayer();
            Utilities.setupSong(audioModelArrayList, getActivity());

            try {
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Hides the bar once the track finishes playing.
                        llPlayer.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i("end", "background");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }
    }

    private void playNextSong() {

        // Advances only when a next item exists. Example: with 4 items, index 2 moves to 3, and at
        // index 3 nothing happens.
        if (Constants.playerIndex + 1 <= audioModelArrayList.size() - 1) {
            Constants.playerIndex++;

            Utilities.toast(getActivity(), "Now playing " + audioModelArrayList.get(Constants.playerIndex).getTitle());
            llPlayer.setVisibility(View.VISIBLE);
            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, Utilities.dpToPx(getActivity(), 68));
            listView.setLayoutParams(lp);

            // The bar is updated before the new song is set up, so its text shows the next track
            // right away.
            Utilities.setupMediaPlayer();
            Utilities.setupSong(audioModelArrayList, getActivity());

            try {
                Constants.mediaPlayer.prepare();

                Constants.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Constants.mediaPlayer.start();
                        // The play is counted only once playback has started.
                        Utilities.execute(getActivity(), new PlayCounterTask());
                        Log.i("player", "started playing");
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ongoing notification whose tap opens MainActivity, with PlayerScreen's parent
     * stack placed beneath it.
     */
    private void createNotification() {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_name));

        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(getActivity(), MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(PlayerScreen.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // A fixed id, so each pause replaces the same notification instead of adding a new one.
        int mId = 15245;
        // mId allows you to update the notification later on.
        mNotificationManager.notify(mId, mBuilder.build());
    }

    @Override
    public void onPause() {

        // The notification is posted only while audio is playing when the fragment pauses.
        if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
            createNotification();
        }
        super.onPause();
    }
}
