// Stand-in for the Baidu OCR Android SDK (com.baidu.ocr.sdk), which no registry serves. The
// recognition is handed on to Tesseract (Debian's tesseract-ocr with chi_sim and eng), run as a
// process on the image file off the main thread; its lines come back as the SDK's result objects,
// and any failure reaches onError. initAccessToken reports whether tesseract can run. All
// callbacks run on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OCR {

    private static volatile OCR instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static OCR getInstance(Context context) {
        if (instance == null) {
            synchronized (OCR.class) {
                if (instance == null) {
                    instance = new OCR();
                }
            }
        }
        return instance;
    }

    /**
     * Reports whether the engine can run: onResult names the Tesseract version, onError says why
     * it can't be started.
     */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start();
                    String version = readAll(process.getInputStream()).trim().split("\n")[0];
                    if (process.waitFor() != 0) {
                        throw new OCRError("tesseract --version failed: " + version);
                    }
                    deliver(listener, new AccessToken(version), null);
                } catch (Exception e) {
                    deliver(listener, null, e);
                }
            }
        }, "ocr-init").start();
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(listener, new GeneralResult(System.currentTimeMillis(), recognize(params)), null);
                } catch (Exception e) {
                    deliver(listener, null, e);
                }
            }
        }, "ocr-tesseract").start();
    }

    private <T> void deliver(final OnResultListener<T> listener, final T result, final Exception error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(result);
                } else {
                    listener.onError(error instanceof OCRError ? (OCRError) error : new OCRError(String.valueOf(error)));
                }
            }
        });
    }

    /**
     * Runs tesseract on the image and returns its non-blank lines. Direction detection uses the
     * page segmentation mode with orientation detection.
     */
    private static List<WordSimple> recognize(GeneralBasicParams params) throws Exception {
        File image = params.getImageFile();
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found: " + image);
        }
        List<String> command = new ArrayList<>();
        command.add("tesseract");
        command.add(image.getAbsolutePath());
        command.add("stdout");
        command.add("-l");
        command.add("chi_sim+eng");
        if (params.isDetectDirection()) {
            command.add("--psm");
            command.add("1");
        }
        File errFile = File.createTempFile("tesseract", ".err");
        try {
            ProcessBuilder builder = new ProcessBuilder(command).redirectError(errFile);
            // Tesseract's own threads only slow it down when several recognitions run at once.
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String text = readAll(process.getInputStream());
            int exit = process.waitFor();
            if (exit != 0) {
                throw new OCRError("tesseract exit " + exit + ": "
                        + new String(Files.readAllBytes(errFile.toPath()), "UTF-8").trim());
            }
            List<WordSimple> words = new ArrayList<>();
            for (String line : text.split("\n")) {
                String trimmed = line.replace("\f", "").trim();
                if (!trimmed.isEmpty()) {
                    words.add(new WordSimple(trimmed));
                }
            }
            return words;
        } finally {
            errFile.delete();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
