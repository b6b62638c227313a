/*
 * Fetches the user's watch history from "/user/history" and shows each entry as an episode Show in
 * a ListView, reloading on every resume and whenever the error fragment asks for a retry. onCreate
 * must run first, since it sets the adapter and error fragment that setupList and its callbacks
 * use. Before each request the error fragment is hidden, and it is shown again on a network
 * failure, a network error or a parse exception. While resumed, a receiver for
 * "start.fragment.openShow" broadcasts opens ProgramDetail3Activity with the guid, episodeId and
 * from extras it carries.
 */
package com.melderia.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.fragment.main.ErrorFragment;
import com.melderia.android.listadapter.ListAdapterDouble;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuWatchHistoryActivity extends SwipeActivity implements ErrorFragment.OnRetryListener {

    ErrorFragment mErrorFragment;

    private static final String TAG = "MenuWatch";
    ListView mListWatch;
    ListAdapterDouble mListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_watch_history);
        getSupportActionBar().hide();
        mListWatch = (ListView) findViewById(R.id.list_watch);

        // The adapter starts with an empty list, so nothing is shown until the first response
        // arrives.
        ArrayList list = new ArrayList<Object>();
        mListAdapter = new ListAdapterDouble(LayoutInflater.from(this), list, this);
        mListWatch.setAdapter(mListAdapter);

        // The error fragment comes from the layout, and registering this activity as its listener
        // routes retry taps to onRetry.
        mErrorFragment = (ErrorFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_error);
        mErrorFragment.setListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here, paired with unregistration in onPause, limits broadcast handling to
        // the foreground; setupList also reloads the history each time the screen returns, for
        // example from a detail screen.
        registerReceiver(mBroadcastReceiver, new IntentFilter("start.fragment.openShow"));
        setupList();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and printed instead of crashing the pause.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRetry() {
        setupList();
    }

    private void setupList() {
        // Hiding first clears an error left by an earlier attempt; only a failing path below makes
        // it visible again.
        mErrorFragment.setVisibility(View.GONE);

        SafeJSONObject json = new SafeJSONObject();

        NetworkManager.post(this, TAG, "/user/history", json, new NetworkInterface() {
            public void onSuccess(JSONObject response) {
                ArrayList list = new ArrayList<Object>();
                try {
                    // A missing "data" array or a missing required key (programId, id, title,
                    // thumbnailUrl, slug) throws, and the outer catch then discards every entry
                    // parsed so far.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        Show show = new Show();
                        show.setGuid(object.getString("programId"));
                        show.EpisodeId = object.getString("id");
                        show.setTitle(object.getString("title"));
                        show.setThumbnailUri(object.getString("thumbnailUrl"));
                        show.setEpisode(true);

                        String slug = object.getString("slug");
                        // Duration is read only for slugs containing "odk-clips"; if such an entry
                        // lacks "duration", getInt throws and the whole list is dropped by the
                        // outer catch.
                        if (slug.contains("odk-clips") == true) {
                            show.Duration = object.getInt("duration");
                        }
                        // plusOnly is optional: when absent setPlus is not called, and when
                        // present but not convertible to an int the inner catch sets it to 0
                        // without affecting other entries.
                        if (object.has("plusOnly") == true) {
                            try {
                                int plus = object.getInt("plusOnly");
                                show.setPlus(plus);
                            } catch( Exception e ) {
                                e.printStackTrace();
                                show.setPlus(0);
                            }
                        }

                        // add Subtitle
                        ProgramDetail3Activity.SubtitleInfo info = new ProgramDetail3Activity.SubtitleInfo();
                        JSONObject subtitleObj = null;
                        try {
                            // A missing or non-object availableSubtitleData becomes an empty
                            // object, so the flags below stay 0 instead of failing the entry.
                            subtitleObj = object.getJSONObject("availableSubtitleData");
                        } catch (Exception e) {
                            e.printStackTrace();
                            subtitleObj = new JSONObject();
                        }
                        // bit 1: English, bit 2: Chinese (simplified or traditional)
                        int st = 0;
                        if( subtitleObj.has("en") ) {
                            info.en = subtitleObj.getString("en");
                            st |= 1;
                        }
                        if( subtitleObj.has("cn") ) {
                            info.cn = subtitleObj.getString("cn");
                            st |= 2;
                        }
                        // Chinese variants share bit 2, so an entry with "en" and "tw" gets 1 | 2
                        // = 3, and one with "cn" and "tw" gets just 2.
                        if( subtitleObj.has("tw") ) {
                            info.tw = subtitleObj.getString("tw");
                            st |= 2;
                        }
                        show.setSubtitle(st);

                        list.add(show);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any parse failure the list is replaced by an empty one, so the adapter is
                    // cleared and the error fragment is shown.
                    list = new ArrayList<Object>();
                    mErrorFragment.setVisibility(View.VISIBLE);
                }
                // add() clears the adapter first, so a reload replaces its contents.
                mListAdapter.add(list);
                mListAdapter.notifyDataSetChanged();
                mListWatch.invalidateViews();
            }

            // Failure and error only show the error fragment; the adapter keeps whatever list it
            // showed before.
            public void onFailure(JSONObject response) {
                mErrorFragment.setVisibility(View.VISIBLE);
            }

            public void onError(VolleyError error) {
                mErrorFragment.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Created with the activity, so the same receiver instance is registered in onResume and
     * unregistered in onPause.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ODKLog.d("MenuWatch", "onReceive");

            Intent mv = new Intent(MenuWatchHistoryActivity.this, ProgramDetail3Activity.class);
            String guid = intent.getStringExtra("guid");
            String epid = intent.getStringExtra("episodeId");
            // "from" defaults to 0 when the broadcast has no such extra.
            int from = intent.getIntExtra("from",0);

            mv.putExtra("guid", guid);
            mv.putExtra("episodeId", epid);
            mv.putExtra("from", from);
            IntentUtils.getInstance().startActivity(MenuWatchHistoryActivity.this, mv);
        }
    };
}
