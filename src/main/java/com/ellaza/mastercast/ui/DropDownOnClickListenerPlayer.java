/*
 * Handles a tap in the home list's options popup for the item at Constants.playerIndex in
 * HomeFragment.audioModelArrayList. It first dismisses HomeFragment's popup. Position 1 starts a
 * download through AudioDownloadService, and position 0 shares the item's audio URL through a
 * chooser. Download state is kept in the "prefs" preferences under keys built from the audio URL.
 */
package com.ellaza.mastercast.ui;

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

public class DropDownOnClickListenerPlayer implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

        Context mContext = v.getContext();
        // The row's context must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        MainActivity mainActivity=((MainActivity)mContext);

        // animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
                android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);

        HomeFragment.popupWindowOptions.dismiss();

        if (pos==1)
        {
            Intent intent = new Intent(mainActivity, AudioDownloadService.class);
            intent.putExtra("audioModel", HomeFragment.audioModelArrayList.get(Constants.playerIndex));

            SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // A non-empty string stored under the audio URL means "Already Downloaded"; otherwise
            // a true "Status" + URL flag means a download is running. When neither is set, the
            // flag is written before the service starts, so a second tap reports "Download In
            // Progress" instead of starting again.
            if (prefs.getString(HomeFragment.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), "").equals("")) {
                if (!prefs.getBoolean("Status" + HomeFragment.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), false)) {
                    prefs.edit().putBoolean("Status" + HomeFragment.audioModelArrayList.get(Constants.playerIndex).getAudioUrl(), true).apply();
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
            intent.putExtra(Intent.EXTRA_TEXT,"Listening to "+HomeFragment.audioModelArrayList.get(Constants.playerIndex).getAudioUrl());
            mainActivity.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

}
