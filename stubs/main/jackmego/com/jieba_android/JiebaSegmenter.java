// Stand-in for jieba-android's JiebaSegmenter (jackmego.com.jieba_android): Chinese word
// segmentation, handed on to the jieba-analysis library (com.huaban:jieba-analysis), which brings
// its dictionary in its jar.
package jackmego.com.jieba_android;

import com.huaban.analysis.jieba.SegToken;

import java.util.ArrayList;

public class JiebaSegmenter {

    private static volatile JiebaSegmenter sInstance;

    private final com.huaban.analysis.jieba.JiebaSegmenter mSegmenter;

    private JiebaSegmenter() {
        mSegmenter = new com.huaban.analysis.jieba.JiebaSegmenter();
    }

    public static JiebaSegmenter getJiebaSegmenterSingleton() {
        if (sInstance == null) {
            synchronized (JiebaSegmenter.class) {
                if (sInstance == null) {
                    sInstance = new JiebaSegmenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * The words of text in order, as they are written there (the segmenter's own tokens are lower
     * case); blanks between words are left out.
     */
    public ArrayList<String> getDividedString(String text) {
        ArrayList<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (SegToken token : mSegmenter.process(text, com.huaban.analysis.jieba.JiebaSegmenter.SegMode.SEARCH)) {
            String word = text.substring(token.startOffset, token.endOffset);
            if (word.trim().length() > 0) {
                words.add(word);
            }
        }
        return words;
    }
}
