/*
 * Builds one banner page view from list_item_banner. A gradient overlay is loaded at construction,
 * and SetEpisodePartial then sets the image, title and touch handling. Touches on the image
 * broadcast down and up signals, and a short press-and-release opens ProgramDetail3Activity for
 * the episode. startX and startY carry the down position over to the up event.
 */
package com.melderia.android.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

public class BannerItem extends RelativeLayout {
	ImageButton bannerButton;
	ImageView bannerSubtitleIndicator;
	TextView bannerTitle;
	float startX;
	float startY;
	
	public BannerItem(Context context) {
		super(context);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup group = (ViewGroup)layoutInflater.inflate(R.layout.list_item_banner, this, true);
		
		ImageView gradationImage = (ImageView)group.findViewById(R.id.banner_gradation);
	
		this.bannerButton = (ImageButton)group.findViewById(R.id.bannerImage);
		this.bannerSubtitleIndicator = (ImageView)group.findViewById(R.id.bannerIndicator);
		this.bannerTitle = (TextView)group.findViewById(R.id.bannerTitle);
		// A failure to load the gradient is only printed, so the item is still built without it.
		try{
			Picasso.with(context).load(R.drawable.mainbanner_gradation).into(gradationImage);			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void SetEpisodePartial(final int guid, final String episodeId, final String bannerUrl, final int resource, String title, String subTitle) {
		// The banner URL is passed through Utils.changeURLImageSize with width 1011 and height 568
		// before Picasso loads it into the button.
		String reEditUrl = Utils.changeURLImageSize(bannerUrl, 1011,568);
		Picasso.with(this.getContext()).load(reEditUrl).into(this.bannerButton);
		this.bannerButton.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch (View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    // Type 1 on down and 2 on up or cancel, so receivers can pause and resume
	                    // while a finger rests on the banner.
	                    Intent intentDown = new Intent("android.ondemandkorea.com.touchbanner");
	                    intentDown.putExtra("type", 1);
	                    getContext().sendBroadcast(intentDown);
	                    
	        			// These are kept for the matching up event; a cancel leaves them
	        			// unchanged.
	        			startX = event.getX();
	        			startY = event.getY();
	                    
	                    break;
	                case MotionEvent.ACTION_CANCEL:
	                	// A parent took the touch: receivers resume as on an up, with no tap.
	                	Intent intentCancel = new Intent("android.ondemandkorea.com.touchbanner");
	                    intentCancel.putExtra("type", 2);
	                    getContext().sendBroadcast(intentCancel);
	                    break;
	                case MotionEvent.ACTION_UP:
	                	Intent intentUp = new Intent("android.ondemandkorea.com.touchbanner");
	                    intentUp.putExtra("type", 2);
	                    getContext().sendBroadcast(intentUp);
	                    
	    				float endX = event.getX();
	    				float endY = event.getY();
	    				
	    				// Straight-line distance from down to up. For example, down at (100,100)
	    				// and up at (118,124) gives sqrt(18²+24²) = 30, which is not below 30, so
	    				// no screen opens.
	    				double distance = Math.sqrt(Math.pow(endX-startX,2)+Math.pow(endY-startY,2));
	    				
	    				// a short movement counts as a tap
	    				if(distance<30.0){
	    					Intent intent = new Intent(getContext(), ProgramDetail3Activity.class);
				            // guid is sent as its decimal string, not as an int extra.
				            intent.putExtra("guid", String.format("%d", guid));
							intent.putExtra("episodeId", episodeId);
							IntentUtils.getInstance().startActivity(getContext(), intent);
	    				}
	                    
	                    break;
	            }
	            // Returning false for every event lets the button's own touch handling run after
	            // this listener.
	            return false;
	        }
	    });
		
		this.bannerTitle.setText(title);
	}
}
