/*
 * Translates text in the background and hands the result to a callback on the main thread. Each
 * translate call starts a TranslateTask, which sends the text through bDHelper.textTrans and
 * parses the JSON reply into BDTextTrainBean. The task then joins the translated segments line by
 * line. The two-argument overload passes "auto" as the source language. streamToString is a
 * standalone helper that reads a whole stream into text.
 */
package com.teltedor.gkscan.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.teltedor.gkscan.bdHelper.GsonUtils;
import com.teltedor.gkscan.bdHelper.bDHelper;
import com.teltedor.gkscan.bdHelper.model.BDTextTrainBean;
import com.teltedor.gkscan.bdHelper.model.TransResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Executors;

public class TranslateHelper {
    public static final String TRANSLATE_BASE_URL = "https://translate.google.cn/";
    public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";

    private static String LAN_AUTO = "auto";


    public interface TranslateCallback {
        void onTranslateDone(String transResult);
    }

    /**
     * Each call creates its own cached thread pool to run its single task.
     */
    public void translate(String sourceLan, final String targetLan, String content, TranslateCallback callback) {
        new TranslateTask(sourceLan, targetLan, content, callback).executeOnExecutor(Executors.newCachedThreadPool());

    }

    /**
     * Reads 1024-byte chunks until read returns -1, closes both streams and decodes the bytes with
     * the platform default charset. Any exception makes it return null.
     */
    public static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 字节数组
            byte[] buffer = new byte[1024];
            // 设置每次读到的实际长度
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            baos.close();
            is.close();
            byte[] byteArray = baos.toByteArray();
            String content = new String(byteArray);
            return content;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Uses LAN_AUTO as the source language.
     */
    public void translate(String targetLan, String content, TranslateCallback callback) {
        translate(LAN_AUTO, targetLan, content, callback);
    }

    private static String getTranslateUrl(String sourceLan, String targetLan, String content) {
        try {
            return TRANSLATE_BASE_URL
                    + "translate_a/single?client=gtx&sl="
                    + sourceLan
                    + "&tl="
                    + targetLan
                    + "&dt=t&q=" + URLEncoder.encode(content, "UTF-8")
                    + "";
        } catch (Exception e) {
            return TRANSLATE_BASE_URL
                    + "translate_a/single?client=gtx&sl="
                    + sourceLan
                    + "&tl="
                    + targetLan
                    + "&dt=t&q=" + content
                    + "";
        }
    }

    /**
     * Carries the request across threads: doInBackground runs off the main thread, and
     * onPostExecute runs on it.
     */
    class TranslateTask extends AsyncTask<Void, Void, String> {
        String content;
        TranslateCallback callback;
        String sourceLan;
        String targetLan;

        TranslateTask(String sourceLan, String targetLan, String content, TranslateCallback callback) {
            this.content = content;
            this.callback = callback;
            this.sourceLan = sourceLan;
            this.targetLan = targetLan;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays empty when content is null or "", or when any step below throws, so in those
            // cases the callback receives "" rather than null.
            String transResult = "";
            if (content != null && !content.equals("")) {
                try {
                    BDTextTrainBean BDResult =
                            GsonUtils.fromJson(bDHelper.textTrans(sourceLan, targetLan, content, ""), BDTextTrainBean.class);
                    List<TransResult> trans_result = BDResult.getResult().getTrans_result();
                    // Each segment's dst is followed by "\r\n"; for example, segments "a" and "b"
                    // give "a\r\nb\r\n", with a trailing line break.
                    if (!trans_result.isEmpty()) {
                        StringBuilder dstSb = new StringBuilder();
                        for (TransResult k : trans_result) {
                            dstSb.append(k.getDst());
                            dstSb.append("\r\n");
                        }
                        transResult = dstSb.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d("TAG", "翻译结果：" + transResult);
            }
            return transResult;
        }

        @Override
        protected void onPostExecute(String s) {
            // Called on the main thread, where AsyncTask delivers onPostExecute.
            if (callback != null) {
                callback.onTranslateDone(s);
            }
            super.onPostExecute(s);
        }
    }
}
