/*
 * Sends content to the Android print framework: a single bitmap goes through PrintHelper, while a
 * set of image paths is first combined into one PDF by PDForTXTUtils and then handed to printPdf.
 * printPdf gives a MyPrintPdfAdapter to PrintManager; the framework calls onLayout and then
 * onWrite, which streams the prepared PDF file into the descriptor it supplies. Caught errors end
 * in a toast or a printed stack trace, and nothing is returned to the caller.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import androidx.print.PrintHelper;

import com.teltedor.gkscan.R;
import com.itextpdf.text.DocumentException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrintUtils {


    /**
     * 输出
     */
    public static void printBitmap(Context context, Bitmap bitmap){
        PrintHelper photoPrinter = new PrintHelper(context);
        // SCALE_MODE_FIT scales the whole bitmap into the printable area without cropping.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("GKScanner_print",bitmap);
    }


    /**
     * 输出
     */
    public static void printImgs(Context context,boolean singlePage,String[] imgList){
        List<String> imgs = new ArrayList<>();
        // Copies the array into a list so it can use the same PDF path as the List overload; a
        // null imgList throws here.
        for (String s:imgList){imgs.add(s);}
        try {
            // The PDF gets a fixed file name under the temp directory from
            // FileUtils.getMinuteTempFile; on IOException or DocumentException the stack trace is
            // printed and no print job starts.
            String pdfPath = PDForTXTUtils.createPdfImgStr(FileUtils.getMinuteTempFile(),"GKScanner_print.pdf",singlePage,imgs);
            printPdf(context,pdfPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * 输出
     */
    public static void printImgs(Context context, boolean singlePage, List<String> imgList){
        try {
            String pdfPath = PDForTXTUtils.createPdfImgStr(FileUtils.getMinuteTempFile(),"GKScanner_print.pdf",singlePage,imgList);
            printPdf(context,pdfPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * 打印PDF文件
     */
    public static void printPdf(Context context, String path) {

        try {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            MyPrintPdfAdapter myPrintDocumentAdapter = new MyPrintPdfAdapter(path);
            // getSystemService can return null, which shows the toast; any exception while
            // starting the job shows the same message.
            if (printManager == null) ToastUtils.showNormal(context.getString(R.string.print_err_notfind));
            else printManager.print("GKScanner_print", myPrintDocumentAdapter, null);
        }catch (Exception e){
            ToastUtils.showNormal(context.getString(R.string.print_err_notfind));
        }
    }




    /**
     * 输出Pdf
     */
    public static class MyPrintPdfAdapter extends PrintDocumentAdapter {

        /**
         * Path of an already generated PDF; the adapter copies this file and does not render pages
         * itself.
         */
        private String mFilePath;

        public MyPrintPdfAdapter(String filepath) {
            mFilePath = filepath;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback,
                             Bundle extras) {


            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }

            // No page count is set, so the page count is reported as unknown; the content type
            // marks the file as a document rather than a photo.
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("GKScanner_print")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();
            // Passing true reports that the layout changed, so the framework asks for the content
            // to be written again.
            callback.onLayoutFinished(info, true);

        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {

            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(mFilePath);
                out = new FileOutputStream(destination.getFileDescriptor());

                // Copies the file in 1 KB chunks until read returns -1 at end of file; the
                // requested page ranges are ignored and the whole file is written.
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buf)) > 0) {
                    out.write(buf, 0, bytesRead);
                }
                // Reports all pages as written, matching the whole-file copy.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (FileNotFoundException ee) {
                ee.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output is closed before the input, each close in its own try, so a failure
                // closing one still lets the other close.
                if (null != out) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
