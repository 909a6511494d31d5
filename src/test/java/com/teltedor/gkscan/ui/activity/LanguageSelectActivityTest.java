/*
 * Drives a translation screen on a Chinese-locale device through one round trip to the language
 * picker and back, then builds a second translation screen and a second picker from the same
 * intents to check that the choice was stored. The test links the separately built Robolectric
 * activities itself: it takes the request the translation screen started, builds the picker from
 * it, and hands the picker's result back with receiveResult. The layout helper gives a
 * RecyclerView a fixed size so it creates row views, and rowNamed finds a row by its shown name.
 */
package com.teltedor.gkscan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltedor.gkscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The target language of a translation: chosen on the language screen, handed back, kept for the
 * next translation and listed first among the recent ones (Chinese device: the Chinese list).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class LanguageSelectActivityTest {

    @Test
    public void chosenTargetLanguageIsKeptAndUsed() {
        // The same start intent is reused for the second translation screen, so both screens get
        // identical text and article name and only stored state can make them differ.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class)
                .putExtra(TranslationActivity.TranslationStr, "你好").putExtra(TranslationActivity.ArticleName, "文档");
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, start).setup().get();
        TextView dest = (TextView) translation.findViewById(R.id.tv_translation_destLanguage);
        // Before any choice the target shown is the localized English label.
        assertEquals(translation.getString(R.string.translate_english), dest.getText().toString());

        dest.performClick();
        // Clicking the label must have started an activity for result; this intent builds the
        // picker and is also the request that receiveResult matches.
        Intent request = shadowOf(translation).getNextStartedActivityForResult().intent;
        LanguageSelectActivity select = Robolectric.buildActivity(LanguageSelectActivity.class, request).setup().get();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.rc_languageSelect_languageList);
        // Without measure and layout the RecyclerView has no child views, so rowNamed would find
        // nothing.
        layout(list);
        rowNamed(list, "德语").performClick();

        assertEquals(LanguageSelectActivity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered to the translation screen here.
        shadowOf(translation).receiveResult(request, shadowOf(select).getResultCode(), result);
        assertEquals("德语", dest.getText().toString());

        // The next translation starts with it, and the language screen lists it first.
        TranslationActivity next = Robolectric.buildActivity(TranslationActivity.class, start).setup().get();
        assertEquals("德语", ((TextView) next.findViewById(R.id.tv_translation_destLanguage)).getText().toString());
        // Reusing the first request intent means this picker can differ from the first only
        // through what was stored after the choice.
        LanguageSelectActivity again = Robolectric.buildActivity(LanguageSelectActivity.class, request).setup().get();
        RecyclerView againList = (RecyclerView) again.findViewById(R.id.rc_languageSelect_languageList);
        layout(againList);
        // Child 0 after layout is the top row, so this checks that the recent choice is listed
        // before every other language.
        assertEquals("德语", ((TextView) againList.getChildAt(0).findViewById(R.id.tv_item_language_name)).getText().toString());
    }

    private static void layout(View view) {
        // EXACTLY specs of 1080 by 20000 pixels fix the view's size, and the large height lets a
        // long list lay out many rows at once, which rowNamed needs because it searches only
        // existing child views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    private static View rowNamed(RecyclerView list, String name) {
        // Only attached children are searched; a row outside the laid-out area counts as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_language_name);
            if (name.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throwing here, not returning null, makes a missing row fail with its name instead of a
        // NullPointerException at the click.
        throw new AssertionError("no row " + name);
    }
}
