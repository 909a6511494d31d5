// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), which no registry serves: the result
// of a general text recognition, its lines and the reply JSON
// {"log_id", "words_result_num", "words_result":[{"words"}]}.
package com.baidu.ocr.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GeneralResult {

    private final List<WordSimple> wordList;
    private final String jsonRes;

    public GeneralResult(long logId, List<WordSimple> wordList) throws JSONException {
        this.wordList = wordList;
        JSONArray words = new JSONArray();
        for (WordSimple word : wordList) {
            words.put(new JSONObject().put("words", word.getWords()));
        }
        jsonRes = new JSONObject()
                .put("log_id", logId)
                .put("words_result_num", wordList.size())
                .put("words_result", words)
                .toString();
    }

    public int getWordsResultNumber() {
        return wordList.size();
    }

    public List<WordSimple> getWordList() {
        return wordList;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
