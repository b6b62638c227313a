/*
 * Process-wide singleton, created eagerly at class load, holding the last stored Recommend. It
 * starts as an empty Recommend, and each setRecommend replaces it.
 */
package com.melderia.android.model.cache;

import com.melderia.android.model.response.Recommend;

public class CacheManager {
    private static CacheManager mInstance = new CacheManager();
    private Recommend mRecommend;

    public static CacheManager getInstance() {
        return mInstance;
    }

    private CacheManager() {
        mRecommend = new Recommend();
    }

    public void setRecommend(Recommend recommend) {
        mRecommend = recommend;
    }

    public Recommend getRecommend() {
        return mRecommend;
    }
}
