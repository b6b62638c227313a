/*
 * Lists the four supported app languages and switches the app to the one the user taps. A tap maps
 * the item's tag to a locale code and a stored language id, then saves the id in UserPreferences.
 * It then applies the locale to the process default and to the base context's resources, and posts
 * the id to the server's device-language endpoint. Only a successful post restarts the main
 * screen. Failures and errors leave this screen open, with the choice already saved on the device.
 */
package com.melderia.android.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.listadapter.MyAccountMenuAdapter;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class MenuLanguageSelectionActivity extends SwipeActivity {

    /**
     * Backing list for the adapter; because the same list is handed to the adapter, tap positions
     * index straight into it.
     */
    ArrayList<MyAccountMenuAdapter.DataItem> mData;
    ListView mListLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_language_selection);
        getSupportActionBar().hide();

        mData = new ArrayList<>();

        // The third argument is true only for the row whose tag equals the language stored in
        // UserPreferences; the last argument is the tag read back when the row is tapped.
        mData.add(new MyAccountMenuAdapter.DataItem("English", false, UserPreferences.getInstance().getLanguage()==Defines.LANGUAGE_ENG, Defines.LANGUAGE_ENG));

        mData.add(new MyAccountMenuAdapter.DataItem("한국어", false, UserPreferences.getInstance().getLanguage()==Defines.LANGUAGE_KO, Defines.LANGUAGE_KO));

        mData.add(new MyAccountMenuAdapter.DataItem("繁體中文 ", false, UserPreferences.getInstance().getLanguage()==Defines.LANGUAGE_TW, Defines.LANGUAGE_TW));

        mData.add(new MyAccountMenuAdapter.DataItem("简体中文 ", false, UserPreferences.getInstance().getLanguage()==Defines.LANGUAGE_CN, Defines.LANGUAGE_CN));

        MyAccountMenuAdapter adapterMenu = new MyAccountMenuAdapter(this, R.layout.menu_item, mData);

        mListLanguage = (ListView)findViewById(R.id.list_language);
        mListLanguage.setAdapter(adapterMenu);
        mListLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                MyAccountMenuAdapter.DataItem item = mData.get(position);

                String locale = "";
                // Every matching branch below overwrites these defaults; a tag that matches no
                // constant stores -1 as the language.
                int language = 0;

                if(item.mTag==Defines.LANGUAGE_ENG) {
                    locale = "en";
                    language = Defines.LANGUAGE_ENG;
                } else
                if(item.mTag==Defines.LANGUAGE_KO) {
                    locale = "kr";
                    language = Defines.LANGUAGE_KO;
                }
                else
                if(item.mTag==Defines.LANGUAGE_CN) {
                    locale = "za";
                    language = Defines.LANGUAGE_CN;
                }
                else
                if(item.mTag==Defines.LANGUAGE_TW) {
                    locale = "zh";
                    language = Defines.LANGUAGE_TW;
                } else
                    language = -1;

                // Saved before the request, so the setting on the device changes even if the
                // server call fails.
                UserPreferences.getInstance().setLanguage(language);

                Locale myLocale = new Locale(locale);
                // Replacing the default Locale affects later locale-dependent formatting in the
                // process, and updateConfiguration makes strings loaded afterwards from the base
                // context's resources come from the new locale.
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

                SafeJSONObject params = new SafeJSONObject();
                // An exception from put is only printed, and the request is sent anyway.
                try {
                    params.put("language", language);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                NetworkManager.post(MenuLanguageSelectionActivity.this, "MenuLanguageSelectionActivity", "/device/language", params, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // restart the main screen so the new locale takes effect
                        Intent intent = new Intent(MenuLanguageSelectionActivity.this, MainActivity.class);
                        // NEW_TASK combined with CLEAR_TASK removes every activity in the task,
                        // this one included, so the whole back stack is rebuilt under the new
                        // configuration.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        // Replaces the default window animation with a fade for the restart.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    @Override
                    public void onFailure(JSONObject response) {

                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });
    }
}
