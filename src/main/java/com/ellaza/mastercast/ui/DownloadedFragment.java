/*
 * Shows the audio items saved for offline play and a mini player bar tied to the shared
 * Constants.mediaPlayer. The items are read as a JSON list from the "prefs_download" preference
 * and sorted by numeric id, highest first. GetAudioFilesTask fills the static audioModelArrayList
 * and adapter on create and on every resume. Tapping a row stores its index in
 * Constants.playerIndex, and LoadAudioTask opens PlayerScreen and sets up the song off the main
 * thread. onResume shows or hides the bar from the player's state, and a share/delete popup is
 * built for DropDownOnClickListenerDownload.
 */
package com.ellaza.mastercast.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaza.mastercast.adapters.DownloadedAudioItemAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadedFragment extends Fragment {

    private ListView listView;
    private TextView tvDesc,tvTitle;
    private ImageView ivPlay;
    private LinearLayout llPlayer;
    private String itemId = "";
    /**
     * Static, so the list, its adapter and the popup belong to the class rather than to one
     * fragment instance; each load or onCreateView replaces them.
     */
    public static DownloadedAudioItemAdapter adapter;
    public static ArrayList<AudioModel> audioModelArrayList;
    /**
     * Popup labels; this must be filled before popupWindowOptions() runs, because the popup's
     * adapter is built from this array.
     */
    String[] popUpContents;
    public static PopupWindow popupWindowOptions;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        tvDesc = (TextView) rootView.findViewById(R.id.tvDescription);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivPlay = (ImageView) rootView.findViewById(R.id.ivPlay);
        llPlayer = (LinearLayout) rootView.findViewById(R.id.llPlayer);
        llPlayer.setVisibility(View.GONE);
        // The header takes list position 0, so every item's position is its list index plus one.
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_audio_list_downloaded, null);
        listView.addHeaderView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header and is ignored; i - 1 maps a row to its list index,
                // e.g. the first item (i = 1) becomes playerIndex 0.
                if(i > 0) {
                    Constants.playerIndex = i - 1;
                    new LoadAudioTask().execute();
                }
            }
        });

        llPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PlayerScreen.class);
                intent.putExtra("id", itemId);
                intent.putExtra("fragment", 1);
                // Sends the item at the shared playerIndex, so that index has to point into this
                // fragment's list when the bar is tapped.
                intent.putExtra("audioModel", audioModelArrayList.get(Constants.playerIndex));
                startActivity(intent);
            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the shared player: playing pauses and shows the play icon, paused starts
                // and shows the pause icon, and with no player nothing happens. An
                // IllegalStateException from start() is only logged, so the icon stays as it was.
                if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
                    Constants.mediaPlayer.pause();
                    ivPlay.setImageResource(R.drawable.play_button);
                } else if (Constants.mediaPlayer != null && !Constants.mediaPlayer.isPlaying()) {
                    try {
                        Constants.mediaPlayer.start();
                        ivPlay.setImageResource(R.drawable.pause);
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
            }
        });

        // Loads the stored list in the background; onResume starts another load, so both run when
        // the fragment first appears.
        new GetAudioFilesTask().execute();

        // The order of these labels sets the popup positions: 0 is share ("Compartilhar") and 1 is
        // delete ("Deletar").
        List<String> optionsList = new ArrayList<>();
        optionsList.add("Compartilhar");
        optionsList.add("Deletar");

        popUpContents = new String[optionsList.size()];
        optionsList.toArray(popUpContents);

        // initialize pop up window
        popupWindowOptions = popupWindowOptions();
        return rootView;
    }

    /**
     * Builds the options popup as a ListView of popUpContents rendered by optionsAdapter, with
     * taps handled by DropDownOnClickListenerDownload. The width is a fixed 450 pixels and the
     * height wraps the rows.
     */
    public PopupWindow popupWindowOptions() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(getActivity());

        // the drop down list is a list view
        ListView listViewOptions = new ListView(getActivity());

        // set our adapter and pass our pop up window contents
        listViewOptions.setAdapter(optionsAdapter(popUpContents));

        // set the item click listener
        listViewOptions.setOnItemClickListener(new DropDownOnClickListenerDownload());

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(450);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewOptions);

        return popupWindow;
    }

    /**
     * Each row is a new white 16sp TextView with padding, built on every call without reusing
     * convertView, and tagged with its position so the row's position matches its array index.
     */
    private ArrayAdapter<String> optionsAdapter(String optionsArray[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, optionsArray) {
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
        new GetAudioFilesTask().execute();
        try {
            // If the load task has not yet filled the list, the NullPointerException is caught
            // below. A track played from another list at an index past this list's end shows no bar.
            if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying() && Constants.playerIndex < audioModelArrayList.size()) {
                llPlayer.setVisibility(View.VISIBLE);
                tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
                tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, Utilities.dpToPx(getActivity(), 68));
                listView.setLayoutParams(lp);

                // This replaces the listener set in LoadAudioTask and, like it, hides the mini
                // player when the track ends.
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        llPlayer.setVisibility(View.GONE);
                    }
                });
            } else {
                llPlayer.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(lp);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            Utilities.setupMediaPlayer();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            Utilities.setupSong(audioModelArrayList, getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders items by id parsed as an int, highest first: compare of ids "3" and "7" returns 7 - 3
     * = 4, so id 7 goes before id 3. Ids must be decimal integers, else parseInt throws
     * NumberFormatException during the sort.
     */
    public static Comparator<AudioModel> AudioComparator = new Comparator<AudioModel>() {
        @Override
        public int compare(AudioModel s1, AudioModel s2) {
            int id1 = Integer.parseInt(s1.getId());
            int id2 = Integer.parseInt(s2.getId());

            return id2 - id1;
        }
    };


    /**
     * Starts playback of the item at Constants.playerIndex. onPreExecute, on the UI thread, opens
     * PlayerScreen with fragment 1 and a bottom-to-top transition and fills the bar's text.
     * doInBackground then runs setupMediaPlayer before setupSong with this list.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Intent intent = new Intent(getActivity(), PlayerScreen.class);
            intent.putExtra("fragment", 1);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top_out);
            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utilities.setupMediaPlayer();
            Utilities.setupSong(audioModelArrayList, getActivity());
            try {
                // Finishing playback hides the mini player; onResume sets a listener that does too.
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        llPlayer.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reads the JSON list saved under "prefs_download" off the main thread, then binds a new
     * adapter to the list view on the UI thread.
     */
    private class GetAudioFilesTask extends AsyncTask<Void, Void, Void> {

        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();

        @Override
        protected Void doInBackground(Void... voids) {
            String strJSON = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("prefs_download", "");
            // Blank data or the literal "[null]" skips parsing; in that case the static field
            // keeps whatever list an earlier load put there.
            if (Utilities.hasData(strJSON) && !strJSON.equals("[null]")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<AudioModel>>() {
                }.getType();
                audioModelArrayList = gson.fromJson(strJSON, listType);
                Collections.sort(audioModelArrayList, AudioComparator);
            }
            // When nothing was ever stored, this leaves an empty list, so the adapter is given a
            // list rather than null.
            if (audioModelArrayList == null)
                audioModelArrayList = new ArrayList<>();
            Log.i("Json", json);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, so the list view can be changed here; a new adapter is built
            // on every load.
            adapter = new DownloadedAudioItemAdapter(getActivity(), audioModelArrayList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * When the next index is within HomeFragment's list, this advances Constants.playerIndex and
     * shows the bar for the new item with a 68dp list margin. It then sets up that song from
     * HomeFragment's list and prepares it synchronously. It registers a prepared listener that
     * starts playback and runs PlayCounterTask. At the last index it does nothing.
     */
    private void playNextSong() {
        if (Constants.playerIndex + 1 <= HomeFragment.audioModelArrayList.size() - 1) {
            Constants.playerIndex++;
            Utilities.toast(getActivity(), "Now playing " + audioModelArrayList.get(Constants.playerIndex).getTitle());
            llPlayer.setVisibility(View.VISIBLE);
            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, Utilities.dpToPx(getActivity(), 68));
            listView.setLayoutParams(lp);
            Utilities.setupMediaPlayer();
            Utilities.setupSong(HomeFragment.audioModelArrayList, getActivity());
            try {
                Constants.mediaPlayer.prepare();
                Constants.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Constants.mediaPlayer.start();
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
     * Reports one play to the play-count service with a GET of "?id=" + the current item's id +
     * "&user_id=" + the stored userId. A missing userId is sent as an empty value.
     */
    private class PlayCounterTask extends AsyncTask<Void, Void, Void> {

        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();
        private boolean likeDislike = false;

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", audioModelArrayList.get(Constants.playerIndex).getId() + ""));
            parameters.add(new BasicNameValuePair("user_id", getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", "") + ""));
            json = wsh.getWebServiceDataByGET(Constants.WEBSERVICE_PLAY_COUNT + "?id=" + audioModelArrayList.get(Constants.playerIndex).getId() + "&user_id=" + getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", ""));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
