/*
 * Handles a tap in PlayerScreen's options popup for the item at Constants.playerIndex in
 * PlayerScreen.audioModelArrayList. After dismissing that popup, position 1 starts an
 * AudioDownloadService download and position 0 opens a share chooser with the item's audio URL.
 * Download state is kept in the "prefs" preferences under keys built from the audio URL.
 */
package com.ellaza.mastercast.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ellaza.mastercast.services.AudioDownloadService;
import com.ellaza.mastercast.utils.Constants;

public class DropDownOnClickListenerPlayerScreen implements AdapterView.OnItemClickListener{

    /**
     * The activity passed in must be a PlayerScreen, because onItemClick casts it; a different
     * activity throws ClassCastException there.
     */
    private Activity mContext;

    public DropDownOnClickListenerPlayerScreen(Activity context) {
        mContext = context;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

        PlayerScreen mainActivity=((PlayerScreen)mContext);

        // animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
                android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);

        PlayerScreen.popupWindowOptions.dismiss();

        if (pos==1)
        {
            Intent intent = new Intent(mainActivity, AudioDownloadService.class);
            intent.putExtra("audioModel", PlayerScreen.audioModelArrayList.get(Constants.playerIndex));

            SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // There are three outcomes. A non-empty string stored under the URL means "Already
            // Downloaded". Otherwise, a true "Status" + URL flag means a download is running. When
            // neither is set, the flag is written first and then the service is started, so a
            // repeat tap reports progress instead of starting a second download.
            if (prefs.getString(PlayerScreen.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), "").equals("")) {
                if (!prefs.getBoolean("Status" + PlayerScreen.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), false)) {
                    prefs.edit().putBoolean("Status" + PlayerScreen.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), true).apply();
                    Toast.makeText(mContext, "Download started", Toast.LENGTH_LONG).show();
                    mainActivity.startService(intent);
                } else {
                    Toast.makeText(mContext, "Download In Progress", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, "Already Downloaded", Toast.LENGTH_LONG).show();
            }

        }
        if (pos == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,"Listening to "+PlayerScreen.audioModelArrayList.get(Constants.playerIndex).getAudioUrl());
            mainActivity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

}
