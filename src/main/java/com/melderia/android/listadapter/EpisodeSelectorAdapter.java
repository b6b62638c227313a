/*
 * Renders each list row as up to four episode cells from one EpisodeItem. Cells beyond the item's
 * size stay hidden, and the visible ones show consecutive numbers that count up or down from the
 * item's last-item value. The cell whose show GUID matches the VideoController2 singleton's
 * current GUID is highlighted. Tapping a cell passes that show's GUID to the SelectedEpisode
 * callback supplied by the activity.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.common.VideoController2;
import com.melderia.android.model.EpisodeItem;
import com.melderia.android.model.Show;

import java.util.List;

public class EpisodeSelectorAdapter extends ArrayAdapter {

    /**
     * Row layout inflated for every row; its root must be a LinearLayout that contains the four
     * cell and text ids used below.
     */
    private int mResource;
    private LayoutInflater mInflater;
    private VideoController2 mVideoController2;
    private ProgramDetail3Activity.SelectedEpisode mSelectedEpisode;

    public EpisodeSelectorAdapter(Context context, int resourceId, List objects, ProgramDetail3Activity.SelectedEpisode selectedEpisode) {
        super(context, resourceId, objects);
        this.mResource = resourceId;
        this.mInflater = LayoutInflater.from(context);
        this.mVideoController2 = VideoController2.getInstance();
        this.mSelectedEpisode = selectedEpisode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //与えられたポジションからItemを得る
        LinearLayout v = null;
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // recycled and no stale state carries over.
        v = (LinearLayout) mInflater.inflate(this.mResource, null);
        EpisodeItem item = (EpisodeItem) this.getItem(position);

        int size = item.GetSize();
        int number = item.GetLastItem();

        final int[] merge = {R.id.select_episode_1, R.id.select_episode_2, R.id.select_episode_3, R.id.select_episode_4};
        final int[] textMerge = {R.id.select_episode_text_1, R.id.select_episode_text_2, R.id.select_episode_text_3, R.id.select_episode_text_4};

        // All four cells are hidden first, so in a row with fewer shows the trailing cells stay
        // invisible but keep their space.
        for (int i = 0; i < 4; i++) {
            RelativeLayout layout = (RelativeLayout) v.findViewById(merge[i]);
            layout.setVisibility(View.INVISIBLE);
        }

        // size must not exceed 4, or merge[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < size; i++) {
            RelativeLayout layout = (RelativeLayout) v.findViewById(merge[i]);
            TextView textView = (TextView) v.findViewById(textMerge[i]);
            // The number shown is taken before stepping; for example, a last item of 10 with size
            // 3 gives 10, 11, 12 when ascending and 10, 9, 8 when descending.
            int renban = number;
            
            if (item.isAsc() == true) {
            	number++;
            } else {
            	number--;
            }
            
            String displayText = Integer.toString(renban);
            final Show show = item.GetItem(i);

            layout.setVisibility(View.VISIBLE);
            textView.setText(displayText);
            textView.setTag("TEXT");
            
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mSelectedEpisode.selectedEpisode(show.getGuid());
                }
            });

            // A null current GUID highlights no cell; otherwise compareTo equal to 0 means the
            // strings match exactly.
            if (mVideoController2.getGUID() != null && mVideoController2.getGUID().compareTo(show.getGuid()) == 0) {
                layout.setBackgroundResource(R.drawable.border_green);
                textView.setTextColor(v.getResources().getColor(R.color.white));
            } else {
                layout.setBackgroundResource(R.drawable.border);
                textView.setTextColor(v.getResources().getColor(R.color.black));
            }
        }

        return v;
    }
}
