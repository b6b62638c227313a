/*
 * Purchase screen for a single product. load shows the title, asks Billing for the numeric price
 * and currency, and caps the panel width. The purchase button chains a guest check,
 * Order.createOrder and Billing.requestPurchase; once Billing delivers a receipt it runs
 * Order.payment, consumes the token and reports success through BillingViewListener. check runs
 * the same payment step for an already-owned item via Billing.checkPurchase, and onResume switches
 * between help text and login link by guest status. The view casts its Context to Activity for
 * dialogs, logout, width measurement and the back button.
 */
package com.melderia.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.WebViewActivity;
import com.melderia.android.common.AccountManager;
import com.melderia.android.common.ODKButton;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.MotionPictureRatingSystem;
import com.melderia.android.model.ProductInfo;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class BillingView extends RelativeLayout {
    private static final String TAG = "BillingView";

    /**
     * Reset in init and set true just before either the purchase or the login button starts a
     * logout.
     */
    public boolean isShowLogin;
    private Context context;
    private Button btnPurchase;

    private LinearLayout layoutLogin;
    private ODKButton buttonLogin;
    private ImageButton imgbtnBack;

    private ImageView ivPoster;
    private TextView tvTitle;

    /**
     * currencyCode and numericPrice stay null and 0 until Billing.queryPrice reports back; the
     * click handler sends whatever they hold at that moment.
     */
    private String currencyCode;
    private float numericPrice;
    private ProductInfo productInfo;
    private LinearLayout layoutHelp;
    RelativeLayout layoutBilling;
    private TextView textViewHelp2;
    private TextView textViewType;
    /**
     * Must be set through setListener before any payment completes, since both payment callbacks
     * call it directly.
     */
    private BillingViewListener billingViewListener;

    /**
     * Guests get a forced logout instead of a purchase; other users go through order creation and
     * then the store buy flow.
     */
    private View.OnClickListener btnPurchase_Clicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ODKLog.d(TAG, "btnPurchase_Clicked");

            if (Utils.isGuest(UserPreferences.getInstance().getEmail())) {
                isShowLogin = true;
                AccountManager.getInstance().Logout((Activity) getContext(), true);
            } else {
                Log.d(TAG, "Purchase_Clicked");

                String priceId = productInfo.PriceId;
                final float price = numericPrice;
                final String currencyCode = BillingView.this.currencyCode;

                Log.d(TAG, "Price ID: " + priceId + " / Price: " + price + " / Currency: " + currencyCode);

                // The order carries the queried numeric price as text, so 4.99f becomes "4.99".
                // The buy request starts only if the order succeeds, and its OrderId goes into the
                // developer payload.
                Order.getInstance().createOrder(context, productInfo.ProgramId, Float.toString(price), currencyCode, new Order.OnOrderListener() {
                    @Override
                    public void onComplete(Order.OrderResult result) {
                        if (!result.IsSuccess)
                            return;

                        ODKLog.v(TAG, "====================== Receipt =====================");

                        // Billing stores this listener and invokes it from postPurchaseProcess,
                        // not from requestPurchase itself.
                        Billing.getInstance().requestPurchase(priceId, Float.toString(numericPrice), currencyCode, result.OrderId, new Billing.PurchaseListener() {
                            @Override
                            public void onComplete(final Billing.PurchaseInfo purchase) {
                                ODKLog.v(TAG, "Receipt [" + purchase.Signature + "]");

                                Order.getInstance().payment(context, purchase, new Order.OnPaymentListener() {
                                    @Override
                                    public void onComplete(Order.PaymentResult result) {
                                        // Any server message is shown, even on failure; the dialog
                                        // is skipped while the activity is finishing, so it is not
                                        // shown on a closing window.
                                        if (result.Message != null && !result.Message.isEmpty()) {
                                            AlertDialogHelper helper = new AlertDialogHelper("", result.Message, getResources().getText(R.string.close), "");
                                            AlertDialog.Builder alert = Utils.alertBuild(context, helper);

                                            if (!((Activity) context).isFinishing()) {
                                                alert.show();
                                            }
                                        }

                                        if (!result.IsSuccess)
                                            return;

                                        // A PurchaseInfo built from a failed query carries an
                                        // empty token, and consuming is skipped for it.
                                        if (!purchase.PurchaseToken.isEmpty())
                                            Billing.getInstance().finish(purchase.PurchaseToken);

                                        billingViewListener.onPurchaseComplete(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    };

    public BillingView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BillingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void load(final ProductInfo productInfo) {
        Picasso.with(context).load(R.drawable.player_bg).into(ivPoster);

        this.productInfo = productInfo;
        tvTitle.setText(productInfo.Title);

        final String priceId = productInfo.PriceId;
        // The button text uses productInfo.Price, while the numeric price and currency kept for
        // ordering come from the store's reply; a failed lookup leaves the text and both fields
        // unchanged.
        Billing.getInstance().queryPrice(priceId, new Billing.BillingListener() {
            @Override
            public void onFail(final int errorCode) {

            }

            @Override
            public void onComplete(final Billing.PriceInfo priceInfo) {
                btnPurchase.setText(getResources().getString(R.string.ppv_purchase) + " $" + productInfo.Price);

                numericPrice = priceInfo.NumericPrice;
                currencyCode = priceInfo.CurrencyCode;
            }
        });

        // Runs once after the first layout pass. The listener removes itself, using the older
        // method name before Jelly Bean, and then limits the panel to 380dp on wider screens.
        layoutBilling.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    layoutBilling.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    layoutBilling.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // 380dp converted to pixels for this display: at density 2.0 that is 760 px, so a
                // 1080 px wide screen gets a 760 px panel while a 720 px one keeps its layout
                // width.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, getContext().getResources().getDisplayMetrics());

                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (metrics.widthPixels > px) {
                    ViewGroup.LayoutParams params = layoutBilling.getLayoutParams();
                    params.width = px;
                    layoutBilling.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Returns Billing.checkPurchase's value: true when no owned item was found, false when one was
     * handed to payment. On payment success the token is consumed and the listener is told of the
     * purchase.
     */
    public boolean check() {
        ODKLog.d("PPV", "CHECK Purchase");

        return Billing.getInstance().checkPurchase(new Billing.PurchaseListener() {
            @Override
            public void onComplete(final Billing.PurchaseInfo purchase) {
                Order.getInstance().payment(context, purchase, new Order.OnPaymentListener() {
                    @Override
                    public void onComplete(Order.PaymentResult result) {
                        if (result.Message != null && !result.Message.isEmpty()) {
                            AlertDialogHelper helper = new AlertDialogHelper("", result.Message, getResources().getText(R.string.close), "");
                            AlertDialog.Builder alert = Utils.alertBuild(context, helper);

                            if (!((Activity) context).isFinishing()) {
                                alert.show();
                            }
                        }

                        if (!result.IsSuccess)
                            return;

                        ODKLog.d("PPV", "checkPurchase COMPLETE");

                        Billing.getInstance().finish(purchase.PurchaseToken);
                        billingViewListener.onPurchaseComplete(true);
                    }
                });
            }
        });
    }

    /**
     * Only an adult rating changes the texts; a null or non-adult rating keeps the layout's
     * defaults.
     */
    public void setAgeRating(MotionPictureRatingSystem rating) {
        if (rating == null || !rating.isAdult())
            return;

        textViewHelp2.setText(getResources().getString(R.string.adult_help_2));
        textViewType.setText(getResources().getString(R.string.adult_title));
    }

    /**
     * Shows the login link instead of the help panel while the stored email belongs to a guest, so
     * calling this on resume keeps the panels in step with the login state.
     */
    public void onResume() {
        if (Utils.isGuest(UserPreferences.getInstance().getEmail())) {
            layoutHelp.setVisibility(View.GONE);
            layoutLogin.setVisibility(VISIBLE);
        } else {
            layoutHelp.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(GONE);
        }
    }

    public void setListener(BillingViewListener listener) {
        this.billingViewListener = listener;
    }

    /**
     * Inflates view_billing into this view, looks up its children, wires the buttons and sets the
     * help and agreement texts from resources.
     */
    private void init() {
        Utils.initLanguage(getContext());

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);
        // Inflating with attachToRoot false and then calling addView keeps the inflated layout's
        // own root as a child of this RelativeLayout.
        View v = li.inflate(R.layout.view_billing, this, false);
        addView(v);

        layoutBilling = (RelativeLayout) v.findViewById(R.id.layout_billing);
        ivPoster = (ImageView) v.findViewById(R.id.imageview_poster);
        tvTitle =  (TextView) v.findViewById(R.id.textview_title);

        btnPurchase = (Button) v.findViewById(R.id.button_purchase);
        btnPurchase.setOnClickListener(btnPurchase_Clicked);

        layoutHelp = (LinearLayout) v.findViewById(R.id.layout_help);

        layoutLogin = (LinearLayout) v.findViewById(R.id.layout_loginlink);
        buttonLogin = (ODKButton) v.findViewById(R.id.button_ppv_login);

        imgbtnBack = (ImageButton) v.findViewById(R.id.imagebutton_back);
        textViewHelp2 = (TextView) v.findViewById(R.id.textview_help_2);
        textViewType = (TextView) v.findViewById(R.id.textview_type);

        isShowLogin = false;

        TextView textViewHelp1 = (TextView) v.findViewById(R.id.textview_help_1);
        // Html.fromHtml renders the markup held in the string resource.
        textViewHelp1.setText(Html.fromHtml(getResources().getString(R.string.ppv_help_1)));

        TextView textViewAgreement = (TextView) v.findViewById(R.id.textview_agreement);
        textViewAgreement.setText(Html.fromHtml(getResources().getString(R.string.ppv_agreement)));
        textViewAgreement.setClickable(true);
        textViewAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the agreement page by slug and opens its HTML in WebViewActivity.
                // Network failures and a reply without page.content are ignored, so the tap then
                // does nothing.
                SafeJSONObject content = new SafeJSONObject();
                content.put("pageSlug", "premium-vod-agreement");

                NetworkManager.post(getContext(), "WebViewLoader", "/page", content, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String html = response.getJSONObject("page").getString("content");
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("html", html);
                            IntentUtils.getInstance().startActivity(getContext(), intent);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(JSONObject object) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
            }
        });

        buttonLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ODKLog.d("VP_Episode", "Logout");
                isShowLogin = true;
                AccountManager.getInstance().Logout((Activity)getContext(), true);
            }
        });

        // The back button closes the hosting Activity.
        imgbtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });

    }
}
