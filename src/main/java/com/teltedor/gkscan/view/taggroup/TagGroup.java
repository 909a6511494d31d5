/*
 * Lays out pill-shaped tag views in wrapping rows, the last child being an editable input tag, and
 * turns typing, taps and backspace into added, checked and deleted tags. Normal tags are inserted
 * just before the input through getInputIndex, so programmatic additions never land after it.
 * onMeasure and onLayout apply the same wrapping rule, so the rows measured are the rows laid out.
 * Taps and backspace keep at most one tag checked, and the listener hears only these user actions,
 * never addTag, deleteTag or setTags.
 */
package com.teltedor.gkscan.view.taggroup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.teltedor.gkscan.R;

/**
 * 标签组：标签按行排列，最后一个子 View 是可输入的新标签。
 * Submitting the input tag (enter/done) turns it into a normal tag, reports
 * {@link OnTagChangeListener#onAppend} and appends a new input tag. Tapping a tag checks it, tapping
 * it again deletes it; backspace in the empty input checks the last tag and then deletes it; a
 * deletion reports {@link OnTagChangeListener#onDelete}. {@link #addTag} and {@link #deleteTag}
 * change the tags without reporting.
 */
public class TagGroup extends ViewGroup {

    private static final int COLOR_BORDER = 0xFF1E88E5;
    private static final int COLOR_CHECKED_BG = 0xFF1E88E5;
    private static final int COLOR_TEXT = 0xFF1E88E5;
    private static final int COLOR_INPUT_BORDER = 0xFFAAAAAA;

