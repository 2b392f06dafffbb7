/*
 * Shows downloaded AudioModel items as rows with date, month, title and description, but no play
 * or like counts, using the downloaded-row layout. Tapping a row's option icon stores that row's
 * position in Constants.playerIndex. It then always opens DownloadedFragment's static popup just
 * under the icon, shifted 5 px left.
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
import com.ellaza.mastercast.ui.DownloadedFragment;
import com.ellaza.mastercast.utils.Constants;
import com.syletia.mastercast.R;

import java.util.ArrayList;

public class DownloadedAudioItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so the list view sees the caller's later edits once the adapter is
     * refreshed.
     */
    private ArrayList<AudioModel> audioModelArrayList;

    public DownloadedAudioItemAdapter(Context context, ArrayList<AudioModel> audioModels) {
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
        // Returns 0 for every row, so ids cannot distinguish items.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a fresh row and ignores convertView.
        View view = inflater.inflate(R.layout.adapter_audio_item_downloaded, parent, false);
        TextView tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        ImageView ivOptionmenu = (ImageView) view.findViewById(R.id.ivOptionMenu);
        tvDate.setText(audioModelArrayList.get(position).getDate());
        tvDesc.setText(audioModelArrayList.get(position).getDesc());
        tvTitle.setText(audioModelArrayList.get(position).getTitle());
        tvMonth.setText(audioModelArrayList.get(position).getMonth());
        ivOptionmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as a final value, so each row's listener writes its own
                // index.
                Constants.playerIndex = position;
                DownloadedFragment.popupWindowOptions.showAsDropDown(v, -5, 0);
            }
        });
        return view;
    }
}
