/*
 * Handles list touches in two phases. onInterceptTouchEvent sees each gesture first: it records
 * the row under the finger on down and claims the gesture once it turns into a horizontal drag.
 * After that, onTouchEvent moves and settles that row's foreground. mOpenFg is the one piece of
 * state kept across gestures, so at most one row is open at a time. A down on another row, an
 * outside touch reported through getTouchCoordinates, or an option tap closes it. The three
 * setters return this for chaining and should run before touches arrive, since every gesture reads
 * the ids they store.
 */
package com.teltedor.gkscan.view.recyclerviewenhanced;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表行左滑露出背景操作按钮。每行有前景 (fgId) 与其后的背景 (bgId)；横向左滑把前景拖开，松手时拖过背景一半则停在打开处，
 * 否则收回。点在已打开行的操作按钮 (setSwipeOptionViews) 上回调 {@link OnSwipeOptionsClickListener} 并收回该行。
 * A touch that starts on an independent view (setIndependentViews) never starts a swipe, so that
 * view keeps its own clicks.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener, OnActivityTouchListener {

    /**
     * Duration in milliseconds for both the settle animation and the close animation.
     */
    private static final long ANIMATION_DURATION = 150;

    private final RecyclerView mRecyclerView;
    /**
     * Distance in pixels, scaled for the screen, that a finger must travel before a move can count
     * as a swipe.
     */
    private final int mTouchSlop;
    private int[] mIndependentViews = new int[0];
    private int[] mOptionViews = new int[0];
    private int mFgId;
    private int mBgId;
    private OnSwipeOptionsClickListener mOptionsClickListener;

    /**
     * Per-gesture state, all reset on ACTION_DOWN: the row under the finger, its foreground view,
     * and its adapter position (NO_POSITION when no row is hit).
     */
    private View mTouchedRow;
    private View mTouchedFg;
    private int mTouchedPosition = RecyclerView.NO_POSITION;
    private float mDownX;
    private float mDownY;
    /**
     * Foreground translation at down, so dragging an already open row continues from its open
     * offset rather than jumping back to 0.
     */
    private float mDownTranslation;
    private boolean mSwiping;
    /**
     * True when the down landed on an exposed independent view; the rest of that gesture is then
     * never treated as a swipe.
     */
    private boolean mIndependentTouch;
    /**
     * Foreground of the row that is open, or null.
     */
    private View mOpenFg;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public RecyclerTouchListener setIndependentViews(int... viewIds) {
        mIndependentViews = viewIds;
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(int... viewIds) {
        mOptionViews = viewIds;
        return this;
    }

    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
        mFgId = foregroundId;
        mBgId = backgroundId;
        mOptionsClickListener = listener;
        return this;
    }

    /**
     * A touch of the activity outside the open row closes it.
     */
    @Override
    public void getTouchCoordinates(MotionEvent ev) {
        // Only a fresh down can close the row; moves and ups are ignored here.
        if (mOpenFg == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        Rect rect = new Rect();
        // The foreground's parent is taken as the row, and raw screen coordinates are compared
        // with its on-screen rectangle, so a touch anywhere on the open row keeps it open.
        View row = (View) mOpenFg.getParent();
        if (row == null || !row.getGlobalVisibleRect(rect) || !rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            closeOpenRow();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mSwiping = false;
                mDownX = e.getX();
                mDownY = e.getY();
                mTouchedRow = rv.findChildViewUnder(e.getX(), e.getY());
                mTouchedFg = mTouchedRow == null ? null : mTouchedRow.findViewById(mFgId);
                mTouchedPosition = mTouchedRow == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(mTouchedRow);
                mIndependentTouch = mTouchedRow != null && hitAny(mTouchedRow, mIndependentViews, e);
                // Touching a different row, or empty space where mTouchedFg is null, closes the
                // open row; touching the open row itself leaves it for the option check on up.
                if (mOpenFg != null && mOpenFg != mTouchedFg) {
                    closeOpenRow();
                }
                mDownTranslation = mTouchedFg == null ? 0 : mTouchedFg.getTranslationX();
                // Down is never intercepted, so children still get their own press and click
                // handling.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchedFg == null || mIndependentTouch) {
                    return false;
                }
                float dx = e.getX() - mDownX;
                float dy = e.getY() - mDownY;
                // Example: with a slop of 24 px, dx 30 and dy 10 starts a swipe, while dx 30 and
                // dy 40 does not, which leaves vertical scrolling to the list. Once set, mSwiping
                // stays on for the whole gesture even if later moves turn vertical.
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    // Keeps ancestors of the list from taking over the gesture now that it is a
                    // swipe.
                    rv.requestDisallowInterceptTouchEvent(true);
                }
                // Returning true routes the rest of the gesture to onTouchEvent.
                return mSwiping;
            }
            case MotionEvent.ACTION_UP: {
                // A tap on an option of the open row.
                if (!mSwiping && mTouchedFg != null && mTouchedFg == mOpenFg && mOptionsClickListener != null) {
                    for (int id : mOptionViews) {
                        View option = mTouchedRow.findViewById(id);
                        if (option != null && hit(option, e)) {
                            mOptionsClickListener.onSwipeOptionClicked(id, mTouchedPosition);
                            closeOpenRow();
                            // Only the first option found under the finger is reported.
                            break;
                        }
                    }
                }
                // Up is not intercepted, so the row's own views still receive it.
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!mSwiping || mTouchedFg == null) {
            return;
        }
        // Recomputed on every event from the touched row's background and option views.
        int bgWidth = getBackgroundWidth();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Example: with bgWidth 200, an open row (down translation -200) dragged 50 px to
                // the right sits at -150. Dragging left past -200 or right past 0 stays clamped at
                // those ends.
                float translation = mDownTranslation + e.getX() - mDownX;
                mTouchedFg.setTranslationX(Math.max(-bgWidth, Math.min(0, translation)));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mSwiping = false;
                // Cancel always closes the row. Example: with bgWidth 200, releasing at -101 opens
                // it (101 > 100), while releasing at -100 closes it.
                boolean open = e.getActionMasked() == MotionEvent.ACTION_UP && -mTouchedFg.getTranslationX() > bgWidth / 2f;
                mTouchedFg.animate().translationX(open ? -bgWidth : 0).setDuration(ANIMATION_DURATION).start();
                // Stored so that the next down elsewhere, or an outside touch, closes this row.
                mOpenFg = open ? mTouchedFg : null;
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Returns 0 when the row has no background view, which clamps every drag to 0 so the row never
     * moves.
     */
    private int getBackgroundWidth() {
        View bg = mTouchedRow == null ? null : mTouchedRow.findViewById(mBgId);
        if (bg == null) {
            return 0;
        }
        // The options sit at the background's right end; the row opens as far as they reach.
        int width = 0;
        // Example: a 300 px background with options at left 180 and left 240 gives max(120, 60) =
        // 120, so the row opens by 120 px. When no option is found, it opens by the full
        // background width.
        for (int id : mOptionViews) {
            View option = bg.findViewById(id);
            if (option != null) {
                width = Math.max(width, bg.getWidth() - option.getLeft());
            }
        }
        return width > 0 ? width : bg.getWidth();
    }

    /**
     * Animates the open foreground back to 0 and forgets it. Does nothing when no row is open.
     */
    private void closeOpenRow() {
        if (mOpenFg != null) {
            mOpenFg.animate().translationX(0).setDuration(ANIMATION_DURATION).start();
            mOpenFg = null;
        }
    }

    private boolean hitAny(View row, int[] ids, MotionEvent e) {
        for (int id : ids) {
            View view = row.findViewById(id);
            // A view behind the closed foreground is covered and takes no touch.
            if (view != null && !isCoveredByClosedFg(view) && hit(view, e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a resting foreground (translation exactly 0) counts as covering. While the row is open
     * or mid-drag, views in the background count as exposed.
     */
    private boolean isCoveredByClosedFg(View view) {
        if (mTouchedFg == null || mTouchedFg.getTranslationX() != 0) {
            return false;
        }
        View bg = mTouchedRow.findViewById(mBgId);
        // Walks up the view's parents until it reaches the row's background or runs out of View
        // parents.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == bg) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the event (in the list's coordinates) falls on the view as it shows on screen.
     */
    private boolean hit(View view, MotionEvent e) {
        Rect rect = new Rect();
        // The view and its ancestors must be shown, and some part of it must be visible.
        if (!view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        int[] location = new int[2];
        // Event coordinates are relative to the list, so the list's screen location is added
        // before comparing with the view's global visible rectangle.
        mRecyclerView.getLocationOnScreen(location);
        return rect.contains((int) e.getX() + location[0], (int) e.getY() + location[1]);
    }

    /**
     * Receives the option's view id and the row's adapter position as recorded at down.
     */
    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }
}
