/*
 * Checks both routes a translation can take. First, TranslateHelper's callback delivers an empty
 * string when its remote service cannot be reached. Then the same text, sent through
 * BasicSubscribe.translate to the local BackendServer, comes back translated. A fresh server is
 * started before each test and stopped after it.
 */
package com.teltedor.gkscan.helper;

import static org.junit.Assert.assertEquals;

import com.teltedor.gkscan.backend.BackendServer;
import com.teltedor.gkscan.controller.UserInfoController;
import com.teltedor.gkscan.netNew.entity.resultListModel.TranslateModel;
import com.teltedor.gkscan.netNew.netsubscribe.BasicSubscribe;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultSub;
import com.teltedor.gkscan.testutil.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Translation as TranslationActivity runs it: Baidu's service can't be reached, so TranslateHelper
 * gives "" and the request goes to the server's translate.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateHelperTest {

    /**
     * Local server that answers the BasicSubscribe call; stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void unreachableBaiduFallsBackToTheServerTranslation() {
        final String text = "你好，世界";
        // One-slot holder so the anonymous callback can hand back its result. It stays null until
        // the callback runs, which the wait below polls for.
        final String[] baidu = new String[1];
        new TranslateHelper().translate("auto", "en", text, new TranslateHelper.TranslateCallback() {
            @Override
            public void onTranslateDone(String transResult) {
                baidu[0] = transResult;
            }
        });
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return baidu[0] != null;
            }
        });
        // An unreachable service yields an empty string, not null.
        assertEquals("", baidu[0]);

        TranslateModel model = Backend.call(TranslateModel.class, new Backend.Request() {
            @Override
            public void send(OnSuccessAndFaultSub subscriber) {
                BasicSubscribe.translate(UserInfoController.getInstance().getAvailableUserInfo().getToken(),
                        text, "en", "", subscriber);
            }
        });
        // Status 1000 and state 1 are the success codes checked here. The server's translation is
        // the target language in brackets followed by the source text, e.g. "[en] 你好，世界".
        assertEquals(1000, model.getStatus());
        assertEquals(1, model.getResult().getState());
        assertEquals("[en] " + text, model.getResult().getResult());
    }
}
