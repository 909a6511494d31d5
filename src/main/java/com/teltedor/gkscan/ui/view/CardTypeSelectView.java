/*
 * Inflates the card-type layout into this FrameLayout, wires its six options to one click handler
 * that maps each option's view id to a type code, and passes that code to CardTypeListener. show
 * and hide fade the overlay in and out and keep isShow in step with what was last asked for,
 * telling the listener of the new state as the fade starts. hide only sets the view GONE when its
 * fade ends, and only if show was not called in the meantime.
 */
package com.teltedor.gkscan.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.utils.ViewAnimationUtils;

/**
 * Camera overlay to pick the card type to shoot. Type codes: 0 household register, 1 ID card,
 * 2 business card, 3 driving licence, 4 business licence, 6 passport.
 */
public class CardTypeSelectView extends FrameLayout implements View.OnClickListener {

    private CardTypeListener mCardTypeListener;
    private boolean isShow;

    public CardTypeSelectView(Context context) {
        this(context, null);
    }

    public CardTypeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardTypeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false and then added, so the layout's root becomes this
        // frame's only child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_cardtypeselect, this, false);
        addView(view);
        view.findViewById(R.id.tv_cardtypeselect_housecard).setOnClickListener(this);
        view.findViewById(R.id.tv_cardtypeselect_idcard).setOnClickListener(this);
        view.findViewById(R.id.tv_cardtypeselect_namecard).setOnClickListener(this);
        view.findViewById(R.id.tv_cardtypeselect_driverlicense).setOnClickListener(this);
        view.findViewById(R.id.tv_cardtypeselect_businesslicence).setOnClickListener(this);
        view.findViewById(R.id.tv_cardtypeselect_passport).setOnClickListener(this);
        // The super constructor has already applied any visibility from the layout attributes, so
        // isShow starts out matching it.
        isShow = getVisibility() == VISIBLE;
    }

    public void setCardTypeListener(CardTypeListener cardTypeListener) {
        mCardTypeListener = cardTypeListener;
    }

    public boolean isShow() {
        return isShow;
    }

    public void show() {
        // Set before the fade starts, so a hide still fading out sees true at its end and leaves
        // the view visible.
        isShow = true;
        setVisibility(VISIBLE);
        ViewAnimationUtils.alpha(this, 200, 0, 1);
        // The listener hears of the change as the fade starts, not when it ends.
        if (mCardTypeListener != null) {
            mCardTypeListener.visiableState(true);
        }
    }

    /**
     * Reports hidden at once; the view becomes GONE when its fade ends.
     */
    public void hide() {
        isShow = false;
        ViewAnimationUtils.alpha(this, 200, 1, 0, new ViewAnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Checked again at the end: if show ran during this fade, the view must stay
                // visible.
                if (!isShow) {
                    setVisibility(GONE);
                }
            }
        });
        if (mCardTypeListener != null) {
            mCardTypeListener.visiableState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap on any option does nothing.
        if (mCardTypeListener == null) {
            return;
        }
        // Example: tapping the ID card option matches tv_cardtypeselect_idcard and calls type(1).
        int id = v.getId();
        if (id == R.id.tv_cardtypeselect_housecard) {
            mCardTypeListener.type(0);
        } else if (id == R.id.tv_cardtypeselect_idcard) {
            mCardTypeListener.type(1);
        } else if (id == R.id.tv_cardtypeselect_namecard) {
            mCardTypeListener.type(2);
        } else if (id == R.id.tv_cardtypeselect_driverlicense) {
            mCardTypeListener.type(3);
        } else if (id == R.id.tv_cardtypeselect_businesslicence) {
            mCardTypeListener.type(4);
        } else if (id == R.id.tv_cardtypeselect_passport) {
            mCardTypeListener.type(6);
        }
    }

    public interface CardTypeListener {
        /**
         * Called by show with true and by hide with false, each time as the fade begins.
         */
        void visiableState(boolean isVisiable);

        void type(int imgType);
    }
}
