/*
 * Turns a tap on a link in a TextView into a page request. On touch release it finds the URLSpan
 * under the finger and posts its URL as a page slug to "/page". It then opens WebViewActivity with
 * the HTML content from the reply. getInstance must run first, because it stores the context used
 * for both the request and the activity launch. Touches that miss a link keep the default link
 * handling.
 */
package com.melderia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melderia.android.activity.WebViewActivity;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TermsLinkMovementMethod extends LinkMovementMethod {
    private static WeakReference<Context> movementContext;
    private static String TAG ="TermsLinkMovementMethod";
    /**
     * One shared instance is returned to every caller, so the context stored by getInstance is
     * whichever was passed last; it is held weakly, so a finished activity is not kept.
     */
    private static TermsLinkMovementMethod linkMovementMethod = new TermsLinkMovementMethod();

    @Override
    public boolean onTouchEvent( TextView widget,
            Spannable buffer, MotionEvent event )
            {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch from view coordinates to layout coordinates by removing padding and
            // adding scroll. For example, x=50 with 10 px left padding and 30 px horizontal scroll
            // becomes layout x=70.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range at the character offset returns the spans covering that
            // character; only the first of them is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();
                ODKLog.d(TAG, "URL = " + url);
                SafeJSONObject param = new SafeJSONObject();

                param.put("pageSlug", url);

                // The request completes asynchronously, and movementContext is read again inside
                // the callback. It therefore refers to whatever context getInstance stored most
                // recently.
                NetworkManager.post(movementContext.get(), "WebViewLoader", "/page", param, new NetworkInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            Intent intent = new Intent(movementContext.get(), WebViewActivity.class);
                            intent.putExtra("html", response.getJSONObject("page").getString("content"));
                            movementContext.get().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        //  EMPTY
                    }

                    @Override
                    public void onFailure(JSONObject failResponse) {
                        //  EMPTY
                    }
                });

                // Returning here skips the superclass, so the span's own URL is not also opened by
                // the default handling.
                return true;
            }
        }

        // Other actions, and releases that are not over a link, keep LinkMovementMethod's normal
        // behaviour.
        return super.onTouchEvent(widget, buffer, event);
            }


    /**
     * Must be called before any link is tapped, since onTouchEvent dereferences the context stored
     * here.
     */
    public static MovementMethod getInstance(Context context) {
        movementContext = new WeakReference<Context>(context);
        return linkMovementMethod;
    }
}
