/*
 * Hosts MyAccountFragment as the activity's single support fragment, and on creation adds a
 * ChromecastTransparentFragment with no view through the framework FragmentManager, which is a
 * different manager from the support one.
 */
package com.melderia.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melderia.android.common.SingleFragmentActivity;
import com.melderia.android.fragment.main.ChromecastTransparentFragment;
import com.melderia.android.fragment.myaccount.MyAccountFragment;

public class MyAccountActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Returned to SingleFragmentActivity, which is expected to place it as the screen's
        // content.
        return new MyAccountFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added without a view under the tag "CAST", unless a recreated activity has it back
        // already.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentByTag("CAST") == null) {
            ChromecastTransparentFragment frg = new ChromecastTransparentFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(frg, "CAST");
            ft.commit();
        }
    }
}
