/*
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served at any
 * version): the Cast button of the action bars. A plain ImageButton (with a framework icon when
 * the layout gives none). A tap opens a plain dialog: with no route of its selector selected, it
 * lists the routes the stand-in MediaRouter has found for the selector and selecting one selects
 * that route; with one selected, it names it and offers to stop casting, which unselects it.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Unlike the support library, whose MediaRouteButton extends View and opens a fragment chooser
 * dialog, this stub is an ImageButton showing a plain AlertDialog.
 */
public class MediaRouteButton extends ImageButton {
    private MediaRouteSelector selector = new MediaRouteSelector.Builder().build();

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        if (getDrawable() == null)
            setImageResource(android.R.drawable.ic_menu_slideshow);
        if (getContentDescription() == null)
            setContentDescription("Cast");
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null)
            throw new IllegalArgumentException("selector must not be null");
        this.selector = selector;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        showDialog();
        return true;
    }

    private void showDialog() {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        if (selected.matchesSelector(selector)) {
            builder.setTitle(selected.getName())
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            final ArrayList<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                if (route.matchesSelector(selector))
                    routes.add(route);
            }
            builder.setTitle("Cast to");
            if (routes.isEmpty()) {
                builder.setMessage("No devices found");
            } else {
                String[] names = new String[routes.size()];
                for (int i = 0; i < names.length; i++)
                    names[i] = routes.get(i).getName();
                builder.setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                    }
                });
            }
        }
        builder.show();
    }
}
