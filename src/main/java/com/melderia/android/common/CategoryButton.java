/*
 * Square category tile inflated from one of two layouts, with helpers that set text, background
 * colour, visibility and a downloaded icon on its child views by id. setImageURI starts an
 * AsyncTask that downloads and decodes the image in the background, then sends the bitmap in a
 * Message to mImageHandler. The handler sets it on the ImageView whose id is in arg1. A one-shot
 * layout listener sizes the tile to a quarter of the screen width.
 */
package com.melderia.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderia.android.R;

import java.io.InputStream;
import java.net.URL;

public class CategoryButton extends RelativeLayout {
	
	private ImageHandler	mImageHandler;
	
	private class ImageTaskParam {
		public int ID;
		public String URI;
		
		public ImageTaskParam(final int id, final String uri) {
			this.ID  = id;
			this.URI = uri;
		}
	}
	
	private class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			final int id = msg.arg1;
			View v = findViewById(id);
			if (v != null && v instanceof ImageView) {
				ImageView iv = (ImageView)v;
				iv.setImageBitmap((Bitmap)msg.obj);
			}
			mImageHandler.removeMessages(0);
		}
	}
	
	private class ImageTask extends AsyncTask<ImageTaskParam, Void, Void> {
		@Override
		protected Void doInBackground(ImageTaskParam... params) {
			try {
				Message msg = mImageHandler.obtainMessage();
				msg.arg1 = params[0].ID;
				// An exception while opening or reading is only logged, and no message is sent. A
				// stream that doesn't decode gives a null bitmap, which is still sent.
				InputStream stream = new URL(params[0].URI).openStream();
				msg.obj = BitmapFactory.decodeStream(stream);
				stream.close();
				mImageHandler.sendMessage(msg);
			}
			catch (Exception e) {
				ODKLog.w("CategoryButton", "ICON Load Fail: " + e.toString());
			}
			
			return null;
		}
	}
	
	public CategoryButton(final Context context, Boolean isRight) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
	
		// isRight chooses between category_right_button and category_button, and it is unboxed
		// here, so it must not be null.
		if(isRight)
			inflater.inflate(R.layout.category_right_button, this);
		else
			inflater.inflate(R.layout.category_button, this);
		// With no parent yet, getRootView returns this tile itself, so the listener below resizes
		// the tile.
		final View root = this.getRootView();
		
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			public void onGlobalLayout() {
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
				
				// The listener removes itself on its first call so the resize happens once. The
				// older method name is used below API 16, where removeOnGlobalLayoutListener
				// doesn't exist.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// square button, a quarter of the screen width
				ViewGroup.LayoutParams params = root.getLayoutParams();
				// For example, a 1080-pixel-wide screen gives a 270 by 270 tile.
				params.width  = dm.widthPixels / 4;
				params.height = params.width;
				root.setLayoutParams(params);
			} 
		});
	}
	public void setText(int id, CharSequence text) {
		View v = findViewById(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView)v;
			tv.setText(text);
		}
	}
	public String getText(int id) {
		View v = findViewById(id);
		if (v != null && v instanceof TextView) {
			TextView tv = (TextView)v;
			return tv.getText().toString();
		}
		// Returns null when the id is absent or is not a TextView.
		return null;
	}
	public void SetBackgroundColor(int color) {
		View v = findViewById(R.id.category_button_back);
		ODKLog.v("BackgroundColor", "OBJECT: " + v );
		if (v != null && v instanceof LinearLayout) {
			LinearLayout tv = (LinearLayout)v;
			tv.setBackgroundColor(color);
		}		
	}
	public void setImageURI(int id, String uri) {
		mImageHandler = new ImageHandler();
		
		final ImageTaskParam param = new ImageTaskParam(id, uri);
		new ImageTask().execute(param);
	}
	public void setImageResourceHidden(int id) {
		View v = findViewById(id);
		if (v != null && v instanceof ImageView) {
			ImageView iv = (ImageView)v;
			iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
