/*
 * Account screen showing the signed-in user's address and badges, a menu of account actions, and a
 * logout button. The logout button is wired once in onCreate. The user-info request and the menu
 * build run on every onResume, so returning from a sub-screen such as coupon redemption fetches
 * the account again and rebuilds the menu. The menu depends on the plus and Facebook flags parsed
 * from the reply, so SetUpMenu is called only after both are set. Each menu row carries a scene
 * tag, which the click handler turns into the next activity to open.
 */
package com.melderia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.billing.BillingActivity;
import com.melderia.android.common.AccountManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.listadapter.MyAccountMenuAdapter;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MenuMyAccountActivity extends SwipeActivity {

    static String TAG = "MenuMyAccountActivity";

	Button mButtonLogout;
	
	private ListView mListViewMenu;
	private ArrayList<MyAccountMenuAdapter.DataItem> mListMenu;
	
	private TextView mTextUsername;
	private TextView mTextEmail;
	private ImageView mImagePlus;
	private ImageView mImageFb;
	private boolean mIsPlus;
	private boolean mIsFacebook;

    /**
     * Static and false by default; the Subscription row appears only when some code sets this flag
     * to true before the menu is built.
     */
    static boolean subscriptionEnabled = false;

	/**
	 * Scene tags stored in each DataItem and matched by the click switch. As constant ints they
	 * can serve as case labels. The order of rows is set by SetUpMenu, not by these values.
	 */
	private final int SCENE_WATCH_HISTORY = 0;
	private final int SCENE_CHANGE_PASSWORD = 1;
	private final int SCENE_PAYMENT_RECORD = 2;
	private final int SCENE_COUPON_CODE = 3;
	private final int SCENE_UPGRADE = 4;
    private final int SCENE_SUBSCRIPTION = 5;
	private final int SCENE_ENUM_END = 6;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu_my_account);
        getSupportActionBar().hide();
				
		SetUpLogout();
	}

    @Override
    protected void onResume() {
        super.onResume();
		// Runs on every return to the screen, so the plus and Facebook state shown here stays
		// current.
		SetUpMyInfo();
	}

	private void SetUpMyInfo() {
		mTextUsername = (TextView)findViewById(R.id.text_username);
		mTextEmail = (TextView)findViewById(R.id.text_email);
		mImagePlus = (ImageView)findViewById(R.id.image_plus_icon);
		mImageFb = (ImageView)findViewById(R.id.image_facebook_icon);

		// Sent with empty params. The failure and error callbacks do nothing, so the labels and
		// menu from any earlier load stay as they were.
		NetworkManager.post(this, TAG, "/user/info", new SafeJSONObject(), new NetworkInterface() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					JSONObject user = response.getJSONObject("user");
					// getInt throws when a key is missing. The catch below then skips every later
					// step, including building the menu.
					int _isPlus = user.getInt("isPlus");
					int _isFb = user.getInt("hasConnectedFbAccount");
					mIsPlus = _isPlus==1 ? true : false;
					mIsFacebook = _isFb==1 ? true : false;
					if(_isPlus==1) {
						mImagePlus.setVisibility(View.VISIBLE);
					} else {
						mImagePlus.setVisibility(View.GONE);
					}

					// For Facebook accounts the displayed address comes from fbEmail. In both
					// branches the email view is hidden and the address is written into the
					// username view.
					if(_isFb==1) {
						mImageFb.setVisibility(View.VISIBLE);
						mTextEmail.setVisibility(View.GONE);
						mTextUsername.setText(user.getString("fbEmail"));
					} else {
						mImageFb.setVisibility(View.GONE);
						mTextEmail.setVisibility(View.GONE);
						mTextUsername.setText(user.getString("email"));
					}

					// Example: a non-plus user without Facebook gets Upgrade, Watch history,
					// Change password and Coupon code. A plus user with Facebook gets only Watch
					// history.
					SetUpMenu();

                    ODKLog.d("userinfo", user.toString());

                    // Hands the raw user object from the reply to the analytics helper.
                    FirebaseAnalyticLog.getInstance().setUserInfo(user);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(JSONObject response) { }

			@Override
			public void onError(VolleyError error) { }
		});
	}
	
	private void SetUpMenu() {
		mListViewMenu = (ListView)findViewById(R.id.list_menu);
		// A new list is created on each build, so repeated onResume calls replace the rows rather
		// than appending to them.
		mListMenu = new ArrayList<>();

		if(!mIsPlus) {
			mListMenu.add(new MyAccountMenuAdapter.DataItem(getResources().getString(R.string.my_account_upgrade_plus), true, false, SCENE_UPGRADE));
		}

		mListMenu.add(new MyAccountMenuAdapter.DataItem(getResources().getString(R.string.my_account_watch_history), true, false, SCENE_WATCH_HISTORY));

		if(!mIsFacebook) {
			mListMenu.add(new MyAccountMenuAdapter.DataItem(getResources().getString(R.string.my_account_change_password), true, false, SCENE_CHANGE_PASSWORD));
		}

        if(!mIsPlus) {
		    mListMenu.add(new MyAccountMenuAdapter.DataItem(getResources().getString(R.string.my_account_coupon_code), true, false, SCENE_COUPON_CODE));
        }

        if(subscriptionEnabled) {
            mListMenu.add(new MyAccountMenuAdapter.DataItem("Subscription", true, false, SCENE_SUBSCRIPTION));
        }
		
		MyAccountMenuAdapter adapterMenu = new MyAccountMenuAdapter(this, R.layout.menu_item, mListMenu);
	    
	    mListViewMenu.setAdapter(adapterMenu);
	    mListViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Positions line up with mListMenu because the adapter was given that same list.
            	MyAccountMenuAdapter.DataItem item = mListMenu.get(position);

                Intent intent = null;

                switch (item.mTag)
                {
                    case SCENE_WATCH_HISTORY:
                        intent = new Intent(MenuMyAccountActivity.this, MenuWatchHistoryActivity.class);
                        break;
                    case SCENE_CHANGE_PASSWORD:
                        intent = new Intent(MenuMyAccountActivity.this, MenuChangePasswordActivity.class);
                        break;
                    case SCENE_PAYMENT_RECORD:
                        intent = new Intent(MenuMyAccountActivity.this, BillingActivity.class);
                        break;
                    case SCENE_UPGRADE:
                        intent = new Intent(MenuMyAccountActivity.this, MenuPlusBenefit.class);
                        break;
                    case SCENE_COUPON_CODE:
                        intent = new Intent(MenuMyAccountActivity.this, MenuCouponActivity.class);
                        break;
                    case SCENE_SUBSCRIPTION:
                        intent = new Intent(MenuMyAccountActivity.this, MenuSubscriptionActivity.class);
                        break;
                }

                // A tag with no matching case leaves intent null, and the tap does nothing.
                if(intent!=null) {
					IntentUtils.getInstance().startActivity(MenuMyAccountActivity.this, intent);
                }
            }
        });
	}
	
	private void SetUpLogout() {
		mButtonLogout = (Button)findViewById(R.id.button_logout);		
		mButtonLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Delegates logout to the shared AccountManager, with this activity as the
				// context.
				AccountManager.getInstance().Logout(MenuMyAccountActivity.this, false, true);
			}
		});
	}
}
