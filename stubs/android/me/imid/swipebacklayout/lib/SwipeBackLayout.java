package me.imid.swipebacklayout.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout): a frame around an activity's content.
 * A drag that starts in the left edge strip (sensitivity times the width) moves the content right,
 * with the scrim fading over the uncovered strip. Released past SCROLL_THRESHOLD of the width, or
 * flung right, the content slides out and the activity finishes; otherwise it slides back.
 * Listeners hear edge touches, state changes (with the scroll percent, 1 when slid out) and the
 * first crossing of the threshold in a drag.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    /**
     * Only the left edge is tracked in this stub. The library's layout can also be set to take
     * swipes from the right or bottom edge, and this stub has no constants or setters for those.
     */
    public static final int EDGE_LEFT = 1;

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final float DEFAULT_SENSITIVITY = 0.1f;
    private static final int DEFAULT_SCRIM_COLOR = 0x99000000;
    private static final long SETTLE_MS = 250;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final Paint scrimPaint = new Paint();
    private final int touchSlop;
    private final int minFlingVelocity;

    private Activity activity;
    private View content;
    private boolean swipeEnabled = true;
    private float sensitivity = DEFAULT_SENSITIVITY;
    private int scrimColor = DEFAULT_SCRIM_COLOR;

    private int state = STATE_IDLE;
    private float downX;
    private float downY;
    private boolean inEdge;
    private boolean overThreshold;
    private float scrollPercent;
    private VelocityTracker velocityTracker;
    private ValueAnimator settle;

    public SwipeBackLayout(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Moves the activity's content view (the decor view's first child) into this layout. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View root = decor.getChildAt(0);
        if (root == null || root == this) {
            return;
        }
        this.activity = activity;
        content = root;
        decor.removeView(root);
        addView(root);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    /** Sets the edge strip a swipe may start in, as a fraction of the width (0 to 1). */
    public void setSensitivity(Context context, float sensitivity) {
        this.sensitivity = Math.max(0f, Math.min(1f, sensitivity));
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                return state == STATE_DRAGGING || tryStartDrag(event);
            default:
                return state == STATE_DRAGGING;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipe()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already started the gesture; no child took the touch
                return inEdge;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (state == STATE_DRAGGING || tryStartDrag(event)) {
                    dragTo(event.getX() - downX);
                }
                return inEdge;
            case MotionEvent.ACTION_UP:
                trackVelocity(event);
                if (state == STATE_DRAGGING) {
                    velocityTracker.computeCurrentVelocity(1000);
                    boolean fling = velocityTracker.getXVelocity() > minFlingVelocity;
                    settleTo(scrollPercent > SCROLL_THRESHOLD || fling ? getWidth() : 0);
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_DRAGGING) {
                    settleTo(0);
                }
                endGesture();
                return true;
            default:
                return inEdge;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == content && scrollPercent > 0) {
            int alpha = (int) ((scrimColor >>> 24) * (1 - scrollPercent));
            scrimPaint.setColor((alpha << 24) | (scrimColor & 0x00ffffff));
            // Only the scrim is drawn here. The library also draws a shadow drawable along the
            // content's moving edge, and this stub has no setter for that shadow.
            canvas.drawRect(0, 0, child.getLeft() + child.getTranslationX(), getHeight(), scrimPaint);
        }
        return more;
    }

    private boolean canSwipe() {
        return swipeEnabled && activity != null && content != null && (settle == null || !settle.isRunning());
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        inEdge = downX <= sensitivity * getWidth();
        overThreshold = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        if (inEdge) {
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                listener.onEdgeTouch(EDGE_LEFT);
            }
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
    }

    private boolean tryStartDrag(MotionEvent event) {
        float dx = event.getX() - downX;
        if (!inEdge || dx <= touchSlop || dx <= Math.abs(event.getY() - downY)) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        setState(STATE_DRAGGING);
        return true;
    }

    private void endGesture() {
        inEdge = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void dragTo(float offset) {
        setOffset(Math.max(0, Math.min(offset, getWidth())));
        if (scrollPercent > SCROLL_THRESHOLD && !overThreshold) {
            overThreshold = true;
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                listener.onScrollOverThreshold();
            }
        } else if (scrollPercent <= SCROLL_THRESHOLD) {
            overThreshold = false;
        }
    }

    private void setOffset(float offset) {
        content.setTranslationX(offset);
        scrollPercent = getWidth() == 0 ? 0 : offset / getWidth();
        invalidate();
    }

    private void settleTo(final float target) {
        setState(STATE_SETTLING);
        settle = ValueAnimator.ofFloat(content.getTranslationX(), target);
        settle.setDuration(SETTLE_MS);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOffset(target);
                setState(STATE_IDLE);
                if (target > 0 && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        settle.start();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            listener.onScrollStateChange(state, scrollPercent);
        }
    }
}
