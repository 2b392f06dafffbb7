/*
 * Player activity that picks its list from the "fragment" extra and shows the title and
 * description of the track at Constants.playerIndex in that list. Playback belongs to the shared
 * Constants.mediaPlayer; the play control only pauses or resumes it and swaps the icon. The list
 * and the options popup sit in static fields, so code outside this activity can reach the same
 * track and the showing popup.
 */
package com.ellaza.mastercast.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import java.util.ArrayList;

/**
 * Shows the current track of the list it was opened from ("fragment" extra: 0 home, 1 downloaded,
 * 2 search) with a play/pause control and a share and download popup.
 */
public class PlayerScreen extends ActionBarActivity {

    /**
     * This points at the chosen screen's own static list, not a copy, so changes made there are
     * seen here.
     */
    public static ArrayList<AudioModel> audioModelArrayList;
    public static PopupWindow popupWindowOptions;
    private ImageView ivPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_screen);

        // A missing or unknown value falls through to the home list. For example, 1 from the
        // downloaded list selects DownloadedFragment's list, as DownloadedTest checks.
        switch (getIntent().getIntExtra("fragment", 0)) {
            case 1:
                audioModelArrayList = DownloadedFragment.audioModelArrayList;
                break;
            case 2:
                audioModelArrayList = SearchResults.audioModelArrayList;
                break;
            default:
                audioModelArrayList = HomeFragment.audioModelArrayList;
        }
        // The opening screen must already have set Constants.playerIndex to a valid index in the
        // chosen list, or get throws.
        AudioModel audioModel = audioModelArrayList.get(Constants.playerIndex);
        ((TextView) findViewById(R.id.tvTitle)).setText(audioModel.getTitle());
        ((TextView) findViewById(R.id.tvDescription)).setText(audioModel.getDesc());

        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no shared player exists, a tap does nothing.
                if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
                    Constants.mediaPlayer.pause();
                    ivPlay.setImageResource(R.drawable.play_button);
                } else if (Constants.mediaPlayer != null) {
                    try {
                        Constants.mediaPlayer.start();
                        ivPlay.setImageResource(R.drawable.pause);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // A row tap opens this screen while its track is still loading to play; only the mini
        // player bar, which passes "audioModel", can open it on a paused track.
        if (getIntent().hasExtra("audioModel") && !Constants.mediaPlayer.isPlaying()) {
            ivPlay.setImageResource(R.drawable.play_button);
        }

        // Built once per creation and stored in the static field, so other classes and the tests
        // can reach the showing popup.
        popupWindowOptions = popupWindowOptions();
        findViewById(R.id.ivOptionMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup appears just below the icon, shifted 5 pixels to the left.
                popupWindowOptions.showAsDropDown(v, -5, 0);
            }
        });
    }

    // Positions 0 share and 1 download, as DropDownOnClickListenerPlayerScreen reads them.
    public PopupWindow popupWindowOptions() {
        PopupWindow popupWindow = new PopupWindow(this);
        ListView listViewOptions = new ListView(this);
        listViewOptions.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{"Compartilhar", "Fazer o download"}));
        listViewOptions.setOnItemClickListener(new DropDownOnClickListenerPlayerScreen(this));
        // Being focusable lets Back or a touch outside the popup close it.
        popupWindow.setFocusable(true);
        // The width is in pixels, not dp, so the popup looks narrower on denser screens.
        popupWindow.setWidth(450);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewOptions);
        return popupWindow;
    }
}
