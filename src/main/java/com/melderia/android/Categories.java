/*
 * Keeps a process-wide list of content categories loaded from the server's list/category endpoint.
 * processCategories sends an empty POST and returns at once. The callback clears the list,
 * rebuilds it from the response's "data" array, updates the static premium-VOD flag and index, and
 * reports the outcome through the static sCategoriesLoaderListener. On success the listener gets
 * true. It gets false on a JSON parse error, a server failure or a network error. After a
 * successful response the list is sorted by each entry's order value.
 */
package com.melderia.android;

import android.content.Context;

import com.android.volley.VolleyError;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.ListItemCategory;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Categories {

    public static final int CATEGORY_HOTCLIP = 39;

    private static String TAG = Categories.class.getSimpleName();

    private ArrayList<ListItemCategory> mCategoryList = new ArrayList<ListItemCategory>();

    private static Categories sCategories = new Categories();

    public static MainActivity mainActivity = null;

    public static String SelectedMain = "";
    public static String SelectedSub = "";

    public interface CategoriesLoaderListener {
        public void onCategoriesLoaded(boolean success);
    }

    /**
     * Every response path calls this listener without a null check, so it must be set before
     * processCategories runs.
     */
    public static CategoriesLoaderListener sCategoriesLoaderListener;

    public static synchronized Categories getInstance() {
        return sCategories;
    }

    public ArrayList<ListItemCategory> getCategoryList() {
        return mCategoryList;
    }

    public boolean isCategoriesEmpty() {
        return mCategoryList.size() == 0;
    }

    public boolean processCategories(final Context context) {

        ODKLog.d(TAG, "processCategories");

        ODKLog.d(TAG, "getCategories");

        sendCategoriesRequestToServer(context);

        // Always true, because the call only starts the request; the real outcome arrives later
        // through sCategoriesLoaderListener.
        return true;
    }

    public static boolean compareCategory(int categoryId, String mainCategory_str) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text. For example,
        // compareCategory(39, "39") is true and compareCategory(39, "40") is false.
        int id = Integer.parseInt(mainCategory_str);

        if (categoryId == id) {
            return true;
        }

        return false;
    }

    private static boolean isExistPremiumVOD = false;

    public static boolean isExistPremiumVOD() {
        return isExistPremiumVOD;
    }

    /**
     * Remains -1 until a load finds the matching id. Each load resets isExistPremiumVOD but not
     * this index, so read it only while that flag is true.
     */
    private static int indexPremiumVOD = -1;

    public static int getIndexPremiumVOD() {
        return indexPremiumVOD;
    }

    private void sendCategoriesRequestToServer(final Context context) {
        JSONObject requestData = new JSONObject();

        NetworkManager.post(context, "list/category",
                "/list/category", requestData,

                new NetworkInterface() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        ODKLog.d(TAG, "success\n" + response.toString());

                        JSONArray data = (JSONArray) Utils.safeGet(response, "data");

                        ODKLog.d(TAG, data.toString());

                        try {

                            int len = data.length();

                            // The list is cleared only once a response arrives, so a failed or
                            // errored request leaves the previous list in place.
                            mCategoryList.clear();

                            isExistPremiumVOD = false;

                            for (int i = 0; i < len; i++) {
                                JSONObject category = (JSONObject) data.get(i);

                                ListItemCategory newCategory = new ListItemCategory();

                                // Each getString or getInt throws JSONException if its key is
                                // missing. Control then jumps to the catch, which reports false,
                                // and entries added before the failing one stay in the list.
                                newCategory.setCategoryIconURL(category.getString("iconNormal"));

                                newCategory.setGuid(category.getString("id"));

                                newCategory.setName(category.getString("name"));

                                newCategory.mCategoryIconSlide = category.getString("iconSmall");

                                newCategory.mCategoryIconTitle = category.getString("iconMicro");

                                newCategory.mNorminal = category.getInt("order");

                                // An alternative program replaces the category's display name
                                if (category.has("alternativeProgramId")) {

                                    // Both alternative keys must be present once
                                    // alternativeProgramId exists, otherwise getString throws and
                                    // the whole load is reported as failed.
                                    newCategory.AlternativeProgramId = category.getString("alternativeProgramId");
                                    newCategory.AlternativeProgramName = category.getString("alternativeProgramName");
                                    newCategory.setName(newCategory.AlternativeProgramName);

                                    ODKLog.d(TAG, "alternativeProgram: " + newCategory.AlternativeProgramId + ", " + newCategory.AlternativeProgramName);

                                }

                                mCategoryList.add(newCategory);

                                // The id is compared as a string. i is the entry's position in the
                                // response array, recorded before the list is sorted by order.
                                if (category.getString("id").compareTo("2175") == 0) {
                                    isExistPremiumVOD = true;
                                    indexPremiumVOD = i;
                                }
                                ODKLog.d(TAG,
                                        "Category " + category.getString("name") + "=" + category.getString("id"));

                                // name_en is read only here, yet a missing name_en still fails the
                                // whole load through the catch.
                                FirebaseAnalyticLog.getInstance().makeCategoryList(category.getString("id"),category.getString("name_en"));

                            }

                            // The listener runs before the sort below, so a listener that reads
                            // getCategoryList inside this callback sees server order.
                            Categories.sCategoriesLoaderListener.onCategoriesLoaded(true);

                        } catch (Exception e) {

                            e.printStackTrace();

                            ODKLog.d(TAG, "Category failed #1");

                            Categories.sCategoriesLoaderListener.onCategoriesLoaded(false);
                        }


                        // Sorts ascending by mNorminal. For example, orders 3, 1, 2 become 1, 2,
                        // 3. Equal orders compare as 0, and Collections.sort is stable, so tied
                        // entries keep their server order.
                        Collections.sort(mCategoryList, new Comparator<ListItemCategory>() {

                            @Override
                            public int compare(ListItemCategory i1, ListItemCategory i2){
                                int ret = 0;

                                if(i1.mNorminal < i2.mNorminal){

                                    ret = -1;
                                }
                                else if(i1.mNorminal > i2.mNorminal){

                                    ret = 1;
                                }

                                return ret;

                            }
                        });

                    }

                    @Override
                    public void onFailure(JSONObject response) {

                        ODKLog.d(TAG, "Category failed #2");

                        Categories.sCategoriesLoaderListener.onCategoriesLoaded(false);
                    }

                    @Override
                    public void onError(VolleyError error) {

                        ODKLog.d(TAG, "Category failed #3");

                        Categories.sCategoriesLoaderListener.onCategoriesLoaded(false);
                    }
                });

    }
}