    /**
     * Spacing between tags and padding inside each tag, converted from dp to pixels once in the
     * constructor; at density 2 they are 16, 12, 24 and 8 px.
     */
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private final int mHorizontalPadding;
    private final int mVerticalPadding;
    private final float mDensity;
    private OnTagChangeListener mOnTagChangeListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mHorizontalSpacing = (int) (8 * mDensity);
        mVerticalSpacing = (int) (6 * mDensity);
        mHorizontalPadding = (int) (12 * mDensity);
        mVerticalPadding = (int) (4 * mDensity);
        // Every group starts with one empty input tag, so getInputIndex finds it as the last child
        // and the user can submit tags before any setTags call.
        appendInputTag(null);
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        mOnTagChangeListener = listener;
    }

    /**
     * Replaces every tag; the input tag stays last and empty.
     */
    public void setTags(String... tags) {
        // Clearing every child, the old input included, makes getInputIndex return the child count
        // during the loop, so tags are appended in array order before the fresh input goes last.
        removeAllViews();
        for (String tag : tags) {
            appendTag(tag);
        }
        appendInputTag(null);
    }

    /**
     * Adds a normal tag before the input tag.
     */
    public void addTag(CharSequence tag) {
        appendTag(tag);
    }

    /**
     * Removes the normal tags with this text.
     */
    public void deleteTag(String tag) {
        // Walks backwards so that removing a child does not shift the indices still to be visited;
        // every matching normal tag goes, the input tag is skipped, and no listener is told.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            TagView tagView = (TagView) getChildAt(i);
            if (!tagView.isInput && tagView.getText().toString().equals(tag)) {
                removeView(tagView);
            }
        }
    }

    private void appendTag(CharSequence tag) {
        TagView tagView = new TagView(getContext(), false, tag);
        // Inserting at the input's index puts the tag just before the input, which moves one place
        // right and stays last; with no input present the tag goes to the end.
        addView(tagView, Math.max(0, getInputIndex()));
    }

    private void appendInputTag(String text) {
        TagView input = new TagView(getContext(), true, text);
        addView(input);
    }

    /**
     * Index of the input tag (the last child), or the child count when there is none.
     */
    private int getInputIndex() {
        int last = getChildCount() - 1;
        if (last >= 0 && ((TagView) getChildAt(last)).isInput) {
            return last;
        }
        return getChildCount();
    }

    private TagView getCheckedTag() {
        // Returns the first checked child; since taps and backspace leave at most one checked,
        // this is the tag the next backspace deletes.
        for (int i = 0; i < getChildCount(); i++) {
            TagView tagView = (TagView) getChildAt(i);
            if (tagView.isChecked) {
                return tagView;
            }
        }
        return null;
    }

    /**
     * Called before a tap checks a tag, so the tapped tag is the only checked one afterwards.
     */
    private void uncheckAll(TagView except) {
        for (int i = 0; i < getChildCount(); i++) {
            TagView tagView = (TagView) getChildAt(i);
            if (tagView != except && tagView.isChecked) {
                tagView.setChecked(false);
            }
        }
    }

    /**
     * The view is removed first and its text read afterwards, so the listener already sees the
     * group without the tag.
     */
    private void deleteByUser(TagView tagView) {
        removeView(tagView);
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.onDelete(this, tagView.getText().toString());
        }
    }

    /**
     * The input tag was submitted: it becomes a normal tag and a new input tag follows.
     */
    private void submitInput(TagView input) {
        // The trimmed text becomes the tag; input that is empty or only spaces is ignored and left
        // in the input unchanged.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Writing the trimmed text back means the finished tag shows no leading or trailing
        // spaces.
        input.setText(text);
        input.endInput();
        // The new input is added at the end, after the submitted view, which is now a normal tag.
        appendInputTag(null);
        // The listener runs once the new input exists; it may remove newTag or add tags, which
        // addTag inserts before the input, so the input is still the last child when it is
        // focused.
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.onAppend(this, input, text);
        }
        ((TagView) getChildAt(getChildCount() - 1)).requestFocus();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Children are measured against the group's own specs and then packed into rows; with an
        // UNSPECIFIED width the row limit is Integer.MAX_VALUE, so everything stays on one row.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // A child starts a new row only when the row already holds something, so a child wider
            // than maxWidth still gets a row of its own. Example: maxWidth 300, spacing 8, widths
            // 100, 100, 100 give rows of 208 and 100, since 208 + 8 + 100 = 316 exceeds 300.
            if (rowWidth > 0 && rowWidth + mHorizontalSpacing + cw > maxWidth) {
                height += rowHeight + mVerticalSpacing;
                width = Math.max(width, rowWidth);
                rowWidth = cw;
                rowHeight = ch;
            } else {
                rowWidth += (rowWidth > 0 ? mHorizontalSpacing : 0) + cw;
                rowHeight = Math.max(rowHeight, ch);
            }
        }
        // The last row is added here because the loop only closes a row when the next child
        // overflows; a group with no visible children measures as its padding alone.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, rowWidth) + getPaddingLeft() + getPaddingRight();
        // An EXACTLY width is kept as given; otherwise the widest row plus horizontal padding is
        // reported, while the height is resolved against its own spec.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // right is the content edge in this group's own coordinates, which is what child.layout
        // expects.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this test matches the
            // one in onMeasure: x + cw > right holds exactly when rowWidth + spacing + cw exceeds
            // the content width.
            if (x > getPaddingLeft() && x + cw > right) {
                x = getPaddingLeft();
                y += rowHeight + mVerticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            // Spacing is added after every child, including the last of a row, and only counts if
            // another child follows on the same row.
            x += cw + mHorizontalSpacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }

    public interface OnTagChangeListener {
        /**
         * The user submitted a new tag; newTag is already in the group and may be removed again.
         */
        void onAppend(TagGroup tagGroup, TagView newTag, String text);

        void onDelete(TagGroup tagGroup, String text);
    }

    /**
     * 单个标签；isInput 时可编辑（输入标签）。
     */
    public class TagView extends AppCompatEditText {
        /**
         * isInput is true only while this view is the editable input; endInput clears it and
         * nothing sets it back.
         */
        private boolean isInput;
        private boolean isChecked;

        TagView(Context context, boolean input, CharSequence text) {
            super(context);
            isInput = input;
            // Padding uses the outer group's pixel values, reachable because TagView is an inner
            // class.
            setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            setSingleLine(true);
            setText(text);
            if (input) {
                setHint(R.string.taggroup_input_hint);
                // The input is at least 60 dp wide, e.g. 120 px at density 2, so it keeps a usable
                // width while empty.
                setMinWidth((int) (60 * mDensity));
                setImeOptions(EditorInfo.IME_ACTION_DONE);
                setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // IME_ACTION_DONE comes from the soft keyboard's action key; IME_NULL is
                        // reported for an Enter key press.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                            submitInput(TagView.this);
                            return true;
                        }
                        return false;
                    }
                });
                setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only key-down events act, so one press submits or deletes once; the
                        // isInput test is needed because this listener stays on the view after
                        // endInput, which clears only the text key listener.
                        if (event.getAction() != KeyEvent.ACTION_DOWN || !isInput) {
                            return false;
                        }
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            submitInput(TagView.this);
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(getText())) {
                            // Backspace in the empty input: check the last tag, then delete it.
                            TagView checked = getCheckedTag();
                            // A tag checked earlier, by a tap or a previous backspace, is deleted;
                            // otherwise the tag just before the input is checked, and with the
                            // input as the only child the count is 1 and nothing happens.
                            if (checked != null) {
                                deleteByUser(checked);
                            } else if (getChildCount() > 1) {
                                ((TagView) getChildAt(getChildCount() - 2)).setChecked(true);
                            }
                            // The backspace is consumed even when nothing changes.
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                // Normal tags go straight to the fixed, tap-to-check state.
                endInput();
            }
            updateLook();
        }

        /**
         * Turns the input tag into a fixed tag that is checked by a tap and deleted by a second.
         */
        void endInput() {
            isInput = false;
            // Taking away focus, cursor and key listener stops the text from being edited.
            setFocusable(false);
            setFocusableInTouchMode(false);
            setCursorVisible(false);
            setKeyListener(null);
            setHint(null);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap unchecks every other tag and checks this one; a tap on an
                    // already checked tag deletes it and tells the listener.
                    if (isChecked) {
                        deleteByUser(TagView.this);
                    } else {
                        uncheckAll(TagView.this);
                        setChecked(true);
                    }
                }
            });
            updateLook();
        }

        /**
         * Changes only this tag; callers that need a single checked tag uncheck the others first.
         */
        void setChecked(boolean checked) {
            isChecked = checked;
            updateLook();
        }

        private void updateLook() {
            // A new drawable on each call reflects the current isInput and isChecked: checked tags
            // are filled with white text, the input has a grey border and dark grey text, and
            // other tags have a white fill with accent text.
            GradientDrawable bg = new GradientDrawable();
            // A 100 dp corner radius exceeds half the height of a single-line tag, so both ends
            // come out fully rounded.
            bg.setCornerRadius(100 * mDensity);
            // The stroke is one dp rounded down to whole pixels but never under one pixel, e.g. 1
            // px at density 1.5 and 3 px at density 3.
            bg.setStroke((int) Math.max(1, mDensity), isInput ? COLOR_INPUT_BORDER : COLOR_BORDER);
            bg.setColor(isChecked ? COLOR_CHECKED_BG : Color.WHITE);
            setBackground(bg);
            setTextColor(isChecked ? Color.WHITE : (isInput ? Color.DKGRAY : COLOR_TEXT));
        }
    }
}
