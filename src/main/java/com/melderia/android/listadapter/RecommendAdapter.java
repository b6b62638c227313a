/*
 * Shows recommended categories in a RecyclerView, either as placeholder tiles or as real rows.
 * While the list is null it reports 30 placeholder tiles, and each one runs a color pulse on its
 * loading views. Once updateCategoryItem supplies a list, each row shows its poster in one of two
 * layouts. A row whose category id matches either of the two constants gets a blurred backdrop
 * behind the poster; any other id gets a plain poster. Clicks on the visible layout go to the
 * OnItemClickListener passed to the constructor, with the item and its position.
 */
package com.melderia.android.listadapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.model.response.Category;
import com.melderia.android.utils.BlurTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

/**
 * The type Recommend adapter.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    /**
     * Category ids that select the movie layout with the blurred backdrop; any other id uses the
     * general layout.
     */
    private static final String MOVIE = "808";
    private static final String PPV = "2175";
    private Context mContext;
    /**
     * Null means still loading and makes every row a placeholder. The adapter keeps the caller's
     * list reference as given.
     */
    private List<Category> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Number of placeholder rows that getItemCount reports while mList is null.
     */
    private static final int COUNT_OF_RECOMMEND = 30;

    /**
     * The interface On item click listener.
     */
    public interface OnItemClickListener {
        /**
         * On item click.
         *
         * @param item     the item
         * @param position the position
         */
        void onItemClick(Category item, int position);
    }

    /**
     * Instantiates a new Recommend adapter.
     *
     * @param context           the context
     * @param categoryList      the categories
     * @param onItemCLickListener the on item click listener
     */
    public RecommendAdapter(Context context, List<Category> categoryList,
                            OnItemClickListener onItemCLickListener) {
        // The categoryList argument may be null, which starts the adapter in the loading state
        // until updateCategoryItem is called.
        mContext = context;
        mList = categoryList;
        mOnItemClickListener = onItemCLickListener;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_recommend_item, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        // A null list means placeholder mode, so every position gets the same loading tile
        // whatever its index.
        if (mList == null) {
            holder.mLoadingLayout.setVisibility(View.VISIBLE);
            holder.mMovieLayout.setVisibility(View.GONE);
            holder.mGeneralLayout.setVisibility(View.GONE);
            Picasso.with(mContext)
                    .load(R.drawable.loading_icon)
                    .into(holder.mLoadingImageView);
            holder.mSubtitleLoadingLayout.setVisibility(View.VISIBLE);
            holder.mSubtitleLayout.setVisibility(View.GONE);
            // Placeholder rows are the only rows that start a pulse; the data branch below cancels
            // it.
            setAnimationEffect(holder);
        } else {
            // A recycled holder may still own a running pulse from a placeholder bind. Cancelling
            // it stops the animator from repainting the loading views after real data is shown.
            if (holder.mAnimator != null) holder.mAnimator.cancel();
            holder.mLoadingLayout.setVisibility(View.GONE);
            holder.mSubtitleLoadingLayout.setVisibility(View.GONE);
            holder.mSubtitleLayout.setVisibility(View.VISIBLE);
            // Titles split at the last colon, e.g. "Show: Episode 3" gives title "Show" and info
            // "Episode 3", the spaces after the colon trimmed. With no colon the info is empty.
            String title = mList.get(position).getTitle();
            // getTitle must return non-null here, because contains() is called on it.
            holder.mTitleView.setText(title.contains(":") ? title.substring(0, title.lastIndexOf(":")) : title);
            holder.mInfoView.setText(title.contains(":") ? title.substring(title.lastIndexOf(":") + 1).trim() : "");
            // getCategoryId must be non-null because equals() is called on it. Either constant
            // value selects the movie layout.
            if (mList.get(position).getCategoryId().equals(MOVIE) || mList.get(position).getCategoryId()
                    .equals(PPV)) {
                holder.mMovieLayout.setVisibility(View.VISIBLE);
                holder.mGeneralLayout.setVisibility(View.GONE);
                holder.mMovieBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The blurred copy arrives through a Target callback that sets the bitmap on the
                // backdrop view. A failed load and the placeholder phase do nothing.
                Picasso.with(mContext)
                        .load(mList.get(position).getPosterUrl())
                        .transform(new BlurTransformation(mContext))
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                holder.mMovieBackgroundView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        });
                // The same poster URL is loaded again without the blur into the foreground image
                // that sits on top of the backdrop.
                Picasso.with(mContext)
                        .load(mList.get(position).getPosterUrl())
                        .into(holder.mMovieImageView);
                // Only the exact string "1" shows the plus badge; any other value hides it with
                // GONE.
                if (mList.get(position).getPlusOnly().equals("1")) {
                    Picasso.with(mContext)
                            .load(R.drawable.indc_odk_plus)
                            .into(holder.mMovieODKPlusImageView);
                    holder.mMovieODKPlusImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mMovieODKPlusImageView.setVisibility(View.GONE);
                }
                // The English icon shows when getEn() is non-null. INVISIBLE rather than GONE
                // keeps the icon's space, so the subtitle bar's layout stays the same either way.
                if (mList.get(position).getAvailableSubtitleData().getEn() != null) {
                    Picasso.with(mContext)
                            .load(R.drawable.indc_en)
                            .into(holder.mSubtitleImageView);
                    holder.mSubtitleImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mSubtitleImageView.setVisibility(View.INVISIBLE);
                }
                // The click listener goes on the layout that is visible for this row, so the
                // hidden general layout gets no new listener.
                holder.bind(mList.get(position), holder.mMovieLayout, mOnItemClickListener);
            } else {
                // General rows load the poster once, with no blur or backdrop.
                holder.mMovieLayout.setVisibility(View.GONE);
                holder.mGeneralLayout.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(mList.get(position).getPosterUrl())
                        .into(holder.mGeneralImageView);
                if (mList.get(position).getPlusOnly().equals("1")) {
                    Picasso.with(mContext)
                            .load(R.drawable.indc_odk_plus)
                            .into(holder.mGeneralODKPlusImageView);
                    holder.mGeneralODKPlusImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mGeneralODKPlusImageView.setVisibility(View.GONE);
                }
                if (mList.get(position).getAvailableSubtitleData().getEn() != null) {
                    Picasso.with(mContext)
                            .load(R.drawable.indc_en)
                            .into(holder.mSubtitleImageView);
                    holder.mSubtitleImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mSubtitleImageView.setVisibility(View.INVISIBLE);
                }

                holder.bind(mList.get(position), holder.mGeneralLayout, mOnItemClickListener);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty, non-null list yields zero rows, while null yields 30 placeholders.
        return mList != null ? mList.size() : COUNT_OF_RECOMMEND;
    }

    /**
     * Update category item.
     *
     * @param categoryItem the category item
     */
    public void updateCategoryItem(List<Category> categoryItem) {
        // Only the reference is swapped. The RecyclerView shows the new rows only after a notify
        // call on this adapter, which then rebinds them through the data branch of
        // onBindViewHolder.
        mList = categoryItem;
    }

    /**
     * Starts an endless 2-second color pulse from the start to the end gradation color on the
     * loading tile and both subtitle bars. The holder keeps its animator: a later bind cancels it
     * before starting another or showing real data.
     */
    private void setAnimationEffect(final RecommendViewHolder recommendViewHolder) {
        if (recommendViewHolder.mAnimator != null) recommendViewHolder.mAnimator.cancel();
        // The animated value runs from 0 to 1 and is used directly as the blend fraction. For
        // example, halfway through a cycle (1 second) it is 0.5, which gives the midpoint between
        // the two colors.
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0, 1);
        recommendViewHolder.mAnimator = colorAnimator;
        colorAnimator.setDuration(2000);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART jumps back to the start color at the end of each cycle instead of reversing.
        colorAnimator.setRepeatMode(ValueAnimator.RESTART);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                // blendARGB mixes each ARGB channel linearly, giving the start color at fraction 0
                // and the end color at fraction 1. All three loading views get the same color on
                // each frame.
                recommendViewHolder.mLoadingLayout.setBackgroundColor(ColorUtils.blendARGB
                        (ContextCompat.getColor(mContext, R.color.recommend_start_gradation_color),
                                ContextCompat.getColor(mContext, R.color.recommend_end_gradation_color),
                                fraction));
                recommendViewHolder.mSubtitleLoadingFirstImageView
                        .setBackgroundColor(ColorUtils.blendARGB
                                (ContextCompat.getColor(mContext, R.color.recommend_start_gradation_color),
                                        ContextCompat.getColor(mContext, R.color.recommend_end_gradation_color),
                                        fraction));
                recommendViewHolder.mSubtitleLoadingSecondImageView
                        .setBackgroundColor(ColorUtils.blendARGB
                                (ContextCompat.getColor(mContext, R.color.recommend_start_gradation_color),
                                        ContextCompat.getColor(mContext, R.color.recommend_end_gradation_color),
                                        fraction));
            }
        });
        colorAnimator.start();
    }

    /**
     * The type Recommend view holder.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root of the placeholder tile; it is visible only while the adapter's list is null.
         */
        private FrameLayout mLoadingLayout;
        private ImageView mLoadingImageView;
        /**
         * The movie and general layouts are mutually exclusive; each data bind shows one and hides
         * the other.
         */
        private FrameLayout mMovieLayout;
        private FrameLayout mGeneralLayout;
        private ImageView mMovieBackgroundView;
        private ImageView mMovieImageView;
        private ImageView mMovieODKPlusImageView;
        private ImageView mGeneralImageView;
        private ImageView mGeneralODKPlusImageView;

        /**
         * Placeholder subtitle bars whose two lines pulse with the loading tile; they are swapped
         * with mSubtitleLayout on data binds.
         */
        private LinearLayout mSubtitleLoadingLayout;
        private TextView mSubtitleLoadingFirstImageView;
        private TextView mSubtitleLoadingSecondImageView;
        private LinearLayout mSubtitleLayout;

        private TextView mTitleView;
        private TextView mInfoView;
        private ImageView mSubtitleImageView;
        /**
         * The pulse owned by this holder. It stays null until the first placeholder bind and is
         * kept so later binds can cancel it.
         */
        private ValueAnimator mAnimator;

        /**
         * Instantiates a new Recommend view holder.
         *
         * @param itemView the item view
         */
        public RecommendViewHolder(View itemView) {
            // The views are looked up once per holder and reused on every rebind.
            super(itemView);
            mLoadingLayout = (FrameLayout) itemView.findViewById(R.id.recommend_loading_layout);
            mLoadingImageView = (ImageView) itemView.findViewById(R.id.recommend_loading_image);
            mMovieLayout = (FrameLayout) itemView.findViewById(R.id.recommend_movie_layout);
            mGeneralLayout = (FrameLayout) itemView.findViewById(R.id.recommend_general_layout);
            mMovieBackgroundView = (ImageView) itemView.findViewById(R.id.recommend_item_movie_background);
            mMovieImageView = (ImageView) itemView.findViewById(R.id.recommend_item_movie_image);
            mMovieODKPlusImageView = (ImageView) itemView.findViewById(R.id.recommend_item_movie_odk_plus);
            mGeneralImageView = (ImageView) itemView.findViewById(R.id.recommend_item_general_image);
            mGeneralODKPlusImageView = (ImageView) itemView.findViewById(R.id.recommend_item_general_odk_plus);

            mSubtitleLoadingLayout = (LinearLayout) itemView.findViewById(R.id.recommend_loading_subtitle_layout);
            mSubtitleLoadingFirstImageView = (TextView) itemView.findViewById(R.id.recommend_loading_subtitle_first_line);
            mSubtitleLoadingSecondImageView = (TextView) itemView.findViewById(R.id.recommend_loading_subtitle_second_line);
            mSubtitleLayout = (LinearLayout) itemView.findViewById(R.id.recommend_subtitle_layout);

            mTitleView = (TextView) itemView.findViewById(R.id.recommend_item_title);
            mInfoView = (TextView) itemView.findViewById(R.id.recommend_item_info);
            mSubtitleImageView = (ImageView) itemView.findViewById(R.id.recommend_item_subtitle);
        }

        /**
         * Bind.
         *
         * @param item                the item
         * @param frameLayout         the frame layout
         * @param onItemCLickListener the on item click listener
         */
        public void bind(final Category item, FrameLayout frameLayout,
                         final OnItemClickListener onItemCLickListener) {
            // Each bind replaces the previous click listener, so a recycled row reports its
            // current item. The position is read at click time, so it reflects moves since the
            // bind and can be RecyclerView.NO_POSITION if the row was removed.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener passed to the constructor must be non-null, or a click throws.
                    onItemCLickListener.onItemClick(item, getAdapterPosition());
                }
            });
        }
    }
}
