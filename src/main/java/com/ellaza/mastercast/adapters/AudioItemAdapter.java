/*
 * Shows a list of AudioModel items as rows, one inflated row per call to getView. Each row shows
 * the date, month, title, description, play count and like count. Its option icon records the
 * row's position in Constants.playerIndex and then opens a popup that a screen class holds
 * statically. Whether the SearchResults popup or the HomeFragment popup opens depends on the
 * Context the adapter was created with.
 */
package com.ellaza.mastercast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.ui.HomeFragment;
import com.ellaza.mastercast.ui.SearchResults;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import java.util.ArrayList;

public class AudioItemAdapter extends BaseAdapter {
    /**
     * The caller's list is stored by reference. Changes the caller makes to it show up after the
     * list view refreshes the adapter.
     */
    private ArrayList<AudioModel> audioModelArrayList;
    private Context mContext;

    public AudioItemAdapter(Context context, ArrayList<AudioModel> audioModels) {
        mContext = context;
        audioModelArrayList = audioModels;
    }

    @Override
    public int getCount() {
        return audioModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. Passing false for
        // attachToRoot leaves adding the row to the list view.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_audio_item, parent, false);
        TextView tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        TextView tvNoOfTimesPlayed = (TextView) view.findViewById(R.id.tvNoOfTimesPlayed);
        TextView tvNoOfTimesLoved = (TextView) view.findViewById(R.id.tvNoOfPeopleLoved);
        ImageView ivOptionmenu = (ImageView) view.findViewById(R.id.ivOptionMenu);
        tvDate.setText(audioModelArrayList.get(position).getDate());
        tvDesc.setText(audioModelArrayList.get(position).getDesc());
        tvTitle.setText(audioModelArrayList.get(position).getTitle());
        tvMonth.setText(audioModelArrayList.get(position).getMonth());
        tvNoOfTimesPlayed.setText(audioModelArrayList.get(position).getNumberOfTimesPlayed());
        tvNoOfTimesLoved.setText(audioModelArrayList.get(position).getLikes());

        // Stores the tapped row's position in the shared Constants.playerIndex, then shows the
        // static popup of the screen that lists the row under the icon, shifted 5 px left.
        ivOptionmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.playerIndex = position;
                (mContext instanceof SearchResults ? SearchResults.popupWindowOptions : HomeFragment.popupWindowOptions).showAsDropDown(v, -5, 0);
            }
        });
        return view;
    }
}
