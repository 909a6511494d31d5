/*
 * Stores the tag names as one JSON array string in a private preferences file, through a single
 * process-wide instance. Each public method re-reads the whole array and rewrites it only when
 * something changes; the methods are synchronized so these read-modify-write steps do not
 * interleave within the process.
 */
package com.teltedor.gkscan.view.taggroup.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the names of all tags, in the order the user made them, as a JSON array in preferences.
 */
public class TagsManager {

    private static final String SP_NAME = "gk_tags";
    private static final String KEY_TAGS = "tags";

    private static volatile TagsManager instance;

    private final SharedPreferences mSP;

    private TagsManager(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mSP = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static TagsManager getInstance(Context context) {
        // Double-checked locking; the volatile field ensures a thread that sees the instance sees
        // it fully built, and the context of the first call is the one used.
        if (instance == null) {
            synchronized (TagsManager.class) {
                if (instance == null) {
                    instance = new TagsManager(context);
                }
            }
        }
        return instance;
    }

    public synchronized String[] getTags() {
        List<String> tags = readTags();
        return tags.toArray(new String[0]);
    }

    /**
     * Replaces the whole tag list.
     */
    public synchronized void updateTags(String[] tags) {
        // Nulls are dropped and duplicates keep their first place: {"a", null, "b", "a"} saves
        // ["a", "b"], and a null array saves an empty list.
        List<String> list = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !list.contains(tag)) {
                    list.add(tag);
                }
            }
        }
        saveTags(list);
    }

    /**
     * A tag already in the list is not added again.
     */
    public synchronized void addTag(String tag) {
        List<String> tags = readTags();
        if (tag != null && !tags.contains(tag)) {
            tags.add(tag);
            saveTags(tags);
        }
    }

    public synchronized void removeTag(String tag) {
        List<String> tags = readTags();
        // Saves only when the tag was present; a missing tag leaves storage untouched.
        if (tags.remove(tag)) {
            saveTags(tags);
        }
    }

    private List<String> readTags() {
        String json = mSP.getString(KEY_TAGS, null);
        List<String> tags = json == null ? null : JSON.parseArray(json, String.class);
        // No stored value, or a parse giving null, yields a new empty list that callers may add
        // to.
        return tags == null ? new ArrayList<String>() : tags;
    }

    private void saveTags(List<String> tags) {
        // apply writes to disk in the background, while the in-memory preferences already hold the
        // new value for the next readTags.
        mSP.edit().putString(KEY_TAGS, JSON.toJSONString(tags)).apply();
    }
}
