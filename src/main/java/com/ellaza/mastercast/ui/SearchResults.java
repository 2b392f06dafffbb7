/*
 * Lists the results of a search term that arrives as the intent's "query" extra and plays them
 * through the shared Constants.mediaPlayer. GetAudioFilesTask fetches the results by GET and
 * stores them in the static audioModelArrayList. List taps, the mini-player bar, the share popup
 * and the playback tasks all index that list with the shared Constants.playerIndex. A tap sets the
 * index, opens PlayerScreen and prepares the song in LoadAudioTask. onResume refetches, shows or
 * hides the mini-player from the player's state and installs a completion listener that moves on
 * to the next item. The action bar's search view updates searchQuery and refetches on submit.
 */
package com.ellaza.mastercast.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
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
import com.syletia.mastercast.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchResults extends ActionBarActivity {
    private ListView listView;
    private String itemId = "";
    private TextView tvDesc, tvTitle;
    private ImageView ivPlay;
    private LinearLayout llPlayer;
    /**
     * Static and replaced by each fetch, so code that indexes it with Constants.playerIndex sees
     * whichever results arrived last; it is null until the first fetch finishes.
     */
    public static ArrayList<AudioModel> audioModelArrayList;
    /**
     * Static, rebuilt by each onCreate from popUpContents; the share listener dismisses it through
     * this field.
     */
    public static PopupWindow popupWindowOptions;
    String[] popUpContents;
    /**
     * The term that goes into the search URL: it starts from the intent's query and is then
     * overwritten by the search view's text.
     */
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_home);

        listView = (ListView) findViewById(R.id.listView);
        tvDesc = (TextView) findViewById(R.id.tvDescription);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        llPlayer = (LinearLayout) findViewById(R.id.llPlayer);
        // Hidden until onResume finds the player playing.
        llPlayer.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(getIntent().getStringExtra("query"));

        searchQuery = getIntent().getStringExtra("query");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row becomes the shared player index, which LoadAudioTask, the
                // mini-player and the share option all read afterwards.
                Constants.playerIndex = position;

                new LoadAudioTask().execute();
            }
        });

        llPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SearchResults.this, PlayerScreen.class);
                intent.putExtra("id", itemId);
                intent.putExtra("fragment", 2);
                // The model travels as an intent extra, so AudioModel must be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("audioModel", audioModelArrayList.get(Constants.playerIndex));
                startActivity(intent);

            }
        });

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A playing player is paused and shows the play icon, a paused one is started and
                // shows the pause icon, and a null player leaves the tap without effect.
                if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
                    Constants.mediaPlayer.pause();
                    ivPlay.setImageResource(R.drawable.play_button);
                }
                else if (Constants.mediaPlayer != null && !Constants.mediaPlayer.isPlaying()) {
                    try {
                        Constants.mediaPlayer.start();
                        ivPlay.setImageResource(R.drawable.pause);
                    } catch(IllegalStateException ie) {
                        ie.printStackTrace();
                    }
                }

            }
        });

        // onResume always follows onCreate and runs the same fetch, so opening the screen starts
        // two fetches.
        new GetAudioFilesTask().execute();


        // The popup holds a single entry, and popUpContents must be filled before
        // popupWindowOptions() builds its adapter.
        List<String> optionsList = new ArrayList<String>();
        optionsList.add("Compartilhar");

        popUpContents = new String[optionsList.size()];
        optionsList.toArray(popUpContents);
        // Built once per onCreate and kept in the static field.
        popupWindowOptions = popupWindowOptions();

    }

    /**
     * Builds a focusable popup whose content is a ListView over popUpContents; the one entry
     * dismisses the popup and sends the current item's audio URL through the share chooser.
     */
    public PopupWindow popupWindowOptions() {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewOptions = new ListView(getApplicationContext());

        // set our adapter and pass our pop up window contents
        listViewOptions.setAdapter(optionsAdapter(popUpContents));

        // set the item click listener: its one entry shares the search result at playerIndex
        listViewOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindowOptions.dismiss();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is "Listening to " followed by the audio URL of the item at
                // playerIndex.
                intent.putExtra(Intent.EXTRA_TEXT, "Listening to " + audioModelArrayList.get(Constants.playerIndex).getAudioUrl());
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        // 450 is in pixels, not dp, so the popup's visible width varies with screen density.
        popupWindow.setWidth(450);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewOptions);

        return popupWindow;
    }

    /**
     * getView builds a fresh white TextView for every row, ignoring convertView, with a 16 sp text
     * size, pixel padding and the row position as its tag.
     */
    private ArrayAdapter<String> optionsAdapter(String optionsArray[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1, optionsArray) {

            public View getView(int position, View convertView, ViewGroup parent) {

                // setting the ID and text for every items in the list
                String item = getItem(position);

                // visual settings for the list item
                TextView listItem = new TextView(SearchResults.this.getApplicationContext());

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



        // Refetched on every resume, so the list reflects searchQuery when the user comes back
        // from PlayerScreen.
        new GetAudioFilesTask().execute();


        try {
            // While the player is playing, the mini-player is shown and the list gets a 68 dp
            // bottom margin so the bar does not cover the last rows. A track played from another
            // list at an index past this list's end shows no bar.
            if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying() && Constants.playerIndex < audioModelArrayList.size()) {
                llPlayer.setVisibility(View.VISIBLE);
                tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
                tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // 68 dp is converted to pixels through Utilities.dpToPx so the margin matches the
                // bar's height on any density.
                lp.setMargins(0, 0, 0, Utilities.dpToPx(getApplicationContext(), 68));
                listView.setLayoutParams(lp);

                // Replaced on every playing resume, so the finished track moves on through
                // playNextSong, and any exception it throws is only printed.
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        try {
                            playNextSong();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            else {
                llPlayer.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, 0);
                listView.setLayoutParams(lp);
            }
        } catch(NullPointerException e) {
            e.printStackTrace();
            Utilities.setupMediaPlayer();
        } catch(IllegalStateException e) {
            // Thrown by isPlaying when the player is in an invalid state; the song at playerIndex
            // is then set up again from the current list.
            e.printStackTrace();
            Utilities.setupSong(audioModelArrayList, getApplicationContext());
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Advances only while a next item exists. With 5 items and playerIndex 3, 4 <= 4 holds, so the
     * index becomes 4. At index 4, 5 <= 4 fails and playback simply stops. On advance it updates
     * the bar, rebuilds the player, loads the song and counts the play.
     */
    private void playNextSong() {

        if(Constants.playerIndex+1 <= audioModelArrayList.size()-1) {
            Constants.playerIndex += 1;


            Utilities.toast(getApplicationContext(), "Now playing " + audioModelArrayList.get(Constants.playerIndex).getTitle());

            llPlayer.setVisibility(View.VISIBLE);
            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, Utilities.dpToPx(getApplicationContext(), 68));
            listView.setLayoutParams(lp);
            Utilities.setupMediaPlayer();
            // setupSong prepares and starts the song itself.
            Utilities.setupSong(audioModelArrayList, getApplicationContext());

            // PlayCounterTask reads playerIndex when it runs, so it reports the item just advanced
            // to.
            Utilities.execute(SearchResults.this.getApplicationContext(), new PlayCounterTask());

            Log.i("player", "started playing");

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menu.findItem(R.id.searchItem).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Prefills the box with the original intent query, not the latest searchQuery.
                searchView.setQuery("" + getIntent().getStringExtra("query"), false);
                searchView.requestFocus();
            }
        });

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing only stores the text; nothing is fetched until the query is submitted.
                searchQuery = newText;


                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                searchQuery = query;

                // A new task per submit, since a task runs once; the action bar title keeps the
                // original query.
                new GetAudioFilesTask().execute();

                return true;
        }


    };
        searchView.setOnQueryTextListener(textChangeListener);

    return super.onCreateOptionsMenu(menu);
}






    /**
     * Builds a GET URL from the encoded searchQuery and the stored userId, then turns the
     * response's "medias" array into the list and adapter on the UI thread.
     */
    private class GetAudioFilesTask extends AsyncTask<Void, Void, Void> {
        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(new BasicNameValuePair("title", "" + getIntent().getStringExtra("query")));
            Log.i("title", searchQuery);
            // the query is user input, so it is encoded before going into the URL
            String title;
            try {
                // For example, "rock music" becomes "rock+music". UTF-8 is always supported, so
                // the raw-text fallback is not reached in practice.
                title = URLEncoder.encode("" + searchQuery, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                title = "" + searchQuery;
            }
            // userId is empty if none was ever stored, which sends an empty user_id.
            json = wsh.getWebServiceDataByGET(Constants.WEBSERVICE_SEARCH + "?title="+title+"&user_id="+getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("userId", ""));
            Log.i("Json", json);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The static list is replaced here, on the UI thread that indexes it, with the adapter.
            audioModelArrayList = parser.parseAudioList(json, "medias");
            listView.setAdapter(new AudioItemAdapter(SearchResults.this, audioModelArrayList));
        }


    }

    /**
     * Reports a play of the item at playerIndex as a GET with its id and the stored userId; the
     * response is kept but nothing reads it.
     */
    private class PlayCounterTask extends AsyncTask<Void, Void, Void> {
        private WebServiceHandler wsh = new WebServiceHandler();
        private String json = "";
        private JSONParser parser = new JSONParser();
        private boolean likeDislike = false;

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("id", "" + audioModelArrayList.get(Constants.playerIndex).getId()));
            parameters.add(new BasicNameValuePair("user_id", "" + getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE).getString("userId", "")));
            json = wsh.getWebServiceDataByGET(Constants.WEBSERVICE_PLAY_COUNT+"?id="+audioModelArrayList.get(Constants.playerIndex).getId()+"&user_id="+getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE).getString("userId", ""));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


        }

    }

    /**
     * onPreExecute, on the UI thread, opens PlayerScreen with a bottom-to-top animation and fills
     * the bar's text. doInBackground then prepares the selected song off the UI thread and
     * installs a listener that advances to the next item.
     */
    private class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Intent intent = new Intent(SearchResults.this, PlayerScreen.class);
            intent.putExtra("fragment", 2);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_to_top, R.anim.bottom_to_top_out);

            tvTitle.setText(audioModelArrayList.get(Constants.playerIndex).getTitle());
            tvDesc.setText(audioModelArrayList.get(Constants.playerIndex).getDesc());

        }

        @Override
        protected Void doInBackground(Void... params) {

            // setupMediaPlayer runs before setupSong, the same order used in playNextSong and in
            // onResume's handlers.
            Utilities.setupMediaPlayer();
            Utilities.setupSong(audioModelArrayList, getApplicationContext());

            try {
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Uses the same bound as playNextSong, but this listener starts playback
                        // itself and neither updates the bar nor counts the play. If the screen
                        // resumes while playing, onResume replaces it with the playNextSong
                        // listener.
                        if(Constants.playerIndex+1 <= audioModelArrayList.size()-1) {
                            Constants.playerIndex += 1;
                            Utilities.setupMediaPlayer();
                            Utilities.setupSong(audioModelArrayList, getApplicationContext());
                            Constants.mediaPlayer.start();

                        }
                    }
                });
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

    }


}
