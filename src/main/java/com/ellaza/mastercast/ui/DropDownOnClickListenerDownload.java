/*
 * Acts on a tap in the downloaded list's option popup. It closes the popup, then shares or deletes
 * the track that Constants.playerIndex selects in DownloadedFragment's static list. Deleting
 * removes the file, every preference whose value is that path, and the list entry. It then
 * rewrites "prefs_download" from the shortened list and redraws the fragment's adapter, so the
 * stored JSON and the screen agree.
 */
package com.ellaza.mastercast.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.utils.Constants;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

/**
 * Handles the DownloadedFragment popup. Position 0 shares and position 1 deletes the item at
 * Constants.playerIndex in DownloadedFragment's list.
 */
public class DropDownOnClickListenerDownload implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

        Context mContext = v.getContext();

        // A 10 ms fade on the tapped entry gives brief feedback before the popup closes.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        v.startAnimation(fadeInAnimation);

        DownloadedFragment.popupWindowOptions.dismiss();

        // A downloaded item's audio url is the local path of its file.
        AudioModel audioModel = DownloadedFragment.audioModelArrayList.get(Constants.playerIndex);
        if (pos == 1) {
            new File(audioModel.getAudioUrl()).delete();

            // AudioDownloadService maps the remote url to this path; without it the track can be
            // downloaded again.
            SharedPreferences prefs = mContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Every entry is scanned because the path is the stored value, not the key; if two
            // keys map to this path, both are removed.
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (audioModel.getAudioUrl().equals(entry.getValue())) {
                    editor.remove(entry.getKey());
                }
            }
            // The entry is removed before serialising, so the saved JSON no longer has it;
            // deleting the only download leaves "[]", as DownloadedTest checks.
            DownloadedFragment.audioModelArrayList.remove(audioModel);
            editor.putString("prefs_download", new Gson().toJson(DownloadedFragment.audioModelArrayList));
            // commit writes synchronously, so a read right after this sees the new list.
            editor.commit();
            DownloadedFragment.adapter.notifyDataSetChanged();
        }
        if (pos == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The shared text carries the local path, "Listening to " plus the file's absolute
            // path, as DownloadedTest expects.
            intent.putExtra(Intent.EXTRA_TEXT, "Listening to " + audioModel.getAudioUrl());
            mContext.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }
}
