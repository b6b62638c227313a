/*
 * Fills a search list that mixes two row kinds, chosen by each item's runtime type. Show items get
 * a result row, and every other item gets a one-line text row that shows only String items. A
 * result row inflates a layout that holds both a portrait and a landscape block. The Show's
 * IsMovie flag picks which block is shown and bound. Each bind attaches a TextWatcher to the
 * visible title, and a title change calls setupTitle. setupTitle waits for layout, then limits the
 * description so that title and description together use at most four lines. The "new" marker is
 * drawn as an inline image, with mGetter supplying its drawable.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.Show;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The type Search adapter.
 */
public class SearchAdapter extends ArrayAdapter<Object> {
    private static final String TAG = "SearchAdapter";

    private Context mContext;
    /**
     * A shallow copy made by replaceList. Rows are read through getItem from ArrayAdapter's own
     * storage, not from this field.
     */
    private ArrayList<Object> mList;
    private Html.ImageGetter mGetter;

    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1, as ListView requires for its
     * per-type recycling.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_SHOW = 1;

    /**
     * Instantiates a new Search adapter.
     *
     * @param list the list
     * @param c    the c
     */
    public SearchAdapter(ArrayList<Object> list, Context c) {
        // The resource id is 0 because getView inflates its own layouts. The list passed in
        // becomes ArrayAdapter's backing storage.
        super(c, 0, list);

        mContext = c;
        // The image getter ignores the source string and always returns the indc_new drawable, so
        // every img tag renders the same marker.
        mGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The cast requires indc_new to resolve to a BitmapDrawable; any other drawable
                // type throws ClassCastException here.
                BitmapDrawable d = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.indc_new);
                if (d != null) {
                    // The bounds get 8dp of extra height, and gravity TOP then draws the bitmap at
                    // the top of that taller box, which shifts the icon upward relative to the
                    // text. For example, at density 2.0 a 40px-tall icon gets bounds 56px tall.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() + (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources()
                                    .getDisplayMetrics()));
                    d.setGravity(Gravity.TOP);
                }
                return d;
            }
        };
    }

    /**
     * Replace list.
     *
     * @param list the list
     */
    public void replaceList(ArrayList list) {
        // Cloning keeps later changes to the caller's list out of this adapter. The list must be
        // non-null. Under ArrayAdapter's default notify setting, clear and each add notify the
        // list view.
        mList = (ArrayList<Object>) list.clone();
        Iterator<Object> iter = mList.iterator();
        clear();
        while (iter.hasNext()) {
            add(iter.next());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Show, including a null, gets the text row.
        Object item = getItem(position);
        if (item instanceof Show) {
            return TYPE_SHOW;
        } else {
            return TYPE_TEXT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types matching the two constants let ListView hand each row a convertView of its own
        // kind, so the cast of the tag below gets the right holder class.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        switch (getItemViewType(position)) {
            case TYPE_TEXT:
                Object item = getItem(position);
                // Non-String items fall through to an empty string, so they show as a blank text
                // row.
                String text = "";
                if (item instanceof String) {
                    text = (String) item;
                }
                ViewHolderSearchText holderText;
                // A fresh view is inflated only when no recycled view is offered. The holder in
                // the tag saves repeated findViewById calls.
                if (convertView == null) {
                    inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.list_search_item,
                            parent, false);
                    holderText = new ViewHolderSearchText();
                    holderText.mTextView = (TextView) convertView
                            .findViewById(R.id.search_item_text);
                    convertView.setTag(holderText);
                } else {
                    holderText = (ViewHolderSearchText) convertView.getTag();
                }
                holderText.mTextView.setText(text);
                return convertView;
            case TYPE_SHOW:
                ViewHolderSearch holder;
                // Any exception while inflating or binding a result row is printed, and the row is
                // returned as far as it got.
                try {
                    if (convertView == null) {
                        inflater = (LayoutInflater) mContext
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.list_search_result,
                                parent, false);
                        // One holder keeps both blocks' views, because a recycled result row can
                        // be rebound as either orientation.
                        holder = new ViewHolderSearch();

                        // find land layout views for land layout
                        holder.mLandLayout = (LinearLayout) convertView
                                .findViewById(R.id.list_search_land_layout);
                        holder.mLandTitle = (TextView) convertView
                                .findViewById(R.id.list_search_land_title);
                        holder.mLandDate = (TextView) convertView
                                .findViewById(R.id.list_search_land_date);
                        holder.mLandDescription = (TextView) convertView
                                .findViewById(R.id.list_search_land_description);
                        holder.mLandThumbnail = (ImageView) convertView
                                .findViewById(R.id.list_search_land_thumbnail);
                        holder.mLandTranding = (ImageView) convertView
                                .findViewById(R.id.list_search_land_tranding);
                        holder.mLandPlus = (ImageView) convertView
                                .findViewById(R.id.list_search_land_plus);
                        holder.mLandSubtitleCn = (ImageView) convertView
                                .findViewById(R.id.list_search_land_sub_cn);
                        holder.mLandSubtitleEn = (ImageView) convertView
                                .findViewById(R.id.list_search_land_sub_en);
                        holder.mLandDuration = (TextView) convertView
                                .findViewById(R.id.list_search_land_textDuration);

                        // find portrait layout views for possible portrait layout
                        holder.mPortLayout = (LinearLayout) convertView
                                .findViewById(R.id.list_search_port_layout);
                        holder.mPortTitle = (TextView) convertView
                                .findViewById(R.id.list_search_port_title);
                        holder.mPortDate = (TextView) convertView
                                .findViewById(R.id.list_search_port_date);
                        holder.mPortDescription = (TextView) convertView
                                .findViewById(R.id.list_search_port_description);
                        holder.mPortThumbnail = (ImageView) convertView
                                .findViewById(R.id.list_search_port_thumbnail);
                        holder.mPortTranding = (ImageView) convertView
                                .findViewById(R.id.list_search_port_tranding);
                        holder.mPortPlus = (ImageView) convertView
                                .findViewById(R.id.list_search_port_plus);
                        holder.mPortSubtitleCn = (ImageView) convertView
                                .findViewById(R.id.list_search_port_sub_cn);
                        holder.mPortSubtitleEn = (ImageView) convertView
                                .findViewById(R.id.list_search_port_sub_en);
                        holder.mPortDuration = (TextView) convertView
                                .findViewById(R.id.list_search_port_textDuration);

                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolderSearch) convertView.getTag();
                    }

                    // IsMovie selects the portrait block; otherwise the landscape block is shown.
                    Show show = (Show) getItem(position);
                    if (show.IsMovie) {
                        holder.mLandLayout.setVisibility(View.GONE);
                        holder.mPortLayout.setVisibility(View.VISIBLE);
                        try {
                            // The thumbnail URL is passed through Utils.changeURLImageSize with
                            // 220 and 320. Any exception is only logged, so the rest of the row
                            // still binds.
                            Picasso.with(mContext).load(Utils.changeURLImageSize(show.getThumbnailUri(), 220, 320)).into(holder.mPortThumbnail);
                        } catch (Exception e) {
                            ODKLog.d(TAG, "error " + e.getLocalizedMessage());
                        }

                        final TextView textTitle = holder.mPortTitle;
                        final TextView textDescription = holder.mPortDescription;
                        // The watcher replaces the one an earlier bind of this holder added. It
                        // must be attached before setText below so the first title change triggers
                        // setupTitle.
                        textTitle.removeTextChangedListener(holder.mPortWatcher);
                        holder.mPortWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                setupTitle(textTitle, textDescription);
                            }
                        };
                        textTitle.addTextChangedListener(holder.mPortWatcher);

                        holder.mLandTitle.setText(show.getTitle());
                        if (show.isNew()) {
                            // Html.fromHtml turns the img tag into an image drawn with mGetter's
                            // drawable, followed by a space and the title. The id written into src
                            // has no effect because mGetter ignores it.
                            String html = "<img src=\"" + String.valueOf(R.drawable.indc_new) + "\" align=\"top\" /> " + show.getTitle();
                            holder.mPortTitle.setText(Html.fromHtml(html, mGetter, null));
                        } else {
                            holder.mPortTitle.setText(show.getTitle());
                        }
                        holder.mPortDescription.setText(show.getInformation());
                        // A null date clears the text, so a recycled row does not keep an earlier
                        // show's date.
                        if (show.getDate() == null) {
                            holder.mPortDate.setText("");
                        } else {
                            holder.mPortDate.setText(mContext.getResources().getString(R.string.program_detail_last_aired_on) + " " + show.getDate());
                        }
                        // Any nonzero plus value shows the badge.
                        if (show.getPlus() == 0) {
                            holder.mPortPlus.setVisibility(View.GONE);
                        } else {
                            holder.mPortPlus.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_odk_plus).into(holder.mPortPlus);
                        }
                        // Duration is split by 60 into two fields, with the remainder padded to
                        // two digits; for example, 125 gives "2:05". Zero hides the view.
                        if (show.Duration == 0) {
                            holder.mPortDuration.setVisibility(View.GONE);
                        } else {
                            holder.mPortDuration.setVisibility(View.VISIBLE);
                            holder.mPortDuration.setText(
                                    String.format("%d:%02d", show.Duration / 60, show.Duration % 60));
                        }
                        if (show.getTranding() == 0) {
                            holder.mPortTranding.setVisibility(View.GONE);
                        } else {
                            holder.mPortTranding.setVisibility(View.VISIBLE);
                            // The Picasso load and setImageResource both set the show's rank badge;
                            // getTranding holds its drawable resource id.
                            Picasso.with(mContext).load(show.getTranding()).into(holder.mPortTranding);
                            holder.mPortTranding.setImageResource(show.getTranding());
                        }
                        // Both icons are hidden first so a recycled row keeps no icon from its
                        // previous show. Only the flags set on this show turn them back on.
                        holder.mPortSubtitleCn.setVisibility(View.GONE);
                        holder.mPortSubtitleEn.setVisibility(View.GONE);
                        // The subtitle value is a bit set: bit 0 means English and bit 1 means
                        // Chinese. For example, 3 shows both icons, 2 shows only Chinese and 0
                        // shows neither.
                        int nSubtitles = show.getSubtitle();
                        boolean bEnglish = (nSubtitles & 1) > 0;
                        boolean bChinese = (nSubtitles & 2) > 0;
                        if (bChinese) {
                            holder.mPortSubtitleCn.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_cn).into(holder.mPortSubtitleCn);
                        }
                        if (bEnglish) {
                            holder.mPortSubtitleEn.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_en).into(holder.mPortSubtitleEn);
                        }
                    } else {
                        holder.mLandLayout.setVisibility(View.VISIBLE);
                        holder.mPortLayout.setVisibility(View.GONE);
                        try {
                            // fit() scales the image to the thumbnail view's measured size, and
                            // Picasso defers the load until that view has been laid out.
                            Picasso.with(mContext).load(show.getThumbnailUri()).fit().into(holder.mLandThumbnail);
                        } catch (Exception e) {
                            ODKLog.d(TAG, "error " + e.getLocalizedMessage());
                        }

                        final TextView textTitle = holder.mLandTitle;
                        final TextView textDescription = holder.mLandDescription;
                        // This is the same replace-then-attach order as the portrait block, so the
                        // watcher fires on the title set just below.
                        textTitle.removeTextChangedListener(holder.mLandWatcher);
                        holder.mLandWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                setupTitle(textTitle, textDescription);
                            }
                        };
                        textTitle.addTextChangedListener(holder.mLandWatcher);

                        holder.mLandTitle.setText(show.getTitle());
                        if (show.isNew()) {
                            String html = "<img src=\"" + String.valueOf(R.drawable.indc_new) + "\" align=\"top\" /> " + show.getTitle();
                            holder.mLandTitle.setText(Html.fromHtml(html, mGetter, null));
                        } else {
                            holder.mLandTitle.setText(show.getTitle());
                        }
                        // The description is set here, and setupTitle later sets its line limit
                        // from the title's line count.
                        holder.mLandDescription.setText(show.getInformation());
                        if (show.getDate() == null) {
                            holder.mLandDate.setText("");
                        } else {
                            holder.mLandDate.setText(mContext.getResources().getString(R.string.program_detail_last_aired_on) + " " + show.getDate());
                        }
                        if (show.getPlus() == 0) {
                            holder.mLandPlus.setVisibility(View.GONE);
                        } else {
                            holder.mLandPlus.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_odk_plus).into(holder.mLandPlus);
                        }
                        if (show.Duration == 0) {
                            holder.mLandDuration.setVisibility(View.GONE);
                        } else {
                            holder.mLandDuration.setVisibility(View.VISIBLE);
                            holder.mLandDuration.setText(
                                    String.format("%d:%02d", show.Duration / 60, show.Duration % 60));
                        }
                        // A zero trending value hides the badge. Otherwise the value is used as a
                        // drawable resource id, as in the portrait block.
                        if (show.getTranding() == 0) {
                            holder.mLandTranding.setVisibility(View.GONE);
                        } else {
                            holder.mLandTranding.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(show.getTranding()).into(holder.mLandTranding);
                            holder.mLandTranding.setImageResource(show.getTranding());
                        }
                        holder.mLandSubtitleCn.setVisibility(View.GONE);
                        holder.mLandSubtitleEn.setVisibility(View.GONE);
                        // The subtitle flags are decoded with the same bit meanings as in the
                        // portrait block.
                        int nSubtitles = show.getSubtitle();
                        boolean bEnglish = (nSubtitles & 1) > 0;
                        boolean bChinese = (nSubtitles & 2) > 0;
                        if (bChinese) {
                            holder.mLandSubtitleCn.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_cn).into(holder.mLandSubtitleCn);
                        }
                        if (bEnglish) {
                            holder.mLandSubtitleEn.setVisibility(View.VISIBLE);
                            Picasso.with(mContext).load(R.drawable.indc_en).into(holder.mLandSubtitleEn);
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                break;
            // getItemViewType returns only the two handled types, so this branch is not reached
            // with the shown code.
            default:
                ODKLog.d(TAG, "EXCEPTION");
                convertView = null;
                break;
        }
        // Both branches reach this return, which also returns a result row whose binding was cut
        // short by an exception.
        return convertView;
    }

    /**
     * The description gets whatever is left of a four-line budget after the title. For example, a
     * title wrapping to 1 line leaves 3 description lines, 2 lines leaves 2, and 5 lines clamps to
     * 0.
     */
    private void setupTitle(final TextView title, final TextView description) {
        // getLineCount is 0 until the TextView has been laid out, which happens on a later pass of
        // the main loop after setText.
        int nLines = title.getLineCount();
        if (nLines == 0) {
            // not laid out yet, retry on the next loop pass
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    setupTitle(title, description);
                }
            });
            return;
        }
        ODKLog.d(TAG, "Line Height: " + nLines + ", " + title.getText());

        // Four lines is the combined budget for the title and the description.
        int nAllowedLines = 4 - nLines;
        nAllowedLines = nAllowedLines < 0 ? 0 : nAllowedLines;
        description.setMaxLines(nAllowedLines);
    }

    /**
     * Each result row view holds one of these, with one full set of views for each orientation
     * block.
     */
    static class ViewHolderSearch {
        // landscape layout
        LinearLayout mLandLayout;
        TextView mLandTitle;
        TextView mLandDate;
        TextView mLandDescription;
        ImageView mLandThumbnail;
        ImageView mLandTranding;
        ImageView mLandPlus;
        ImageView mLandSubtitleCn;
        ImageView mLandSubtitleEn;
        TextView mLandDuration;
        /**
         * The watcher last attached to mLandTitle. It is kept so the next bind can remove it
         * before adding a new one, so only one watcher stays on the title.
         */
        TextWatcher mLandWatcher;

        // portrait layout
        LinearLayout mPortLayout;
        TextView mPortTitle;
        TextView mPortDate;
        TextView mPortDescription;
        ImageView mPortThumbnail;
        ImageView mPortTranding;
        ImageView mPortPlus;
        ImageView mPortSubtitleCn;
        ImageView mPortSubtitleEn;
        TextView mPortDuration;
        /**
         * Plays the same role for mPortTitle that mLandWatcher plays for the landscape title.
         */
        TextWatcher mPortWatcher;
    }

    /**
     * Holder for the text rows, which have a single TextView.
     */
    static class ViewHolderSearchText {
        TextView mTextView;
    }
}
