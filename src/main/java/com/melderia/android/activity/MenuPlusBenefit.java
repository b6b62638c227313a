/*
 * Static page describing the plus benefits. The subscribe button opens an external web page
 * through an ACTION_VIEW intent, and the close button finishes the screen. Two descriptions are
 * rendered from HTML string resources. The background image view is resized by
 * Utils.resizeViewAuto with a 0.5 height ratio and then filled by Picasso.
 */
package com.melderia.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

public class MenuPlusBenefit extends SwipeActivity {

    Button mButtonSubscribe;
    ImageButton mImageButtonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_plus_benefit);
        getSupportActionBar().hide();

        mButtonSubscribe =(Button) findViewById(R.id.button_subscribe);
        mButtonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the address to whichever app handles web links; this screen stays open
                // underneath.
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.video-portal.example/plus-benefits")));
            }
        });

        mImageButtonClose = (ImageButton) findViewById(R.id.imagebutton_close);
        mImageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView)findViewById(R.id.text_desc_1);
        // Html.fromHtml turns the markup inside the string resource into styled text.
        textView.setText(Html.fromHtml(getResources().getString(R.string.my_account_benefit_description_1)));

        textView = (TextView)findViewById(R.id.text_purchase);
        textView.setText(Html.fromHtml(getResources().getString(R.string.my_account_benefit_purchase)));

        float heightRatio = 0.5f;
        // The same view that is later looked up again as bg.
        View root = findViewById(R.id.benefit_bg_image);
        Utils.resizeViewAuto(root, heightRatio);

        ImageView bg = (ImageView)findViewById(R.id.benefit_bg_image);
        // A load exception is printed and the view stays empty, instead of the exception escaping
        // onCreate.
        try {
            Picasso.with(this).load(R.drawable.benefit_bg).into(bg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
