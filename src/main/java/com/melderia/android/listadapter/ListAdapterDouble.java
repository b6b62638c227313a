/*
 * Feeds an Android ListView with mixed rows: category headers, two-up show rows, three-up movie
 * poster rows, a banner pager, a program title and details panel, continue-watching and
 * recommendation strips, loading markers and footers. Callers hand in a flat list of shows and
 * marker objects. createListing pairs series shows into ListingDouble rows and groups movies into
 * ListingTriple rows, while createTripleList cuts a plain list into rows of three under movie
 * headers. getItemViewType maps each stored row object to one of eleven view types, and getView
 * inflates or recycles the layout for that type and caches its views in a holder kept in the row
 * view's tag. Taps and paging requests leave mostly as broadcast intents, and shared state is read
 * from singletons such as VideoController2, CacheManager, ContinueWatchingManager and
 * BannerManager.
 */
package com.melderia.android.listadapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.common.BannerManager;
import com.melderia.android.common.CastController;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.VideoController2;
import com.melderia.android.listcomponent.ListViewItemContinueWatching;
import com.melderia.android.model.ListItemCategory;
import com.melderia.android.model.ListingBanner;
import com.melderia.android.model.ListingCW;
import com.melderia.android.model.ListingDouble;
import com.melderia.android.model.ListingFooter;
import com.melderia.android.model.ListingHeader;
import com.melderia.android.model.ListingItemDetails;
import com.melderia.android.model.ListingMovieHeader;
import com.melderia.android.model.ListingProgramTitle;
import com.melderia.android.model.ListingRecommend;
import com.melderia.android.model.ListingTriple;
import com.melderia.android.model.ListingWait;
import com.melderia.android.model.Show;
import com.melderia.android.model.cache.CacheManager;
import com.melderia.android.model.response.Category;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ListAdapterDouble extends BaseAdapter
{
	/**
	 * List-type flags for the constructor. LISTTYPE_TRIPLE makes init and replaceList build rows
	 * with createTripleList; any other value uses createListing.
	 */
	public static final int LISTTYPE_DOUBLE = 0;
	public static final int LISTTYPE_TRIPLE = 1;
	
	/**
	 * Callback for the two tab buttons on the program title row. getView calls it from their click
	 * handlers after recoloring the buttons and underline bars.
	 */
	public interface ListingDoubleListener
	{
		void onSelectEpisodes();
		void onSelectDetails();
	}
	/**
	 * Called without a null check when a tab button on the program title row is tapped, so it has
	 * to be assigned before such a row can be clicked.
	 */
	public ListingDoubleListener mListingDoubleListener;
	
    /**
     * View type IDs returned by getItemViewType. They run from 0 to 10, which is why
     * getViewTypeCount returns 11. ListView requires every ID to be below that count, so a new row
     * type needs both a new ID and a larger count.
     */
    private static final int TYPE_FOOTER = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_PROGRAM_TITLE = 3;
    private static final int TYPE_PROGRAM_DETAIL = 4;
    private static final int TYPE_BANNER = 5;
    private static final int TYPE_ITEM_TRIPLE = 6;
    private static final int TYPE_MOVIE_HEADER = 7;
    private static final int TYPE_WAIT = 8;
    private static final int TYPE_CW = 9;
    private static final int TYPE_RECOMMEND = 10;
    
    /**
     * Seconds left on the current program, read when the program title row is bound. Below 0 hides
     * the remaining-time line, 0 shows the expired text, and a positive value is split into hours
     * and minutes. It defaults to -1, so the line stays hidden until a caller sets it.
     */
    public int remainTime = -1;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Row objects in display order. Every position passed to getItem, getItemViewType and getView
     * indexes into this list. init and replaceList assign a freshly built list, so the caller's
     * own list is never stored or changed here.
     */
    private ArrayList<Object> mData = new ArrayList<Object>();
    /**
     * When false, getView hands back any recycled view unchanged, so those rows keep showing what
     * they were last bound to. Rows with no recycled view are still built and bound.
     */
    public boolean CanDraw;
    /**
     * Shared controller read on each bind for the playing title and the GUID of the show being
     * played.
     */
    private VideoController2 mVideoController2;
    /**
     * Image getter used by Html.fromHtml for the new-item marker in show titles. It ignores the
     * source string and always returns the indc_new drawable.
     */
    private Html.ImageGetter getter;
    private Html.ImageGetter getterOnline;
    /**
     * LISTTYPE_DOUBLE or LISTTYPE_TRIPLE, fixed at construction. Only init and replaceList consult
     * it; add, addWithoutClear and addEpisodes always build two-up rows.
     */
    private int mListType;
    /**
     * Set by resetCW and cleared by the first continue-watching row rebound afterwards, which then
     * reloads its content. Other recycled continue-watching rows keep what they showed.
     */
    Boolean isRequestedCWReset;
    /**
     * One recommendation adapter shared by the whole list. It is created and attached to the
     * RecyclerView of the first recommendation row bound, and later data reaches it through
     * updateRecommendRecyclerView.
     */
    private RecommendAdapter mRecommendAdapter;

    /**
     * Builds a two-up adapter; same as the other constructor with LISTTYPE_DOUBLE.
     */
    public ListAdapterDouble(LayoutInflater inflater, ArrayList<Object> list, Context context)
    {
    	init(LISTTYPE_DOUBLE, inflater, list, context);
    }
    
    public ListAdapterDouble(int listType, LayoutInflater inflater, ArrayList<Object> list, Context context)
    {
    	init(listType, inflater, list, context);
    }
    
    /**
     * Shared constructor body. The row list is built first, then the inflater, both image getters
     * and the video controller are stored. getView uses all of them, so none of it may be moved
     * out of construction.
     */
    private void init(int listType, LayoutInflater inflater, ArrayList<Object> list, Context context)
    {
    	mListType = listType;
    	mContext = context;
        CanDraw = true;
        isRequestedCWReset = false;

        // Triple mode only understands ListingMovieHeader markers and shows; every other mode goes
        // through createListing, which also keeps banners, headers, footers and the other marker
        // rows.
        if (mListType == LISTTYPE_TRIPLE) {
            mData = createTripleList(list);
        } else {
            mData = createListing(list);

            for (int i = 0; i < mData.size(); ++i) {
                Object object = mData.get(i);
                if (object instanceof Show) {
                    Show show = (Show)object;

                }
            }
        }
        this.mInflater = inflater;

        // Every img tag in the HTML gets the same drawable. Its bounds are 8dp taller than the
        // bitmap and TOP gravity draws the bitmap at the top of them, leaving the extra 8dp empty
        // below it.
        getter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
            	BitmapDrawable drawable = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.indc_new);
            	
            	if(drawable != null) {
            		drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),
            				drawable.getIntrinsicHeight() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
            		drawable.setGravity(Gravity.TOP);
            	}           	
            	return drawable;
            }
        };
        
        getterOnline = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
            	ODKLog.d("ListAdapterDouble", "Picasso source: " + source);
            	InputStream is = new InputStream() {           		
					@Override
					public int read() throws IOException {
						return 0;
					}
            	};
            	return new BitmapDrawable(mContext.getResources(), is);
            }
        };

        mVideoController2 = VideoController2.getInstance();
    }
    
    /**
     * Rebuilds all rows from a new flat list with the same builder init used, after clearing the
     * old rows. Like most mutators here it does not notify the list view, so the caller has to
     * call notifyDataSetChanged before the change shows.
     */
    public void replaceList(ArrayList<Object> pList)
    {
        mData.clear();

        if (mListType == LISTTYPE_TRIPLE) {
            mData = createTripleList(pList);
        } else {
            mData = createListing(pList);
        }
    }

    /**
     * Replaces all rows with the two-up layout built by createListing, whatever mListType is. As
     * with replaceList, no notification is sent.
     */
    public void add(ArrayList<Object> pList)
    {
        mData.clear();
        mData.addAll(createListing(pList));
    }

    /**
     * Appends a further page: it drops the first loading marker, appends the newly built rows and
     * notifies the view. Because createListing starts with no open pair, a show left alone at the
     * end of the earlier page is not paired with the first show of the new page.
     */
    public void addWithoutClear(ArrayList<Object> pList)
    {
        //Remove loading
        Object delListing = null;
        // Only the first ListingWait is removed; the loop stops as soon as one is found.
        for (Object data : mData) {
            if (data instanceof ListingWait) {
                delListing = data;
                break;
            }
        }
        if (delListing != null) {
            mData.remove(delListing);
        }

        // The new page's own loading marker, if it has one, is kept, so the next page request
        // starts when that marker is bound.
        mData.addAll(createListing(pList));

        notifyDataSetChanged();
    }
    
    /**
     * Keeps only the row at index 0 and removes all others. For example, a program title, a
     * details row and three episode rows shrink to the program title alone. No notification is
     * sent.
     */
    public void removeEpisodes()
    {
        while (mData.size() > 1) {
            mData.remove(1);
        }
    }
    
    /**
     * Inserts the shows as two-up rows right after index 0, in their given order. With five shows,
     * the rows (1,2) and (3,4) go to indexes 1 and 2, and the lone fifth show goes to index 3 with
     * an empty right side. Every element must be a Show, or the cast throws.
     */
    public void addEpisodes(ArrayList<Object> pList)
    {
        ListingDouble addListing = null;
        int index = 1;
        for (Object object : pList) {
            Show show = (Show)object;

            if (addListing == null) {
                addListing = new ListingDouble();
                addListing.setShowLeft(show);
            } else {
                addListing.setShowRight(show);

                // The row is inserted only once both halves are set; index then moves on, so each
                // new row lands right after the previous one.
                mData.add(index++, addListing);
                addListing = null;
            }
        }

        // An odd last show becomes a row with only a left show, for which getView hides the right
        // half.
        if (addListing != null) {
            mData.add(index, addListing);
        }
    }

    /**
     * Removes the row at index 1, the one right after the first row. Lists with fewer than two
     * rows are left as they are, so the first row is never removed here.
     */
    public void removeDetails() {
        //Can't remove header
        if (mData == null || mData.size() < 2) return;
        
        mData.remove(1);
    }
    
    /**
     * Appends the details row at the end of the list, without notifying the view.
     */
    public void addDetails(ListingItemDetails pListing)
    {
        mData.add(pListing);
    }

    /**
     * Converts a flat list into display rows. Marker objects are copied through in order, and
     * every other element is cast to Show. For example, [header, A, B, C, footer, D] of series
     * shows becomes [header, pair(A,B), pair(C), footer, pair(D)]. Markers other than the footer
     * do not close an open pair: [A, header, B] gives [pair(A,B), header], because B fills the
     * pair added before the header.
     */
    private ArrayList<Object> createListing(ArrayList<Object> pShowList)
    {
        //Construct the list, two show per ListingDouble
        Iterator<Object> iterator = pShowList.iterator();
        ArrayList<Object> list = new ArrayList<Object>();
        ListingDouble listingDouble = null;
        ListingTriple listingTriple = null;

        while (iterator.hasNext()) {
            Object o = iterator.next();
            if (o instanceof ListingBanner) {
                list.add(o);
            } else if (o instanceof ListingCW) {
                list.add(o);
            } else if (o instanceof ListingRecommend) {
                list.add(o);
            } else if (o instanceof ListingHeader
                    || o instanceof ListingProgramTitle
                    || o instanceof ListingItemDetails
                    || o instanceof ListingWait) {

                list.add(o);

            } else if (o instanceof ListingFooter) {

                list.add(o);
                // A footer ends the current pairing or triple, so the next show starts a new row
                // instead of filling a row above the footer.
                listingDouble = null;
                listingTriple = null;

            } else {
                // Anything that is not one of the marker types above is treated as a Show, so
                // another type would throw ClassCastException here.
                Show show = (Show)o;

                // All movies go into the currently open ListingTriple. It is added to the output
                // once, when it is opened, and only a footer closes it.
                if (show.IsMovie) {
                    if (listingTriple == null) {
                        listingTriple = new ListingTriple();
                        list.add(listingTriple);
                    }

                    listingTriple.addShow(show);
                } else {
                    // A pair is opened with its left show and closed, by nulling the variable, as
                    // soon as its right show is set in place.
                    if (listingDouble == null) {
                        listingDouble = new ListingDouble();
                        listingDouble.setShowLeft(show);
                    } else {
                        listingDouble.setShowRight(show);
                        listingDouble = null;
                    }

                    // Only a newly opened pair is non-null here, since the variable was nulled
                    // above after a right show was set. The completed row was added when it was
                    // opened, so it is not added a second time.
                    if (listingDouble != null) {
                        list.add(listingDouble);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Cuts the list into rows of three after each ListingMovieHeader. index counts shows since the
     * last header, so a header always starts a new row. For example, [H1, s1, s2, s3, s4, H2, s5]
     * gives [H1, T(s1,s2,s3), T(s4), H2, T(s5)]. Every non-header element is cast to Show.
     */
    private ArrayList<Object> createTripleList(ArrayList<Object> pShowList) {
        ArrayList<Object> list = new ArrayList<Object>();
        ListingTriple listingTriple = null;

        int index = 0;
        for (Object o : pShowList) {
            if (o instanceof ListingMovieHeader) {
                list.add(o);//Header

                index = 0;
            } else {
                // index starts at 0, so the first show opens a triple even with no header before
                // it. listingTriple is therefore never null when addShow is called.
                if (index % 3 == 0) {
                    listingTriple = new ListingTriple();
                    list.add(listingTriple);
                }

                Show show = (Show)o;
                listingTriple.addShow(show);

                index++;
            }
        }

        return list;
    }

    /**
     * Flags the next rebound continue-watching row to reload its content, then asks the list to
     * redraw; the TYPE_CW case in getView consumes the flag.
     */
    public void resetCW() {
    	isRequestedCWReset = true;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }
    
    @Override
    public int getCount()
    {
        return mData.size();
    }
    
    /**
     * Positions double as IDs, so an ID only stays with its row until rows are inserted or removed
     * above it.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    /**
     * Must equal the number of TYPE_ constants, because ListView keeps one recycle pool per view
     * type.
     */
    @Override
    public int getViewTypeCount()
    {
        return 11;
    }

    
    /**
     * Picks the view type from the row object's class. ListingDouble and any class not listed fall
     * through to TYPE_ITEM, whose binding casts the row to ListingDouble.
     */
    @Override
    public int getItemViewType(int position)
    {
    	Object data = mData.get(position);
    	
        if (data instanceof ListingHeader) {
            return TYPE_HEADER;
        } else if (data instanceof ListingFooter) {
            return TYPE_FOOTER;
        } else if (data instanceof ListingProgramTitle) {
            return TYPE_PROGRAM_TITLE;
        } else if (data instanceof ListingItemDetails) {
            return TYPE_PROGRAM_DETAIL;
        } else if (data instanceof ListingBanner) {
            return TYPE_BANNER;
        } else if(data instanceof ListingCW) {
            return TYPE_CW;
        }
         else if (data instanceof ListingTriple) {
            return TYPE_ITEM_TRIPLE;
        } else if (data instanceof ListingMovieHeader) {
            return TYPE_MOVIE_HEADER;
        } else if (data instanceof ListingWait) {
            return TYPE_WAIT;
        } else if (data instanceof ListingRecommend) {
            return TYPE_RECOMMEND;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Builds or rebinds one row. For each type, a null convertView means inflating the layout and
     * storing a holder in the view's tag; a recycled view has its holder read back from the tag.
     * ListView only passes back views of the same type, so the tag's cast matches. Recycled views
     * keep every property a branch does not set, which is why most flags below set visibility in
     * both branches.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = null;
        
        // Without drawing, a recycled view is returned unchanged, even if it showed a row of
        // another position.
        if (CanDraw == false && convertView != null) {
            return convertView;
        }
        
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_FOOTER:
                ViewHolderFooter vhFooter;
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_footer, parent, false);
                    vhFooter = new ViewHolderFooter();
                    rowView.setTag(vhFooter);
                } else {
                    rowView = convertView;
                    vhFooter = (ViewHolderFooter)rowView.getTag();
                }

                // The footer's more-button area is visible only when IsMore is true.
                // ViewHolderFooter holds nothing, so the layout is looked up on every bind.
                ListingFooter listingFooter = ((ListingFooter)mData.get(position));

                LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.btn_more_layout);
                if (listingFooter.IsMore()) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                break;
            case TYPE_HEADER:
                ListingHeader listingHeader;
                ViewHolderHeader vhHeader;
                // A header row inflated for the first time caches its title, icon and number
                // views; a recycled one reuses them from the tag.
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_header, parent, false);

                    vhHeader = new ViewHolderHeader();
                    vhHeader.textView = (TextView)rowView.findViewById(R.id.headerTitle);
                    vhHeader.imgIcon = (ImageView)rowView.findViewById(R.id.headerIcon);
                    vhHeader.textGuid = (TextView)rowView.findViewById(R.id.item_position);
                    rowView.setTag(vhHeader);
                } else {
                    rowView = convertView;
                    vhHeader = (ViewHolderHeader)rowView.getTag();
                }

                listingHeader = (ListingHeader)mData.get(position);
                vhHeader.textView.setText(listingHeader.getTitle());
                // The shown number is Position plus one when Categories reports a premium VOD
                // category. For example, Position 2 shows as "3".
                vhHeader.textGuid.setText(String.format("%d", listingHeader.Position + (Categories.isExistPremiumVOD() ? 1 : 0)));

	            // The icon comes from scanning every category. For a continue-watching header each
	            // pass sets the watch-history icon. Otherwise Picasso loads the icon of each
	            // category whose name equals the title, ignoring case, so with several matches the
	            // last one wins.
	            for(ListItemCategory itemCate : Categories.getInstance().getCategoryList()) {
		            if (itemCate.getName().compareToIgnoreCase(listingHeader.getTitle()) == 0 || listingHeader.isCW) {
						if(listingHeader.isCW) {
							vhHeader.imgIcon.setImageResource(R.drawable.watch_hostory);
						} else {
			            Picasso.with(rowView.getContext()).load(itemCate.getCategoryIconURL()).into(vhHeader.imgIcon);
						}
		            }
	            }

                // Arrow visibility follows getMoreAvailable and its image follows getFullList
                // independently, so a hidden arrow still gets its image set.
                ImageView imgMore = (ImageView)rowView.findViewById(R.id.headerMoreArrow);
                if (listingHeader.getMoreAvailable()) {
                    imgMore.setVisibility(View.VISIBLE);
                } else {
                    imgMore.setVisibility(View.GONE);
                }

                if (listingHeader.getFullList()) {
                    imgMore.setImageResource(R.drawable.more_on);
                } else {
                    imgMore.setImageResource(R.drawable.more_off);
                }
                break;
            case TYPE_PROGRAM_TITLE:
                ViewHolderProgramTitle vhProgramTitle;
                ListingProgramTitle listingProgram;

                // The tab buttons and their click handlers are wired only when the row is
                // inflated; a recycled program title row keeps them, along with whichever tab was
                // last highlighted.
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_program_title, parent, false);

                    vhProgramTitle = new ViewHolderProgramTitle();
                    vhProgramTitle.title = (RelativeLayout)rowView.findViewById(R.id.title);
                    vhProgramTitle.layoutButton = (LinearLayout)rowView.findViewById(R.id.tapbuttons);
                    vhProgramTitle.layoutSubtitleLayout = (LinearLayout)rowView.findViewById(R.id.program_detail_title_layout);
                    vhProgramTitle.textViewEpisodeTitle = (TextView)rowView.findViewById(R.id.program_detail_mainTitleEpisode);
                    vhProgramTitle.textViewEpisodeSubtitle = (TextView)rowView.findViewById(R.id.program_detail_subTitleEpisode);
                    vhProgramTitle.textViewRemainTime = (TextView)rowView.findViewById(R.id.program_detail_remain_time);
                    vhProgramTitle.imagePlus = (ImageView)rowView.findViewById(R.id.progrom_detail_plus);
                    vhProgramTitle.imageSubtitle = (ImageView)rowView.findViewById(R.id.program_detail_subtitle);
                    rowView.setTag(vhProgramTitle);

                    final Button episodesButton = (Button)rowView.findViewById(R.id.program_detail_episodesButton);
                    final Button detailsButton = (Button)rowView.findViewById(R.id.program_detail_detailsButton);
                    final View leftBar = rowView.findViewById(R.id.bottomLeft);
                    final View rightBar = rowView.findViewById(R.id.bottomRight);

                    // Episodes tab: main color for its text and left underline, dark gray text and
                    // a transparent underline for the details tab, then the listener is told.
                    episodesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            episodesButton.setTextColor(ContextCompat.getColor(mContext, R.color.odc_main_color));
                        	detailsButton.setTextColor(Color.parseColor("#333333"));
                            leftBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.odc_main_color));
                            rightBar.setBackgroundColor(Color.parseColor("#00000000"));

                            mListingDoubleListener.onSelectEpisodes();
                        }
                    });
                    // Details tab: the mirror image of the episodes handler, with the right
                    // underline highlighted.
                    detailsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	episodesButton.setTextColor(Color.parseColor("#333333"));
                            detailsButton.setTextColor(ContextCompat.getColor(mContext, R.color.odc_main_color));
                            leftBar.setBackgroundColor(Color.parseColor("#00000000"));
                            rightBar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.odc_main_color));

                            mListingDoubleListener.onSelectDetails();
                        }
                    });

                    rowView.setTag(vhProgramTitle);
                } else {
                    rowView = convertView;
                    
                    vhProgramTitle = (ViewHolderProgramTitle)rowView.getTag();
                }

                // The title and subtitle text are taken from the row, but the main title can be
                // overridden by the video controller below.
                listingProgram = (ListingProgramTitle)mData.get(position);

                // The title of what is being played wins over the listing's own episode title
                // whenever it is non-null and non-empty.
                if (mVideoController2.getTitle() != null && !mVideoController2.getTitle().isEmpty()) {
                    vhProgramTitle.textViewEpisodeTitle.setText(mVideoController2.getTitle());
                } else {
                    vhProgramTitle.textViewEpisodeTitle.setText(listingProgram.getEpisodeTitle());
                }
                // Movies show the subtitle line. Other programs center the title vertically at
                // 16dp and hide the subtitle layout, so only the title is visible.
                if (listingProgram.isMovie()) {
                    vhProgramTitle.textViewEpisodeSubtitle.setText(listingProgram.getEpisodeSubtitle());
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vhProgramTitle.textViewEpisodeTitle.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    vhProgramTitle.textViewEpisodeTitle.setLayoutParams(layoutParams);
                    vhProgramTitle.textViewEpisodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    vhProgramTitle.layoutSubtitleLayout.setVisibility(View.GONE);
                    vhProgramTitle.textViewEpisodeSubtitle.setText(listingProgram.getEpisodeSubtitle());
                }

                // The plus marker shows for any non-zero getPlus value.
                if (listingProgram.getPlus() == 0) {
                    vhProgramTitle.imagePlus.setVisibility(View.GONE);
                } else {
                    vhProgramTitle.imagePlus.setVisibility(View.VISIBLE);
                }

                //Hide tap buttons, if it's hotclips
                if (listingProgram.IsHotclips) {
                    vhProgramTitle.layoutButton.setVisibility(View.GONE);
                } else {
                    vhProgramTitle.layoutButton.setVisibility(View.VISIBLE);
                }

                // The title area is 68dp high with no remaining-time line and 90dp whenever that
                // line is visible.
                if (remainTime < 0) {
                    vhProgramTitle.textViewRemainTime.setVisibility(View.GONE);
                    Utils.changeHeight(vhProgramTitle.title, (int)Utils.dipToPixels(mContext, 68));
                } else {
                    if (remainTime == 0) {
                        vhProgramTitle.textViewRemainTime.setVisibility(View.VISIBLE);
                        vhProgramTitle.textViewRemainTime.setText(mContext.getResources().getString(R.string.ppv_expired));
                        Utils.changeHeight(vhProgramTitle.title, (int) Utils.dipToPixels(mContext, 90));
                    } else {
                        vhProgramTitle.textViewRemainTime.setVisibility(View.VISIBLE);
                        // Whole hours and leftover whole minutes; leftover seconds are dropped.
                        // For example, 5430 gives 1 hour 30 minutes, and 90 gives 0 hours 1
                        // minute.
                        int hours = remainTime / 3600;
                        int mins = (remainTime % 3600) / 60;

                        StringBuilder builderTime = new StringBuilder();
                        builderTime.append(mContext.getResources().getString(R.string.ppv_remaining));
                        builderTime.append(" ");
                        // Zero parts are left out of the text, so 3600 yields only the hours part
                        // and 600 only the minutes part.
                        if (hours > 0) {
                            builderTime.append(String.format("%d", hours));
                            builderTime.append(mContext.getResources().getString(R.string.ppv_hours));
                            builderTime.append(" ");
                        }
                        if (mins > 0) {
                            builderTime.append(String.format("%d", mins));
                            builderTime.append(mContext.getResources().getString(R.string.ppv_mins));
                            builderTime.append(" ");
                        }
                        // With under a minute left both parts are 0, for example at 45 seconds,
                        // and the expired text is shown instead of a bare remaining label.
                        if (hours == 0 && mins == 0) {
                            vhProgramTitle.textViewRemainTime.setText(mContext.getResources().getString(R.string.ppv_expired));
                        } else {
                            vhProgramTitle.textViewRemainTime.setText(builderTime.toString());
                        }

                        Utils.changeHeight(vhProgramTitle.title, (int)Utils.dipToPixels(mContext, 90));
                    }
                }

                break;
            case TYPE_PROGRAM_DETAIL:
                ViewHolderProgramDetails vhProgramDetails;
                ListingItemDetails listingDetails;
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_program_details, parent, false);
                    vhProgramDetails = new ViewHolderProgramDetails();
                    vhProgramDetails.webView = (WebView)rowView.findViewById(R.id.program_detail_content);
                    rowView.setTag(vhProgramDetails);
                } else {
                    rowView = convertView;
                    vhProgramDetails = (ViewHolderProgramDetails)rowView.getTag();
                }

                listingDetails = (ListingItemDetails)mData.get(position);

                // Detail HTML: the banner image, a bold synopsis heading and the synopsis, all
                // within one dark gray paragraph. Movies get a right-aligned image at 35% width
                // that the text wraps around; other programs get a centered full-width image.
                String programDetailPage = "<p style=\"color:#333333;\">";
                
                if (listingDetails.IsMovie == true) {
                    // The banner URL is passed through Utils.changeURLImageSize with 706x1022 for
                    // movies and 706x397 otherwise.
                    programDetailPage += "<img src=\"" + Utils.changeURLImageSize(listingDetails.getBannerURL(), 706, 1022) + "\" align=right vspace=5 hspace=5 width=\"35%\" />";
                } else {
                	programDetailPage += "<img src=\"" + Utils.changeURLImageSize(listingDetails.getBannerURL(), 706, 397) + "\" align=center width=\"100%\" />";
                }
                
                programDetailPage += "<p style=\"font-weight: bold;\">" + mContext.getResources().getString(R.string.program_detail_synopsis) + "</p>";
                programDetailPage += listingDetails.getSynopsis() + "</p>";

                ODKLog.d("ListAdapterDouble", "Detail content: " + programDetailPage);
                // The page is rebuilt and reloaded into the WebView on every bind, recycled or
                // not.
                vhProgramDetails.webView.loadDataWithBaseURL("", programDetailPage, "text/html", "UTF-8", "");
                break;
            case TYPE_ITEM:
                ViewHolderShow vhShowDouble;
                // Any exception while binding a two-up row is caught and printed, and the row is
                // returned as bound up to that point.
                try {
                    if (convertView == null) {
                    	vhShowDouble = new ViewHolderShow();
                    	rowView = mInflater.inflate(R.layout.list_item_double, parent, false);

                    	vhShowDouble.layoutL = (RelativeLayout)rowView.findViewById(R.id.layoutL);
                    	vhShowDouble.layoutR = (RelativeLayout)rowView.findViewById(R.id.layoutR);
                        vhShowDouble.layoutRight = (LinearLayout)rowView.findViewById(R.id.item_right_doublelist);
                        vhShowDouble.textViewLeft = (TextView)rowView.findViewById(R.id.showLeftTitle);
                        vhShowDouble.textViewRight = (TextView)rowView.findViewById(R.id.showRightTitle);
                        vhShowDouble.imageButtonLeft = (ImageButton)rowView.findViewById(R.id.showLeftImageButton);
                        vhShowDouble.imageButtonRight = (ImageButton)rowView.findViewById(R.id.showRightImageButton);
                        vhShowDouble.imageNewLeft = (ImageView)rowView.findViewById(R.id.showLeft_new);
                        vhShowDouble.imageNewRight = (ImageView)rowView.findViewById(R.id.showRight_new);
                        
                        vhShowDouble.imageTrandingL = (ImageView)rowView.findViewById(R.id.showLeft_tranding);
                        vhShowDouble.imageTrandingR = (ImageView)rowView.findViewById(R.id.showRight_tranding);
                        vhShowDouble.imagePlusL = (ImageView)rowView.findViewById(R.id.showLeft_plus);
                        vhShowDouble.imagePlusR = (ImageView)rowView.findViewById(R.id.showRight_plus);
                        vhShowDouble.imageSubtitleL = (ImageView)rowView.findViewById(R.id.showLeft_sub);
                        vhShowDouble.imageSubtitleLEN = (ImageView)rowView.findViewById(R.id.showLeft_sub_en);
                        vhShowDouble.imageSubtitleR = (ImageView)rowView.findViewById(R.id.showRight_sub);
                        vhShowDouble.imageSubtitleREN = (ImageView)rowView.findViewById(R.id.showRight_sub_en);
                        vhShowDouble.layoutPlayingL = (ViewGroup)rowView.findViewById(R.id.playinglayout_left);
                        vhShowDouble.layoutPlayingR = (ViewGroup)rowView.findViewById(R.id.playinglayout_right);
                        vhShowDouble.textDurationL = (TextView)rowView.findViewById(R.id.textDurationLeft);
                        vhShowDouble.textDurationR = (TextView)rowView.findViewById(R.id.textDurationRight);
                    	
                        vhShowDouble.imagePremiumL = (ImageView)rowView.findViewById(R.id.showLeft_premium);
                        vhShowDouble.imagePremiumR = (ImageView)rowView.findViewById(R.id.showRight_premium);
                        
                        vhShowDouble.progressBackL = (RelativeLayout)rowView.findViewById(R.id.progressBack_left);
                        vhShowDouble.progressBackR = (RelativeLayout)rowView.findViewById(R.id.progressBack_right);
                        vhShowDouble.progressFrontL = (RelativeLayout)rowView.findViewById(R.id.progressFront_left);
                        vhShowDouble.progressFrontR = (RelativeLayout)rowView.findViewById(R.id.progressFront_right);

                    	// One-shot layout listener. After the first layout it removes itself and
                    	// sets the poster box height to width/1.78; for example, 356px wide gives
                    	// 200px high. It removes itself first because setLayoutParams triggers
                    	// another layout pass and the listener would otherwise run on every later
                    	// layout.
                    	final RelativeLayout outline = vhShowDouble.layoutL;
                    	outline.getViewTreeObserver().addOnGlobalLayoutListener(
                    			new ViewTreeObserver.OnGlobalLayoutListener() {
                    				public void onGlobalLayout() {
                    	                // removeGlobalOnLayoutListener is the older name of the
                    	                // same call, used below API 16 where the newer name does
                    	                // not exist.
                    	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    	                    outline.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    	                } else {
                    	                    outline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    	                }
                    	                ViewGroup.LayoutParams lineLayoutParam = outline.getLayoutParams();
                    	                lineLayoutParam.width = outline.getMeasuredWidth();
                    	                lineLayoutParam.height = (int)(lineLayoutParam.width/1.78f);
                    	                outline.setLayoutParams(lineLayoutParam);
                    	                
                    	                ODKLog.d("ListAdapterDouble", "PostSize: " + lineLayoutParam.width + " x " + lineLayoutParam.height);
                    				}
                    			});
                    	// The same one-shot sizing for the right poster box.
                    	final RelativeLayout outlineR = vhShowDouble.layoutR;
                    	
                    	outlineR.getViewTreeObserver().addOnGlobalLayoutListener(
                    			new ViewTreeObserver.OnGlobalLayoutListener() {
                    				public void onGlobalLayout() {
                    	                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    	                    outlineR.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    	                } else {
                    	                    outlineR.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    	                }
                    	                ViewGroup.LayoutParams lineLayoutParam = outlineR.getLayoutParams();
                    	                lineLayoutParam.width = outlineR.getMeasuredWidth();
                    	                lineLayoutParam.height = (int)(lineLayoutParam.width/1.78f);
                    	                outlineR.setLayoutParams(lineLayoutParam);
                    	                
                    	                ODKLog.d("ListAdapterDouble", "PostSize: " + lineLayoutParam.width + " x " + lineLayoutParam.height);
                    				}
                    			});
                        rowView.setTag(vhShowDouble);
                    } else {
                        rowView = convertView;
                        vhShowDouble = (ViewHolderShow)rowView.getTag();
                    }
                    
                    // Declared final so the click listeners below can capture it. Each bind
                    // installs new listeners, so a recycled view opens the show it now displays
                    // rather than the one it was built for.
                    final ListingDouble row = (ListingDouble)mData.get(position);

                    // Row position and side are stored on the button under resource-ID keys; the
                    // click handler only reads them for its log line.
                    vhShowDouble.imageButtonLeft.setTag(R.string.row, position);
                    vhShowDouble.imageButtonLeft.setTag(R.string.show_side, "left");
                    
                    // New shows get an inline img tag in front of the title. Its src is the
                    // drawable's resource ID, but getter ignores it and always returns the same
                    // marker drawable.
                    if (row.getShowLeft().isNew() == true) {
                    	int resId = R.drawable.indc_new;
                    	String text = "<img src=\"" + resId + "\" align=\"top\" /> " + row.getShowLeft().getTitle();

                        vhShowDouble.textViewLeft.setText(Html.fromHtml(text, getter, null));
                    } else {
                        vhShowDouble.textViewLeft.setText(row.getShowLeft().getTitle());
                    }
                    
                    if (row.getShowLeft().getPlus() == 0) {
                        vhShowDouble.imagePlusL.setVisibility(View.GONE);
                    } else {
                        vhShowDouble.imagePlusL.setVisibility(View.VISIBLE);
                    }
                    ODKLog.d("HOTCLIPS", "duraction=" + row.getShowLeft().Duration + ", title=" + row.getShowLeft().getTitle());
                    // Duration is shown as Duration/60 and a two-digit Duration%60, so 125 becomes
                    // "2:05"; 0 hides the label.
                    if (row.getShowLeft().Duration == 0) {
                    	vhShowDouble.textDurationL.setVisibility(View.GONE);
                    } else {
                    	vhShowDouble.textDurationL.setVisibility(View.VISIBLE);
                        vhShowDouble.textDurationL.setText(String.format("%d:%02d", row.getShowLeft().Duration / 60, row.getShowLeft().Duration % 60));
                    }
                    // A non-zero getTranding value is itself used as the drawable resource ID to
                    // show.
                    if (row.getShowLeft().getTranding() == 0) {
                        vhShowDouble.imageTrandingL.setVisibility(View.GONE);
                    } else {
                        vhShowDouble.imageTrandingL.setVisibility(View.VISIBLE);
                        vhShowDouble.imageTrandingL.setImageResource(row.getShowLeft().getTranding());
                    }
                    
                    // Subtitle flags are bits: 1 shows the EN marker and 2 the other subtitle
                    // marker, so 3 shows both and 0 shows neither. Both are hidden first so
                    // markers from a recycled row don't linger.
                    if (row.getShowLeft().getSubtitle() == 0) {
                    	vhShowDouble.imageSubtitleL.setVisibility(View.GONE);
                    	vhShowDouble.imageSubtitleLEN.setVisibility(View.GONE);
                    } else {
                    	final int level = row.getShowLeft().getSubtitle();
                        final int CH = level & 2;
                        final int EN = level & 1;
                        
                        vhShowDouble.imageSubtitleLEN.setVisibility(View.GONE);
                        vhShowDouble.imageSubtitleL.setVisibility(View.GONE);
                        
                        if (EN > 0) {
                        	vhShowDouble.imageSubtitleLEN.setVisibility(View.VISIBLE);
                        }
                        if (CH > 0) {
                        	vhShowDouble.imageSubtitleL.setVisibility(View.VISIBLE);
                        }
                    }

                    // Continue-watching items show the episode thumbnail instead of the show
                    // thumbnail.
                    String imageUrl = row.getShowLeft().getThumbnailUri();
                    if(row.getShowLeft().isCW){
                        imageUrl = row.getShowLeft().thumbnailOfEpisode;
                    }

                    // The URL is passed through Utils.changeURLImageSize with 272x153 before
                    // Picasso loads it into the button.
                    Picasso.with(mContext).load(Utils.changeURLImageSize(imageUrl, 272, 153)).into(vhShowDouble.imageButtonLeft);

                    // A tap broadcasts an open-show intent carrying the left show's guid, episode
                    // flag, episode ID, source and continue-watching flag, for a receiver
                    // elsewhere to open the show.
                    vhShowDouble.imageButtonLeft.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                        	
                        	CastController.getInstance().IsLaunched();
                        	
                        	// Log

                            ODKLog.d("Show clicked", view.getTag(R.string.row) + 
                            		"  " + view.getTag(R.string.show_side));
                            ODKLog.d("Show clicked", row.getShowLeft().getGuid());

                            Intent intent = new Intent("start.fragment.openShow");
                            intent.putExtra("guid", row.getShowLeft().getGuid());
                            intent.putExtra("isEpisode", row.getShowLeft().isEpisode());
                            intent.putExtra("episodeId", row.getShowLeft().EpisodeId);
                            intent.putExtra("from", row.getShowLeft().From);
                            intent.putExtra("isCW",row.getShowLeft().isCW);
                            
                            ODKLog.v("GUID16", "guid: " + row.getShowLeft().getGuid());
                            mContext.sendBroadcast(intent);
                        }
                    });

                    // The playing overlay shows only when the show has a non-zero GUID equal to
                    // the one VideoController2 reports as playing, so shows with GUID 0 never get
                    // it.
                    if (row.getShowLeft().GUID != 0 &&
                            row.getShowLeft().GUID == mVideoController2.getGUIDonPlaying()) {
                        vhShowDouble.layoutPlayingL.setVisibility(View.VISIBLE);
                    } else {
                        vhShowDouble.layoutPlayingL.setVisibility(View.GONE);
                    }
                    vhShowDouble.imagePremiumL.setVisibility(View.GONE);

                    // Continue-watching items get a one-line title and a progress bar drawn from
                    // the saved watch point of their episode.
                    if(row.getShowLeft().isCW) {
                        vhShowDouble.progressBackL.setVisibility(View.VISIBLE);

                        vhShowDouble.textViewLeft.setSingleLine(true);
                        final ContinueWatchingManager.WatchPoint w = ContinueWatchingManager.getInstance().getWatchPoint
                                (
                                row.getShowLeft().EpisodeId);
                        if (w != null) {
                            vhShowDouble.progressBackL.setVisibility(View.VISIBLE);
                            // The measured width is 0 on a first bind, before layout, so this pass
                            // only gives a correct width when a measured view is rebound. The
                            // layout listener below repeats the math once the bar is measured.
                            int progressBarWidth = vhShowDouble.progressBackL.getMeasuredWidth();


                            // The filled share of the bar is position/duration, floored at 5% so a
                            // just-started episode still shows a sliver. For example, with a 200px
                            // bar, position 30 and duration 1200: 0.025 gives 5px, which is raised
                            // to 10px.
                            float percent = (float)w.position / (float)w.duration;
                            ViewGroup.LayoutParams progressBarLayoutParam = vhShowDouble.progressFrontL.getLayoutParams();

                            progressBarLayoutParam.width = (int)(progressBarWidth * percent);
                            if (progressBarLayoutParam.width < progressBarWidth * 0.05f) {
                                progressBarLayoutParam.width = (int)(progressBarWidth * 0.05f);
                            }

                            vhShowDouble.progressFrontL.setLayoutParams(progressBarLayoutParam);
                        }
                        final ViewHolderShow cHolderView = vhShowDouble;
                        // A one-shot listener that recomputes the bar after the next layout, when
                        // progressBackL has its measured width. With no watch point it hides the
                        // bar.
                        vhShowDouble.progressBackL.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public void onGlobalLayout() {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            cHolderView.progressBackL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            cHolderView.progressBackL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }

                                        if (w != null) {
                                            cHolderView.progressBackL.setVisibility(View.VISIBLE);
                                            int progressBarWidth = cHolderView.progressBackL.getMeasuredWidth();


                                            float percent = (float)w.position / (float)w.duration;
                                            ViewGroup.LayoutParams progressBarLayoutParam = cHolderView.progressFrontL.getLayoutParams();

                                            progressBarLayoutParam.width = (int)(progressBarWidth * percent);
                                            if (progressBarLayoutParam.width < progressBarWidth * 0.05f) {
                                                progressBarLayoutParam.width = (int)(progressBarWidth * 0.05f);
                                            }


                                            cHolderView.progressFrontL.setLayoutParams(progressBarLayoutParam);
                                        } else {
                                            cHolderView.progressBackL.setVisibility(View.GONE);

                                        }
                                    }
                                });
                    }else{
                        // Other items hide the bar and allow multi-line titles again, undoing what
                        // a recycled continue-watching row set.
                        vhShowDouble.progressBackL.setVisibility(View.GONE);
                        vhShowDouble.textViewLeft.setSingleLine(false);

                    }

                    // The right half repeats the left half's binding with the right show.
                    if (row.getShowRight() != null) {
                        vhShowDouble.layoutRight.setVisibility(View.VISIBLE);
                        
                        vhShowDouble.imageButtonRight.setTag(R.string.row, position);
                        vhShowDouble.imageButtonRight.setTag(R.string.show_side, "right");

                        // The same inline new-marker title as on the left, drawn by the same
                        // getter.
                        if (row.getShowRight().isNew()) {
                        	int resId = R.drawable.indc_new;
                        	String text = "<img src=\"" + resId + "\" align=\"top\" /> " + row.getShowRight().getTitle();

                            vhShowDouble.textViewRight.setText(Html.fromHtml(text, getter, null));
                        } else { 
                            vhShowDouble.textViewRight.setText(row.getShowRight().getTitle());
                        }
                        
                        if (row.getShowRight().getPlus() == 0) {
                            vhShowDouble.imagePlusR.setVisibility(View.GONE);
                        }
                        else {
                        	vhShowDouble.imagePlusR.setVisibility(View.VISIBLE);
                        }
                        if (row.getShowRight().Duration == 0) {
                        	vhShowDouble.textDurationR.setVisibility(View.GONE);
                        } else {
                        	vhShowDouble.textDurationR.setVisibility(View.VISIBLE);
                            vhShowDouble.textDurationR.setText(String.format("%d:%02d", 
                            		row.getShowRight().Duration / 60, row.getShowRight().Duration % 60));
                        }
                        if (row.getShowRight().getTranding() == 0) {
                            vhShowDouble.imageTrandingR.setVisibility(View.GONE);
                        } else {
                            vhShowDouble.imageTrandingR.setVisibility(View.VISIBLE);
                            vhShowDouble.imageTrandingR.setImageResource(row.getShowRight().getTranding());
                        }
                        
                        if (row.getShowRight().getSubtitle() == 0) {
                        	vhShowDouble.imageSubtitleR.setVisibility(View.GONE);
                        	vhShowDouble.imageSubtitleREN.setVisibility(View.GONE);
                        } else {
                        	final int level = row.getShowRight().getSubtitle();
                            final int CH = level & 2;
                            final int EN = level & 1;
                            
                            vhShowDouble.imageSubtitleREN.setVisibility(View.GONE);
                            vhShowDouble.imageSubtitleR.setVisibility(View.GONE);
                            
                            if (EN > 0) {
                            	vhShowDouble.imageSubtitleREN.setVisibility(View.VISIBLE);
                            }
                            if (CH > 0) {
                            	vhShowDouble.imageSubtitleR.setVisibility(View.VISIBLE);
                            }
                        }

                        // The thumbnail choice and the 272x153 size match the left side.
                        imageUrl = row.getShowRight().getThumbnailUri();
                        if (row.getShowRight().isCW) {
                            imageUrl = row.getShowRight().thumbnailOfEpisode;
                        }
                        Picasso.with(mContext).load(Utils.changeURLImageSize(imageUrl, 272, 153)).into(vhShowDouble.imageButtonRight);

                        // Same open-show broadcast as the left button, with the right show's data.
                        vhShowDouble.imageButtonRight.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                            	
                            	CastController.getInstance().IsLaunched();
                            	
                            	// Log
                            	
                                ODKLog.d("Show clicked", view.getTag(R.string.row) + 
                                		"  " + view.getTag(R.string.show_side));
                                ODKLog.d("Show clicked", row.getShowRight().getGuid());
                                
                                Intent intent = new Intent("start.fragment.openShow");
                            	intent.putExtra("guid", row.getShowRight().getGuid());
                            	intent.putExtra("isEpisode", row.getShowRight().isEpisode());
                        		intent.putExtra("episodeId", row.getShowRight().EpisodeId);
                        		intent.putExtra("from", row.getShowRight().From);
                        		intent.putExtra("isCW", row.getShowRight().isCW);

                                ODKLog.v("GUID17", "guid: " + row.getShowRight().getGuid());
                                mContext.sendBroadcast(intent);
                            }
                        });

                        // Same playing-overlay rule as the left side.
                        if (row.getShowRight().GUID != 0 &&
                                row.getShowRight().GUID == mVideoController2.getGUIDonPlaying()) {
                            vhShowDouble.layoutPlayingR.setVisibility(View.VISIBLE);
                        } else {
                            vhShowDouble.layoutPlayingR.setVisibility(View.GONE);
                        }
                        vhShowDouble.imagePremiumR.setVisibility(View.GONE);

                        // Same progress bar handling as the left side: one pass now and one after
                        // the next layout.
                        if(row.getShowRight().isCW) {
                            vhShowDouble.progressBackR.setVisibility(View.VISIBLE);

                            vhShowDouble.textViewRight.setSingleLine(true);
                            final ContinueWatchingManager.WatchPoint w = ContinueWatchingManager.getInstance()
                                    .getWatchPoint(
                                    row.getShowRight().EpisodeId);
                            if (w != null) {
                                vhShowDouble.progressBackR.setVisibility(View.VISIBLE);
                                int progressBarWidth = vhShowDouble.progressBackR.getMeasuredWidth();


                                float percent = (float)w.position / (float)w.duration;
                                ViewGroup.LayoutParams progressBarLayoutParam = vhShowDouble.progressFrontR.getLayoutParams();

                                progressBarLayoutParam.width = (int)(progressBarWidth * percent);
                                if (progressBarLayoutParam.width < progressBarWidth * 0.05f) {
                                    progressBarLayoutParam.width = (int)(progressBarWidth * 0.05f);
                                }

                                vhShowDouble.progressFrontR.setLayoutParams(progressBarLayoutParam);
                            }
                            final ViewHolderShow cHolderView = vhShowDouble;
                            vhShowDouble.progressBackR.getViewTreeObserver().addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                cHolderView.progressBackR.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                cHolderView.progressBackR.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }

                                            if (w != null)
                                            {
                                                cHolderView.progressBackR.setVisibility(View.VISIBLE);
                                                int progressBarWidth = cHolderView.progressBackR.getMeasuredWidth();


                                                float percent = (float)w.position / (float)w.duration;
                                                ViewGroup.LayoutParams progressBarLayoutParam = cHolderView.progressFrontR.getLayoutParams();

                                                progressBarLayoutParam.width = (int)(progressBarWidth * percent);
                                                if (progressBarLayoutParam.width < progressBarWidth * 0.05f) {
                                                    progressBarLayoutParam.width = (int)(progressBarWidth * 0.05f);
                                                }


                                                cHolderView.progressFrontR.setLayoutParams(progressBarLayoutParam);
                                            }else {
                                                cHolderView.progressBackR.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                        }else{
                            vhShowDouble.progressBackR.setVisibility(View.GONE);

                        }

                    } else {
                        // With no right show (an odd count), INVISIBLE rather than GONE keeps the
                        // empty half's space, so the left poster has the same width as in full
                        // rows.
                        vhShowDouble.layoutRight.setVisibility(View.INVISIBLE);
                        vhShowDouble.textViewRight.setSingleLine(false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_BANNER:
            	ViewHolderBanner vhBanner;
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_banner, parent, false);
                    vhBanner = new ViewHolderBanner();
                    vhBanner.layout = (RelativeLayout)rowView.findViewById(R.id.layout_banner);
                    vhBanner.viewPager = (ViewPager)rowView.findViewById(R.id.banner);
                    vhBanner.indicator = (CircleIndicator)rowView.findViewById(R.id.bannerIndicator);

                    rowView.setTag(vhBanner);
                    
                    // A static flag shared through ListingBanner. A newly built banner row already
                    // gets a fresh BannerAdapter, so any pending refresh request is cleared here.
                    ListingBanner.IsBannerRefresh = false;

                    final RelativeLayout layout_banner = vhBanner.layout;
                    // The same one-shot width/1.78 height sizing as the show posters, applied to
                    // the banner area.
                    layout_banner.getViewTreeObserver().addOnGlobalLayoutListener(
                    		new ViewTreeObserver.OnGlobalLayoutListener() {
                    			public void onGlobalLayout() {
                    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    					layout_banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    				} else {
                    					layout_banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    				}
                    				ViewGroup.LayoutParams lineLayoutParam = layout_banner.getLayoutParams();
                    				lineLayoutParam.width = layout_banner.getMeasuredWidth();
                    				lineLayoutParam.height = (int)(lineLayoutParam.width/1.78f);
                    				layout_banner.setLayoutParams(lineLayoutParam);
                    				
                    				ODKLog.d("ListAdapterDouble", "Banner Size : " + lineLayoutParam.width + " x " + lineLayoutParam.height);
                    			}
                    		});
                    
                    // Keeps up to 10 pages on each side of the current page alive in the pager.
                    vhBanner.viewPager.setOffscreenPageLimit(10);
                    vhBanner.viewPager.setAdapter(new BannerAdapter());
                    
                    // The dot indicator follows the pager it is bound to here. The recycled path
                    // below swaps the pager's adapter without binding the indicator again.
                    vhBanner.indicator.setViewPager(vhBanner.viewPager);

                    final Context context = rowView.getContext();
                    
                    // Touches on the pager broadcast type 1 on press and type 2 on release.
                    // Returning false leaves the event to the pager, so swiping still works.
                    vhBanner.viewPager.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Intent intent = null;
							
							switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								ODKLog.d("ListAdapterDouble", "banner ACTION_DOWN");
								intent = new Intent("android.ondemandkorea.com.touchbanner");
								intent.putExtra("type", 1);
								context.sendBroadcast(intent);
								break;
							case MotionEvent.ACTION_UP:
								ODKLog.d("ListAdapterDouble", "banner ACTION_UP");
								intent = new Intent("android.ondemandkorea.com.touchbanner");
								intent.putExtra("type", 2);
								context.sendBroadcast(intent);
								break;
							}
							
							return false;
						}
					});
                } else {
                    rowView = convertView;
                    vhBanner = (ViewHolderBanner)rowView.getTag();
                    
                    // A recycled banner row only gets a new BannerAdapter when
                    // ListingBanner.IsBannerRefresh is set. The flag is cleared, so only the first
                    // such bind rebuilds the adapter.
                    if (ListingBanner.IsBannerRefresh == true) {
                    	ListingBanner.IsBannerRefresh = false;
	                    vhBanner.viewPager.setAdapter(new BannerAdapter());
                    }
                }

                final ViewHolderBanner holderBanner = vhBanner;
                
                // Each bind, new or recycled, posts a call that hands this row's pager to
                // BannerManager one second later. The Handler belongs to the thread running
                // getView.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {			
		    		@Override
		    		public void run() {
		    			BannerManager.GetInstance().SetViewPager(holderBanner.viewPager);
		    		}
                }, 1000);
                break;
            case TYPE_ITEM_TRIPLE:
                // The tag of a movie row holds an array of three holders, one per poster slot, not
                // a single holder.
                ViewHolderTriple vhShowTriple[];
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_movie, parent, false);
                    vhShowTriple = new ViewHolderTriple[3];
                    final int[] arraySideIds = new int[3];
                    arraySideIds[0] = R.id.layout_first;
                    arraySideIds[1] = R.id.layout_second;
                    arraySideIds[2] = R.id.layout_third;
                    for (int i = 0; i < arraySideIds.length; ++i) {
                        LinearLayout linearSide = (LinearLayout)rowView.findViewById(arraySideIds[i]);
                        vhShowTriple[i] = new ViewHolderTriple();
                        vhShowTriple[i].parent = linearSide;
                        vhShowTriple[i].layout = (RelativeLayout)linearSide.findViewById(R.id.layout);
                        vhShowTriple[i].buttonPoster = (ImageButton)linearSide.findViewById(R.id.image_poster);
                        vhShowTriple[i].imagePlus = (ImageView)linearSide.findViewById(R.id.image_odkplus);
                        vhShowTriple[i].textTitle = (TextView)linearSide.findViewById(R.id.text_title);
                        vhShowTriple[i].imageSubEn = (ImageView)linearSide.findViewById(R.id.image_sub_en);
                        vhShowTriple[i].imageSubCn = (ImageView)linearSide.findViewById(R.id.image_sub_cn);
                        vhShowTriple[i].imagePremium = (ImageView)linearSide.findViewById(R.id.imageview_premium);
                        // A one-shot listener giving each poster box a 12:16 shape with height =
                        // width*16/12; for example, 150px wide becomes 200px high.
                        final RelativeLayout outline = vhShowTriple[i].layout;

                        outline.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public void onGlobalLayout() {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            outline.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        } else {
                                            outline.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                        ViewGroup.LayoutParams lineLayoutParam = outline.getLayoutParams();
                                        lineLayoutParam.width = outline.getMeasuredWidth();
                                        lineLayoutParam.height = (lineLayoutParam.width * 16) / 12;

                                        outline.setLayoutParams(lineLayoutParam);

                                        ODKLog.d("ListAdapterDouble", "PostSize: " + lineLayoutParam.width + " x " + lineLayoutParam.height);
                                    }
                                });
                    }
                    rowView.setTag(vhShowTriple);
                } else {
                    rowView = convertView;
                    vhShowTriple = (ViewHolderTriple[])rowView.getTag();
                }

                final ListingTriple listingTriple = (ListingTriple)mData.get(position);

                for (int index = 0; index < 3; ++index) {
                    // Slots are filled by index 0 to 2 from the triple; getShow returning null
                    // marks an empty slot.
                    final Show dataitem = listingTriple.getShow(index);

                    if (dataitem == null) {
                        // Slots past the last movie become INVISIBLE and keep their width, so
                        // posters stay aligned across rows.
                        vhShowTriple[index].parent.setVisibility(View.INVISIBLE);
                    } else {
                        vhShowTriple[index].parent.setVisibility(View.VISIBLE);

                        ODKLog.d("ListAdapterDouble", dataitem.getTitle() + ": " + Utils.changeURLImageSize(dataitem.getThumbnailUri(), 540, 760));

                        // Picasso loads the URL resized through Utils.changeURLImageSize with
                        // 220x320; the log line above prints the 540x760 variant instead.
                        Picasso.with(mContext).load(Utils.changeURLImageSize(dataitem.getThumbnailUri(), 220, 320)).into(vhShowTriple[index].buttonPoster);

                        // The plus marker uses INVISIBLE here, so its space is kept even when
                        // hidden.
                        vhShowTriple[index].imagePlus.setVisibility(dataitem.getPlus() == 0 ? View.INVISIBLE : View.VISIBLE);

                        vhShowTriple[index].textTitle.setText(dataitem.getTitle());

                        // Same subtitle bits as in two-up rows: 1 for EN, 2 for the other marker.
                        final int level = dataitem.getSubtitle();
                        final int CH = level & 2;
                        final int EN = level & 1;
                        
                        vhShowTriple[index].imageSubEn.setVisibility(View.GONE);
                        vhShowTriple[index].imageSubCn.setVisibility(View.GONE);
                        
                        if (EN > 0) {
                        	vhShowTriple[index].imageSubEn.setVisibility(View.VISIBLE);
                        }
                        if (CH > 0) {
                        	vhShowTriple[index].imageSubCn.setVisibility(View.VISIBLE);
                        }
                        
                        // A poster tap broadcasts the same open-show intent as two-up rows,
                        // without the continue-watching flag.
                        vhShowTriple[index].buttonPoster.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                            	CastController.getInstance().IsLaunched();
                            	
		                            Intent intent = new Intent("start.fragment.openShow");
		                                intent.putExtra("guid", dataitem.getGuid());
		                                intent.putExtra("isEpisode", dataitem.isEpisode());
		                                intent.putExtra("episodeId", dataitem.EpisodeId);
		                                intent.putExtra("from", dataitem.From);
		
		                            mContext.sendBroadcast(intent);
                            }
                        });

                        vhShowTriple[index].imagePremium.setVisibility(View.GONE);
                    }
                }
                break;
            case TYPE_MOVIE_HEADER:
                // Movie headers reuse ViewHolderHeader but only fill textView, layout and
                // layoutTop.
                ViewHolderHeader vhMovieHeader;
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_movie_header, parent, false);

                    vhMovieHeader = new ViewHolderHeader();
                    vhMovieHeader.textView = (TextView)rowView.findViewById(R.id.text_title);
                    vhMovieHeader.layout = (RelativeLayout)rowView.findViewById(R.id.layout_divider);
                    vhMovieHeader.layoutTop = (RelativeLayout)rowView.findViewById(R.id.layout_topmargin);

                    rowView.setTag(vhMovieHeader);
                } else {
                    rowView = convertView;
                    vhMovieHeader = (ViewHolderHeader)rowView.getTag();
                }

                ListingMovieHeader listingMovieHeader = (ListingMovieHeader)mData.get(position);

                vhMovieHeader.textView.setText(listingMovieHeader.Title);
                // Divider shows or hides the divider line and the top margin together.
                if (listingMovieHeader.Divider) {
                    vhMovieHeader.layout.setVisibility(View.VISIBLE);
                    vhMovieHeader.layoutTop.setVisibility(View.VISIBLE);
                } else {
                    vhMovieHeader.layout.setVisibility(View.GONE);
                    vhMovieHeader.layoutTop.setVisibility(View.GONE);
                }
                break;
            case TYPE_WAIT:
            	// Binding the loading row requests the next page by broadcasting a page-add intent
            	// with the row's category ID. The page later arrives through addWithoutClear,
            	// which drops this marker. Every bind of the row sends another request.
            	ODKLog.d("ListAdapterDouble", "Represented WAIT");
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_wait, parent, false);
                } else {
                    rowView = convertView;
                }

                ListingWait listingWait = (ListingWait)mData.get(position);
                if(listingWait == null) {
                	break;
                }
                
                Intent intent = new Intent("android.ondemandkorea.com.pageadd");
                intent.putExtra("categoryId", listingWait.CategoryId);
                mContext.sendBroadcast(intent);
                break;
            case TYPE_CW:
                ODKLog.d("CW", "Redraw???");
                // A new continue-watching row loads its content at once. A recycled one reloads
                // only after resetCW, and the first one rebound clears the flag.
                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_cw, parent, false);
                    ListViewItemContinueWatching holder = new ListViewItemContinueWatching(mContext, rowView);
                    holder.init();
                    holder.load();
                    rowView.setTag(holder);
                } else {
                    rowView = convertView;
                    ListViewItemContinueWatching holder = (ListViewItemContinueWatching)rowView.getTag();
                    if (isRequestedCWReset) {
                        isRequestedCWReset = false;
                        holder.init();
                        holder.load();

                        ODKLog.d("CW", "Redraw");
                    }
                }
                break;
            case TYPE_RECOMMEND:
                ViewHolderRecommend vhRecommend;

                if (convertView == null) {
                    rowView = mInflater.inflate(R.layout.list_item_recommend, parent, false);
                    vhRecommend = new ViewHolderRecommend();
                    vhRecommend.mRecommendLayout = (LinearLayout) rowView.findViewById(R.id.recommend_header_layout);
                    vhRecommend.mRecommendLoadingLayout = (LinearLayout) rowView.findViewById(R.id.recommend_loading_header_layout);
                    vhRecommend.mRecommendTextView = (TextView) rowView.findViewById(R.id.recommend_item_title);
                    vhRecommend.mRecommendImageView = (ImageView) rowView.findViewById(R.id.recommend_image);
                    vhRecommend.mRecommendList = (RecyclerView) rowView.findViewById(R.id.recommendation_list);
                    vhRecommend.mLoadingImageView = (TextView) rowView.findViewById(R.id.recommend_loading_item_title);
                    rowView.setTag(vhRecommend);
                } else {
                    rowView = convertView;
                    vhRecommend = (ViewHolderRecommend) rowView.getTag();
                }
                // Recommendation content is rebound on every bind, new or recycled.
                initRecommendRecyclerView(vhRecommend);
                break;
            default:
            	ODKLog.d("ListAdapterDouble", "EXCEPTION!");
            	break;
        }
        
        return rowView;
    }
    
    /**
     * Empties the rows without notifying the view.
     */
    public void clearData(){
    	mData.clear();
    }

    /**
     * With cached recommendation data, shows the title, icon and list and stops this holder's
     * loading animation. Without data, shows the loading layout with a fresh animation. The
     * RecyclerView only gets the adapter and layout manager while the shared mRecommendAdapter is
     * still null, so only the first recommendation row bound is wired to it.
     */
    private void initRecommendRecyclerView(ViewHolderRecommend vhRecommend) {
        //Display recommend data list
        CacheManager cacheManager = CacheManager.getInstance();

        List<Category> category = cacheManager.getRecommend().getData();

        if (category != null && category.size() > 0) {
            vhRecommend.mRecommendTextView.setText(cacheManager.getRecommend().getTitle());
            Picasso.with(mContext).load(cacheManager.getRecommend().getIcon()).into(vhRecommend.mRecommendImageView);
            vhRecommend.mRecommendLayout.setVisibility(View.VISIBLE);

            vhRecommend.mRecommendLoadingLayout.setVisibility(View.GONE);
            if (vhRecommend.mAnimator != null) vhRecommend.mAnimator.cancel();
        }else{
            vhRecommend.mRecommendLayout.setVisibility(View.GONE);
            vhRecommend.mRecommendLoadingLayout.setVisibility(View.VISIBLE);

            // Each bind without data starts an endless animator on the loading view, in place of
            // the holder's earlier one.
            setAnimationEffect(vhRecommend);
        }

        // The layout manager is created on every call but only used when the adapter is first
        // attached.
        vhRecommend.mRecommendList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        if (mRecommendAdapter == null) {
            // With no data yet, the adapter is created with null; the data reaches it later
            // through updateRecommendRecyclerView.
            mRecommendAdapter = new RecommendAdapter(mContext, category != null && category.size() > 0 ?
                    cacheManager.getRecommend().getData() : null, mOnItemClickListener);
            vhRecommend.mRecommendList.setAdapter(mRecommendAdapter);
            vhRecommend.mRecommendList.setLayoutManager(linearLayoutManager);
        }
    }

    //when update category
    public void updateRecommendRecyclerView(){
        // mContext must be an Activity, because this cast throws otherwise. The work runs on that
        // Activity's UI thread, as adapter notifications have to.
        Activity activity = (Activity)mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebinding the visible rows lets a bound recommendation row switch from its
                // loading view to content through initRecommendRecyclerView.
                notifyDataSetChanged();
                // A recommend row not bound yet takes the cached data when it is (initRecommendRecyclerView).
                if (mRecommendAdapter == null) return;
                mRecommendAdapter.updateCategoryItem(CacheManager.getInstance().getRecommend().getData());
                mRecommendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * getView first hands it to a RecommendAdapter.
     */
    private RecommendAdapter.OnItemClickListener mOnItemClickListener = new RecommendAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Category category, int position) {

            // Logs the click with the current category and slug held by FirebaseAnalyticLog and
            // the item's position as a string. It then opens the program detail screen for the
            // item's program and episode, marked as coming from recommendations.
            FirebaseAnalyticLog.getInstance().trackEvent(
                    "Recommendation",
                    "click",
                    "Recommendation_home/" + FirebaseAnalyticLog.getInstance().currentCategory,
                    FirebaseAnalyticLog.getInstance().slug, String.valueOf(position), false,
                    "Home/" + FirebaseAnalyticLog.getInstance().currentCategory
                            + "/" + FirebaseAnalyticLog.getInstance().slug);

            Intent intent = new Intent(mContext, ProgramDetail3Activity.class);
            intent.putExtra("guid", category.getProgramId());
            intent.putExtra("episodeId", category.getId());
            intent.putExtra("from", 0);
            intent.putExtra("fromRC", true);
            IntentUtils.getInstance().startActivity(mContext, intent);
        }
    };

    /**
     * Blends between the two gradation colors over 2 seconds and restarts until the holder's next
     * bind cancels it.
     */
    private void setAnimationEffect(final ViewHolderRecommend viewHolderRecommend){
        // Cancels the holder's earlier animator first, so one holder never has two running at
        // once.
        if (viewHolderRecommend.mAnimator != null) viewHolderRecommend.mAnimator.cancel();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        viewHolderRecommend.mAnimator = animator;
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value goes from 0 to 1 each cycle, and blendARGB mixes the start
                // and end colors by that fraction. For example, 0.5 gives the midpoint color, and
                // each cycle restarts at the start color.
                float position = (float)animation.getAnimatedValue();
                int newColor = ColorUtils.blendARGB(ContextCompat.getColor(mContext, R.color.recommend_start_gradation_color),
                        ContextCompat.getColor(mContext, R.color.recommend_end_gradation_color), position);
                viewHolderRecommend.mLoadingImageView.setBackgroundColor(newColor);
            }
        });
        animator.start();
    }

    /**
     * Empty holder; the footer's only changing view is looked up on each bind.
     */
    static class ViewHolderFooter
    {
        
    }
    
    /**
     * Shared by the category header (textView, textGuid, imgIcon) and the movie header (textView,
     * layout, layoutTop). Each header type leaves the other's fields null.
     */
    static class ViewHolderHeader
    {
        TextView textView;
        RelativeLayout layout;
        RelativeLayout layoutTop;
        TextView textGuid;
        ImageView imgIcon;

    }

    /**
     * Views of one poster slot in a movie row. parent is the whole slot, made invisible when the
     * slot has no movie.
     */
    static class ViewHolderTriple
    {
    	LinearLayout parent;
        RelativeLayout layout;
        ImageButton buttonPoster;
        ImageView imagePlus;
        TextView textTitle;
        ImageView imageSubEn;
        ImageView imageSubCn;
        ImageView imagePremium;
    }
    
    /**
     * Views of both halves of a two-up row; the L and R suffixes and the Left and Right names mark
     * the side.
     */
    static class ViewHolderShow
    {
    	RelativeLayout layoutL;
    	RelativeLayout layoutR;
        ViewGroup layoutRight;
        TextView textViewLeft;
        TextView textViewRight;
        ImageButton imageButtonLeft;
        ImageButton imageButtonRight;
        ImageView imageNewLeft;
        ImageView imageNewRight;
        
        ImageView imageTrandingL;
        ImageView imageTrandingR;
        ImageView imagePlusL;
        ImageView imagePlusR;
        ImageView imageSubtitleL;
        ImageView imageSubtitleLEN;
        ImageView imageSubtitleR;
        ImageView imageSubtitleREN;
        ViewGroup layoutPlayingL;
        ViewGroup layoutPlayingR;
        TextView textDurationL;
        TextView textDurationR;

        ImageView imagePremiumL;
        ImageView imagePremiumR;

        RelativeLayout progressBackL;
        RelativeLayout progressBackR;
        RelativeLayout progressFrontL;
        RelativeLayout progressFrontR;


    }
    
    /**
     * getView only assigns webView.
     */
    static class ViewHolderProgramDetails
    {
        TextView textViewSynopsis;
        ImageView imageViewBanner;
        WebView webView; 
    }
    
    /**
     * title is the area whose height getView switches between 68dp and 90dp.
     */
    static class ViewHolderProgramTitle
    {
        RelativeLayout title;
        LinearLayout layoutButton;
        LinearLayout layoutSubtitleLayout;
        TextView textViewEpisodeTitle;
        TextView textViewEpisodeSubtitle;
        TextView textViewRemainTime;
        ImageView imagePlus;
        ImageView imageSubtitle;
    }

    /**
     * The pager, its dot indicator, and the layout resized to the banner shape.
     */
    static class ViewHolderBanner
    {
    	ViewPager viewPager;
    	CircleIndicator indicator;
    	RelativeLayout layout;
    }

    /**
     * mAnimator is the loading animation currently running for this row, kept so a later bind can
     * cancel it.
     */
    private class ViewHolderRecommend {
        private LinearLayout mRecommendLayout;
        private LinearLayout mRecommendLoadingLayout;
        private TextView mRecommendTextView;
        private ImageView mRecommendImageView;
        private RecyclerView mRecommendList;
        private TextView mLoadingImageView;
        private ValueAnimator mAnimator;
    }

    /**
     * Downloads a bitmap from the first URL off the main thread and puts it into the given
     * ImageView. On any failure the error is logged and a null bitmap is set, which clears the
     * image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mgsIcon = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mgsIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mgsIcon;
        }

        /**
         * Runs on the main thread after doInBackground, so touching the ImageView here is allowed.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
