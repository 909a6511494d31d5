/*
 * Tag editor: every stored tag from TagsManager appears as a selectable TagShowView in a
 * FlexboxLayout, while a TagGroup holds the selected tags plus a text entry for a new one.
 * mAllTagShowList mirrors the shown views and mAllTagSelectList the selected strings. Each click,
 * append or delete keeps the view selection, the TagGroup and both lists in step. Long-pressing
 * any tag puts all tags into delete mode, and tapping the background leaves it. Cancel, Back and
 * Save all write the shown tags back through saveTags, but only Save returns the selection to the
 * caller, under TAG_SELECTED with Result_Code_Tag.
 */
package com.teltedor.gkscan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.helper.daoHelper.DaoDataOperateHelper;
import com.teltedor.gkscan.ui.base.BaseActivity;
import com.teltedor.gkscan.ui.view.TagShowView;
import com.teltedor.gkscan.utils.SoftKeyboardUtils;
import com.teltedor.gkscan.utils.ToastUtils;
import com.teltedor.gkscan.utils.Utils;
import com.teltedor.gkscan.utils.ViewNullUtils;
import com.teltedor.gkscan.view.taggroup.TagGroup;
import com.teltedor.gkscan.view.taggroup.db.TagsManager;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class TagActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Result code set by Save; cancel and back leave the result unset.
	 */
	public static final int Result_Code_Tag = 1000;
	public static final String TAG = "TagActivity";
	/**
	 * Extra key used in both directions: a String array on launch and an ArrayList of the selected
	 * strings in the result.
	 */
	public static final String TAG_SELECTED = "selectTag";

	private Rect mRect = null;

	private FrameLayout mTagLayoutBg;
	private FlexboxLayout mTagLayout;
	private TagGroup mAddTagGroup;
	private String mInputTag;

	private InputMethodManager mInputMethodManager;

	private ShowTagLongClickListener mShowTagLongClickListener = new ShowTagLongClickListener();// 长按事件

	/**
	 * Every tag view in the flex layout, in the order it was added; saveTags writes the tags in
	 * this order.
	 */
	private ArrayList<TagShowView> mAllTagShowList;
	/**
	 * Selected tag strings; the Save result is built from this list.
	 */
	private ArrayList<String> mAllTagSelectList;
	private TagsManager mTagsManager;

	/**
	 * In delete mode a click removes the tag. Otherwise it toggles selection, adding the tag to,
	 * or removing it from, both the TagGroup and mAllTagSelectList.
	 */
	private TagShowView.TagViewClickListsner mTagViewClickListsner = new TagShowView.TagViewClickListsner() {
		@Override
		public void click(TagShowView tagShowView, boolean del, String content) {
			if (del) {// 删除模式
				delTag(tagShowView, content);
			} else {// 普通标签
				if (hasSelect(content)) {
					mAddTagGroup.deleteTag(content);
					cancleTagView(content);
				} else {
					mAddTagGroup.addTag(content);
					tagShowView.setSelect(true);
					mAllTagSelectList.add(content);
				}
			}
		}
	};

	/**
	 * 删除标签
	 */
	private void delTag(final TagShowView tagShowView, final String content) {
		// The tag leaves the selection, the lists and the layout first, and then the remaining
		// tags are saved. The database deletion runs on a separate thread, so the click does not
		// wait for it.
		mAddTagGroup.deleteTag(content);
		if (mAllTagSelectList.contains(content)) {
			mAllTagSelectList.remove(content);
		}
		mAllTagShowList.remove(tagShowView);
		mTagLayout.removeView(tagShowView);
		saveTags();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DaoDataOperateHelper.getInstance().delTag(content);
			}
		}).start();
	}

	/**
	 * 保存全部标签
	 */
	private void saveTags() {
		// An entered tag is appended after the shown ones, e.g. 3 shown tags plus an entered "x"
		// gives an array of 4 with "x" at index 3. mInputTag is set only by Save, so cancel and
		// back write just the shown tags.
		int showTagsLen = mAllTagShowList.size();
		String[] newTags;
		if (!TextUtils.isEmpty(mInputTag)) {
			newTags = new String[mAllTagShowList.size() + 1];
			newTags[mAllTagShowList.size()] = mInputTag;
		} else {
			newTags = new String[mAllTagShowList.size()];
		}
		for (int i = 0; i < showTagsLen; i++) {
			newTags[i] = mAllTagShowList.get(i).getContent();
		}
		mTagsManager.updateTags(newTags);
	}

	/**
	 * 是否显示过这个标签
	 */
	private TagShowView hasShow(String content) {
		// Returns the first view whose content equals the string, or null; createTagShowView uses
		// it to reuse a view instead of creating a duplicate.
		for (TagShowView tagView : mAllTagShowList) {
			if (tagView.getContent().equals(content)) {
				return tagView;
			}
		}
		return null;
	}

	private boolean hasSelect(String content) {
		for (String tag : mAllTagSelectList) {
			if (tag.equals(content)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 选中某个标签
	 */
	private void selectTagView(String content) {
		for (TagShowView tagView : mAllTagShowList) {
			if (tagView.getContent().equals(content)) {
				tagView.setSelect(true);
				break;
			}
		}
	}

	/**
	 * 取消选中某个标签
	 */
	private void cancleTagView(String content) {// 取消选中
		for (TagShowView tagView : mAllTagShowList) {
			if (tagView.getContent().equals(content)) {
				tagView.setSelect(false);
				break;
			}
		}
		// Only one matching string is removed. If none matches, tagToDel stays null and the remove
		// call finds nothing to drop.
		String tagToDel = null;
		for (String tag : mAllTagSelectList) {
			if (tag.equals(content)) {
				tagToDel = tag;
				break;
			}
		}
		mAllTagSelectList.remove(tagToDel);
	}

	private int mTagShowViewHeight = Utils.dip2px(32);

	public static void startTagActivityForResult(Activity contex,
			int requestCode, String[] tags) {
		Intent intent = new Intent(contex, TagActivity.class);
		intent.putExtra(TAG_SELECTED, tags);
		contex.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);
		setTopTitleViewHeight(new View[]{findViewById(R.id.view_tagact_top)});
		mAllTagShowList = new ArrayList<>();
		mAllTagSelectList = new ArrayList<>();
		initTopView();
		initTag();
		// mHandler is already set at this point, because field initialisers run before onCreate
		// wherever the field is declared. The soft keyboard is requested 100 ms later rather than
		// directly here.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mInputMethodManager == null) {
					mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				}
				SoftKeyboardUtils.showSoftKeyboard(mInputMethodManager);
			}
		}, 100);
	}

	private Handler mHandler = new Handler();

	private void initTopView() {
		findViewById(R.id.tv_tagact_cancle).setOnClickListener(this);
		findViewById(R.id.tv_tagact_save).setOnClickListener(this);
	}

	private void initTag() {
		mTagLayoutBg = (FrameLayout) findViewById(R.id.fl_tagact_container_bg);
		mTagLayoutBg.setOnClickListener(this);
		mTagLayout = (FlexboxLayout) findViewById(R.id.fl_tagact_container);
		mTagsManager = TagsManager
				.getInstance(getApplicationContext());
		String[] ts = mTagsManager.getTags();// 所有标签

		// Each stored tag is inserted at index 0, so the layout shows them in reverse: stored a,
		// b, c display as c, b, a, while mAllTagShowList keeps a, b, c.
		for (String str : ts) {
			TagShowView tagShowView = createTagShowView(str, false);// 生成标签
			mTagLayout.addView(tagShowView, 0);
			mAllTagShowList.add(tagShowView);
		}
		String[] tags_selected = getIntent().getStringArrayExtra(TAG_SELECTED);// 默认选中的标签

		mAddTagGroup = (TagGroup) findViewById(R.id.tg_tagact_add);
		// Preselected tags go into the TagGroup and the selection list. A preselected tag that has
		// no stored view is still counted as selected; no view is highlighted for it.
		if (tags_selected != null) {
			mAddTagGroup.setTags(tags_selected);
			for (String str : tags_selected) {
				selectTagView(str);
				mAllTagSelectList.add(str);
			}
		}
		mAddTagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
			@Override
			public void onAppend(TagGroup tagGroup, TagGroup.TagView newTag,
								 String content) {
				// A typed tag that is already selected is removed from the group again, and a
				// toast is shown.
				if (hasSelect(content)) {
					tagGroup.removeView(newTag);
					ToastUtils.showNormal(getString(R.string.tagactivity_haved));
					return;
				}
				// createTagShowView may return an existing view for a stored tag, so the parent
				// and contains checks stop that view being added twice.
				TagShowView tagShowView = createTagShowView(content, true);
				if (tagShowView.getParent() == null) {
					mTagLayout.addView(tagShowView, 0);
				}

				if (!mAllTagShowList.contains(tagShowView)) {
					mAllTagShowList.add(tagShowView);
				}
				mAllTagSelectList.add(content);
			}

			@Override
			public void onDelete(TagGroup tagGroup, String content) {// 删除tagGroup中的一个Tag，取消对应标签的选择状态
				// Every shown view with this content is deselected, and each match drops one equal
				// string from the selection.
				for (TagShowView tagView : mAllTagShowList) {
					if (tagView.getContent().equals(content)) {
						tagView.setSelect(false);
						String tagToDel = null;
						for (String tag : mAllTagSelectList) {
							if (tag.equals(content)) {
								tagToDel = tag;
								break;
							}
						}
						mAllTagSelectList.remove(tagToDel);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_tagact_container_bg:// 点击空白处，清除删除标签
				// Tapping the background area ends delete mode on every tag.
				for (TagShowView tagView : mAllTagShowList) {
					tagView.delMode(false);
				}
				break;
			case R.id.tv_tagact_cancle:// 取消
				saveTags();
				finish();
				break;
			case R.id.tv_tagact_save:// 保存设置,并将选中的标签保存到TAG_SELECTED中
				// The last child of the TagGroup is taken as the text entry; its trimmed text is
				// the tag still being typed.
				TagGroup.TagView tagView = (TagGroup.TagView) mAddTagGroup.getChildAt(mAddTagGroup.getChildCount() - 1);
				mInputTag = tagView.getText().toString().trim();
				if (!TextUtils.isEmpty(mInputTag)) {
					// If the typed tag is already selected, Save does nothing: no result is set
					// and the screen stays open.
					if (hasSelect(mInputTag)) {
						return;
					}
					mAllTagSelectList.add(mInputTag);
				}
				Intent intent = new Intent();
				intent.putExtra(TAG_SELECTED, mAllTagSelectList);
				setResult(Result_Code_Tag, intent);
				// saveTags runs after mInputTag is set, so the typed tag is stored along with the
				// shown tags.
				saveTags();
				finish();
				break;
			default:
				break;
		}
	}

	private TagShowView createTagShowView(String content, boolean select) {
		// An already shown tag is reused and marked selected, whatever select says. Only a new
		// view gets the requested state and the shared click and long-click listeners.
		TagShowView tagShowView = hasShow(content);
		if (tagShowView != null) {
			tagShowView.setSelect(true);
			return tagShowView;
		}
		tagShowView = new TagShowView(TagActivity.this);
		tagShowView.setContext(content);
		FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = 10;
		tagShowView.setLayoutParams(lp);

		tagShowView.setSelect(select);
		tagShowView.setTagViewClickListsner(mTagViewClickListsner);
		tagShowView.setTagViewLongClickListsner(mShowTagLongClickListener);
		return tagShowView;
	}

	@Override
	public void onBackPressed() {
		saveTags();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Refreshes the DAO tag data each time the screen pauses, which covers the saves and
		// deletions made here.
		DaoDataOperateHelper.getInstance().refresfTagData();
	}

	class ShowTagLongClickListener implements TagShowView.TagViewLongClickListsner {

		@Override
		public void longClick(TagShowView tagShowView, boolean add, String content) {
			// Any long press switches every shown tag into delete mode; the add and content
			// parameters are ignored.
			for (TagShowView tagShowV : mAllTagShowList) {
				tagShowV.delMode(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		mShowTagLongClickListener = null;
		mTagViewClickListsner = null;
		mAllTagShowList = null;
		mAllTagSelectList = null;
		mTagsManager = null;
		ViewNullUtils.nullView(mAddTagGroup);
		ViewNullUtils.nullView(mTagLayout);
		mInputMethodManager = null;
		mHandler = null;
		ViewNullUtils.nullView(mTagLayoutBg);
		super.onDestroy();

	}
}
