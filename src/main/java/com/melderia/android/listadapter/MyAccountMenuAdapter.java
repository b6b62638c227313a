/*
 * Binds DataItem entries into rows of the layout given to the constructor. Each row shows its
 * text, colored green or dark gray by mIsGreen, and shows or removes the arrow by mIsShowArrow.
 * Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.ODKLog;

import java.util.List;

public class MyAccountMenuAdapter extends ArrayAdapter {
    int mResource;
    /**
     * getView reads items from this list directly, so it must hold only DataItem objects or the
     * cast throws.
     */
    List mObjects;
    LayoutInflater mInflater;

    Context mContext;

    public MyAccountMenuAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        this.mObjects = objects;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ODKLog.d("ADAPTER", "DRAW " + position);
        DataItem di = (DataItem) mObjects.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // The given layout must contain text_menu and image_arrow, since the holder reads both
            // ids.
            convertView = mInflater.inflate(this.mResource, parent, false);

            holder = new ViewHolder();
            holder.mTxtMenu = (TextView) convertView
                    .findViewById(R.id.text_menu);
            holder.mImgArrow = (ImageView) convertView
                    .findViewById(R.id.image_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTxtMenu.setText(di.mTxtMenu);

        // Both branches always set a color, so a recycled row never keeps the previous item's
        // color.
        if (di.mIsGreen == true) {
            holder.mTxtMenu.setTextColor(Color.parseColor("#2eb300"));
        } else {
            holder.mTxtMenu.setTextColor(Color.parseColor("#333333"));
        }

        if (di.mIsShowArrow == true) {
            holder.mImgArrow.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the arrow's space, unlike INVISIBLE.
            holder.mImgArrow.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Plain data for one row. It is read through public fields, and the constructor sets every
     * field.
     */
    public static class DataItem {
        public String mTxtMenu;
        public boolean mIsShowArrow;
        public boolean mIsGreen;
        public int mTag;

        public DataItem(String txt, boolean isShowArrow, boolean isGreen,
                        int tag) {
            this.mTxtMenu = txt;
            this.mIsShowArrow = isShowArrow;
            this.mIsGreen = isGreen;
            this.mTag = tag;
        }
    }

    /**
     * Caches the row's two child views so they are looked up once per inflated view, not on every
     * bind.
     */
    private class ViewHolder {
        public TextView mTxtMenu;
        public ImageView mImgArrow;
    }

}
