/*
 * Search screen whose list first shows the saved search history in reversed order and later shows
 * results. A search starts from Done or Enter in the text box or from tapping a history keyword.
 * search() saves the trimmed keyword, shows a cancellable progress dialog, posts it as "q" to
 * "/search", and replaces the list with program results followed by movie results as Show objects.
 * Because the adapter holds both keyword strings and Shows, item clicks check the type: a Show
 * opens ProgramDetail3Activity, and a keyword is put in the box and searched. Emptying the text
 * box reloads the history.
 */
package com.melderia.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.CastController;
import com.melderia.android.common.LogController;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.fragment.main.ChromecastFragment;
import com.melderia.android.listadapter.SearchAdapter;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends SwipeActivity implements ChromecastFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        mSearchHistory = UserPreferences.getInstance().getSearchHistory();
        // The history is reversed in place, so the list shows entries in the opposite order to the
        // one UserPreferences returns.
        Collections.reverse(mSearchHistory);

        mBackButton = (ImageButton) findViewById(R.id.search_backTabImageButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        mSearchText = (EditText) findViewById(R.id.search_editText);
        mClearButton = (Button) findViewById(R.id.search_clearButton);
        // INVISIBLE rather than GONE keeps the button's space in the layout while the box is
        // empty.
        mClearButton.setVisibility(View.INVISIBLE);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchText.setText("");
            }
        });

        layoutNoResult = (RelativeLayout) findViewById(R.id.layout_no_result);

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, by the clear button or by deleting text, re-reads the history
                // so keywords saved during this session appear, reversed the same way as in
                // onCreate.
                if (s.length() == 0) {
                    final ArrayList list = UserPreferences.getInstance().getSearchHistory();
                    Collections.reverse(list);
                    ODKLog.v(TAG, "CLEAN " + list.size());
                    SearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSearchAdapter.replaceList(list);
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires for the Done action or for any non-null
                // key event with the Enter key code.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    ODKLog.d(TAG, "Go Search");

                    if( mSearchText != null ) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if( mgr != null ) {
                            mgr.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                        }
                    }
                    search();
                    // Both branches return false, so the editor's default handling of the action
                    // still runs after a search.
                    return false;
                }
                return false;
            }
        });
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (CastController.getInstance().IsLaunched() == false) {
                    return;
                }
            }
        });

        mListView = (ListView) findViewById(R.id.search_result_listView);
        // The adapter starts on the history list; replaceList later swaps in results or a fresh
        // history list.
        mSearchAdapter = new SearchAdapter(mSearchHistory, this);
        mListView.setAdapter(mSearchAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // get Episode guid from list
                if (mSearchAdapter.getItem(position) instanceof Show) {
                    // Items that are Shows are search results, and their guid and episode id are
                    // passed to the detail screen.
                    Show show = (Show) mSearchAdapter.getItem(position);
                    ODKLog.v("GUID12", "guid: " + show.getGuid());

                    Intent intent = new Intent(SearchActivity.this, ProgramDetail3Activity.class);
                    intent.putExtra("guid", show.getGuid());
                    intent.putExtra("episodeId", show.EpisodeId);
                    IntentUtils.getInstance().startActivity(SearchActivity.this, intent);
                } else {
                    // Any item that is not a Show is cast to String, which holds for history
                    // entries; setting non-empty text does not trigger the history reload in
                    // afterTextChanged.
                    String keyword = (String) mSearchAdapter.getItem(position);
                    mSearchText.setText(keyword);

                    search();
                }
            }
        });
        // Touching the list hides the keyboard, and returning false lets the ListView still scroll
        // and handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SearchActivity.this.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public static final String TAG = "SearchActivity";

    /**
     * Raw list of saved keyword strings, handed to the adapter in onCreate.
     */
    private ArrayList mSearchHistory;
    private EditText mSearchText;
    private ImageButton mBackButton;
    private Button mClearButton;
    private ListView mListView;
    private SearchAdapter mSearchAdapter;

    /**
     * Shown only after a successful response with zero programs and movies.
     */
    private RelativeLayout layoutNoResult;

    private void search() {
        ODKLog.d(TAG, "search : " + mSearchText.getText());
        // The text is trimmed before matching "", so whitespace-only input returns here and
        // nothing is saved or requested.
        if( mSearchText.getText().toString().trim().matches("") ) {
            return;
        }
        ODKLog.d(TAG, "search proceed");

        {
            // Search 로 넘어올 때는 trackScreenName() 하나만 보내면 된다.
            FirebaseAnalyticLog.getInstance().trackScreenName(FirebaseAnalyticLog.GA_SCREENNAME_SEARCH(mSearchText.getText().toString()));
        }

        // save history
        UserPreferences.getInstance().addSearch(mSearchText.getText().toString().trim());

        // loading
        final ProgressDialog progress = ProgressDialog.show(this, "",
                "Loading...", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ODKLog.d(TAG, "dialog cancel");
                        NetworkManager.cancelAllRequests();
                    }
                });

        // Declared final so the callback can fill it; each search builds a new list.
        final ArrayList list = new ArrayList<Object>();
        SafeJSONObject json = new SafeJSONObject();
        json.put("q", mSearchText.getText().toString().trim());

        ODKLog.v("LOG", "SEARCH," + mSearchText.getText());
        // Logged as a SEARCH page view carrying the untrimmed text.
        LogController.getInstance().PageView("SEARCH", mSearchText.getText().toString());

        NetworkManager.post(this, TAG, "/search", json, new NetworkInterface() {
            public void onSuccess(JSONObject response) {
                ODKLog.d(TAG, "success - " + response);
                int nSearched = 0;
                try {
                    // Pass 0 reads "programs" and pass 1 reads "movies", so programs always come
                    // first; if either array is missing the catch skips replaceList, and the
                    // previous list stays.
                    for (int i = 0; i < 2; i++) {
                        JSONArray jsonArray;
                        if (i == 0) {
                            jsonArray = response.getJSONArray("programs");
                        } else {
                            jsonArray = response.getJSONArray("movies");
                        }
                        int length = jsonArray.length();
                        // Counts items across both arrays, for example 2 programs and 0 movies
                        // give 2, which keeps the no-result layout hidden.
                        nSearched += length;
                        ODKLog.v(TAG, "Programs >> " + jsonArray.toString());
                        for (int idx = 0; idx < length; idx++) {
                            JSONObject object = jsonArray.getJSONObject(idx);

                            Show show = new Show();
                            show.setEpisode(false);

                            // term_id is used as the guid, and a missing poster or tags becomes ""
                            // so those keys cannot fail the parse.
                            show.setGuid(object.getString("term_id"));
                            if (object.has("main_poster")) {
                                show.setThumbnailUri(object.getString("main_poster"));
                            } else {
                                show.setThumbnailUri("");
                            }
                            if (object.has("tags")) {
                                show.setInformation(object.getString("tags"));
                            } else {
                                show.setInformation("");
                            }

                            show.setTitle(object.getString("title"));
                            // IsMovie is true only when type equals "movie" exactly; a missing
                            // type throws and ends parsing.
                            show.IsMovie = object.getString("type").equals("movie");

                            list.add(show);
                        }
                    }

                    mSearchAdapter.replaceList(list);
                    mSearchAdapter.notifyDataSetChanged();
                    // The dismiss is skipped while the activity is finishing.
                    if (!SearchActivity.this.isFinishing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!SearchActivity.this.isFinishing()) {
                        progress.dismiss();
                    }
                }
                // Reset on every successful response, then shown only when nSearched is 0, which
                // also happens when "programs" is missing because the exception comes before any
                // count is added.
                layoutNoResult.setVisibility(View.GONE);
                if (nSearched == 0) {
                    layoutNoResult.setVisibility(View.VISIBLE);
                }
            }

            // Failure and error only close the dialog; the list and the no-result layout keep
            // their previous state.
            public void onFailure(JSONObject response) {
                ODKLog.v("SearchActivity", "SEARCH - VOLLY Failure");
                if (!SearchActivity.this.isFinishing()) {
                    progress.dismiss();
                }
            }

            public void onError(VolleyError error) {
                ODKLog.v("SearchActivity", "SEARCH - VOLLY Error");
                if (!SearchActivity.this.isFinishing()) {
                    progress.dismiss();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
