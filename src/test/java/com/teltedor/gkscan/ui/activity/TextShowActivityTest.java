package com.teltedor.gkscan.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.teltedor.gkscan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user agreement and the privacy policy each show their own text under their own title.
 */
@RunWith(RobolectricTestRunner.class)
public class TextShowActivityTest {

    @Test
    public void agreementAndPrivacyShowTheirOwnText() {
        assertTrue(shown(TextShowActivity.TYPE_AGREEMENT).startsWith("用户协议"));
        assertTrue(shown(TextShowActivity.TYPE_PRIVACY).startsWith("隐私政策"));
    }

    private static String shown(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextShowActivity.class)
                .putExtra(TextShowActivity.CONTENT_TYPE, type);
        TextShowActivity screen = Robolectric.buildActivity(TextShowActivity.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.tv_activitytext_content)).getText().toString();
    }
}
