/*
 * Tests single-image text recognition through OcrHelper.youtuOcr and batch recognition through
 * MultImgOcrHelper. Both answer asynchronously. In the single-image tests, the listener stores the
 * echoed request index and either the result or the error message in the shared result array, and
 * Backend.waitUntil polls the answered condition until the index is set. The batch test renders
 * one text image per page, starts the helper, waits for its finish callback, then reads the text
 * and state written back onto each page entity.
 */
package com.teltedor.gkscan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.teltedor.gkscan.AppSingletons;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.netNew.fileUpload.FileRequestBody;
import com.teltedor.gkscan.netNew.utils.OnSuccessAndFaultListener;
import com.teltedor.gkscan.testutil.Backend;
import com.teltedor.gkscan.testutil.TextImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Text recognition of page images through OcrHelper and MultImgOcrHelper (the OCR SDK stand-in
 * runs Tesseract).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrHelperTest {

    /**
     * Upload callbacks with empty bodies, because the tests judge only the final outcome delivered
     * to listener.
     */
    private final FileRequestBody.RetrofitCallback progress = new FileRequestBody.RetrofitCallback() {
        @Override
        public void onSuccess(Call call, Response response) {
        }

        @Override
        public void onLoading(long total, long progress) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    /**
     * Filled by listener: [0] the echoed request index, [1] the success payload, [2] the fault
     * message. Both callbacks set [0], so [0] being non-null means an answer has arrived.
     */
    private final Object[] result = new Object[3];

    private final OnSuccessAndFaultListener listener = new OnSuccessAndFaultListener() {
        @Override
        public void onSuccess(int httpIndex, Object t) {
            result[0] = httpIndex;
            result[1] = t;
        }

        @Override
        public void onFault(int httpIndex, String errorMsg) {
            result[0] = httpIndex;
            result[2] = errorMsg;
        }
    };

    /**
     * Polled by Backend.waitUntil. It turns true as soon as either callback has stored the index.
     */
    private final Backend.Condition answered = new Backend.Condition() {
        @Override
        public boolean met() {
            return result[0] != null;
        }
    };

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void printedTextComesBackLineByLine() throws Exception {
        // Renders an image with two lines of text. Recognition should return one word entry per
        // drawn line, in drawing order.
        String path = TextImage.write("page.png", "HELLO SCANNER", "Invoice 2024").getAbsolutePath();

        // The index 7 only has to come back unchanged through the callback.
        new OcrHelper().youtuOcr(7, path, progress, listener);
        Backend.waitUntil(answered);

        assertEquals(7, result[0]);
        GeneralResult general = (GeneralResult) result[1];
        List<String> lines = new ArrayList<>();
        for (WordSimple word : general.getWordList()) {
            lines.add(word.getWords());
        }
        // Each recognised line is its own word entry, so the joined list equals the drawn lines
        // exactly, including the digits in the second line.
        assertEquals(Arrays.asList("HELLO SCANNER", "Invoice 2024"), lines);
        assertEquals(2, general.getWordsResultNumber());
    }

    @Test
    public void unreadableImageGoesToTheFaultCallback() throws Exception {
        // The path does not exist, so the image cannot be read. The fault callback must fire with
        // index 3 and a non-empty message, and result[1] stays null.
        new OcrHelper().youtuOcr(3, "/nonexistent/page.jpg", progress, listener);
        Backend.waitUntil(answered);

        assertEquals(3, result[0]);
        assertFalse(((String) result[2]).isEmpty());
    }

    @Test
    public void batchWritesEachTextToItsOwnPage() throws Exception {
        final List<ImgDaoEntity> pages = new ArrayList<>();
        for (String text : new String[]{"FIRST PAGE", "SECOND PAGE", "THIRD PAGE"}) {
            ImgDaoEntity page = new ImgDaoEntity();
            // Spaces become underscores only in the file name; the drawn text keeps them.
            // resultPath is the only image path set on the page, so the batch recognises that
            // file.
            page.setResultPath(TextImage.write(text.replace(' ', '_') + ".png", text).getAbsolutePath());
            pages.add(page);
        }
        // Holds {successCount, failCount}. A value of -1 means not finished yet, so the wait below
        // ends once multOcrFinish stores a count of zero or more.
        final int[] finished = {-1, -1};
        MultImgOcrHelper helper = new MultImgOcrHelper();
        helper.setList(pages);
        helper.setMultOcrProgressBack(new MultImgOcrHelper.MultOcrProgressBack() {
            @Override
            public void multOcrStart() {
            }

            @Override
            public void multOcrIndexStart(int currentIndex, int totalCount, int successCount, int failCount) {
            }

            @Override
            public void multOcrIndexFinish(int currentIndex, int totalCount, int successCount, int failCount,
                                           boolean isSuccess) {
            }

            @Override
            public void multOcrFinish(int successCount, int failCount) {
                finished[0] = successCount;
                finished[1] = failCount;
            }
        });
        helper.startOcr();
        Backend.waitUntil(new Backend.Condition() {
            @Override
            public boolean met() {
                return finished[0] >= 0;
            }
        });

        assertEquals(3, finished[0]);
        assertEquals(0, finished[1]);
        // The batch writes each page's text onto the entity itself, so the local list sees it.
        // Each recognised line is followed by a newline.
        assertEquals("FIRST PAGE\n", pages.get(0).getOcrStr());
        assertEquals("SECOND PAGE\n", pages.get(1).getOcrStr());
        assertEquals("THIRD PAGE\n", pages.get(2).getOcrStr());
        // State 1 is the value expected on a page after successful recognition.
        assertTrue(pages.get(2).getOcrStates() == 1);
    }
}
