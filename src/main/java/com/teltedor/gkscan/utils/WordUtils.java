/*
 * Turns OCR text boxes into a .doc file by mapping each box's pixel position onto a coarse
 * character grid and filling the gaps with carriage returns and spaces. Each public method empties
 * the temp Word folder and creates the target file. It then passes the bundled muban.doc template
 * stream to a private writer, which inserts the text through HWPF, writes the file and closes both
 * streams. In the returned path every ':' becomes '_'. An IOException is printed and gives an
 * empty string, and a failed file creation in the multi-page path gives null.
 */
package com.teltedor.gkscan.utils;

import android.content.Context;

import com.teltedor.gkscan.netNew.entity.OcrTextParamEntity;
import com.teltedor.gkscan.netNew.entity.OcrresultEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

public class WordUtils {

    /**
     * The Word binary format ends each paragraph with a carriage return, so each '\r' starts a new
     * line in the document.
     */
    public  final static  String NEWLINE="\r";


    public static String createWordSinglePage(Context context, String name,int width, int height, List<OcrTextParamEntity> ocrTextParamList){
        /**
         * 格式化识别返回结果
         */
        ocrTextParamList = PDForTXTUtils.formatParams(ocrTextParamList);
        String docFilePath = FileUtils.Temp_WORD_PATH + name + ".doc";
        File file = new File(FileUtils.Temp_WORD_PATH);
        if (!file.exists()){
            file.mkdirs();
        }else {
            // Every file already in the folder is deleted, so only the document made by this call
            // remains.
            File[] files = file.listFiles();
            for (int i = 0;i < files.length;i++){
                files[i].delete();
            }
        }
        File docFile = new File(docFilePath);
        if (!docFile.exists()){
            try {
                docFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
      try {
            // singlePage closes this asset stream only after a successful write.
            return  singlePage(width,height,ocrTextParamList,context.getAssets().open("muban.doc"),docFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }


    private static String singlePage(int image_width,int image_height,List<OcrTextParamEntity> ocrTextParamList,InputStream in,File docFile) throws IOException {

        HWPFDocument hdt = new HWPFDocument(in);

        /**
         * pdf文本框大小
         */
        final float pdf_width = 43;
        final float pdf_height = 18;


        /**
         * 坐标缩放比例
         */
        float toPOSTLeft = pdf_width / image_width;
        // The page is treated as a 43 by 18 grid. With a 1080 by 1920 image, a vertex at (540,
        // 960) maps to column (int)(43/1080*540) = 21 and row (int)(18/1920*960) = 9.
        float toPOSTTop = pdf_height / image_height;


        Range range = hdt.getRange();

        /**
         * 坐标
         *     *0--------------1
         *     I                I
         *     *2--------------3
         */
        StringBuilder stringBuilder = new StringBuilder();
        int lastTopH = 0;
        int lastLeftW = 0;
        int start = 0;
        // Index 0 is skipped whenever the list has more than one entry; a lone entry is still
        // written.
        if (ocrTextParamList.size() > 1) start = 1;
        for (int i = start; i < ocrTextParamList.size() ; i++) {
            OcrTextParamEntity textParamEntity = ocrTextParamList.get(i);
            // Both the row and the column come from vertex 3, the bottom-right corner in the
            // diagram above.
            OcrTextParamEntity.VerticesBean verticesBean = textParamEntity.getVertices().get(3);
            int topH= (int)(toPOSTTop*verticesBean.getY());
            // Only a row below the last one adds returns, one per row of gap, and each new line
            // resets the column count. A row equal to or above the last adds none.
            for (int j = 0; j < topH - lastTopH; j++) {
                stringBuilder.append(NEWLINE);
                lastLeftW = 0;//every time to new line cursor init the left

            }
            boolean isLastLine = false;
            // On the same row, text follows the previous box with no padding. A row above the
            // previous one still replaces lastTopH, so a later, lower box counts its returns from
            // that smaller row.
            if(lastTopH == topH){
                isLastLine = true;
            }else {
                lastTopH = topH;
            }
            if (!isLastLine) {
                int leftW = (int)(toPOSTLeft*verticesBean.getX());

                for (int j = 0; j < leftW -lastLeftW; j++) {
                    stringBuilder.append(" ");
                }
                lastLeftW = leftW;
            }
            stringBuilder.append(textParamEntity.getDescription());

        }
        // The whole text is inserted once, ahead of the template's existing content.
        range.insertBefore(stringBuilder.toString());
        OutputStream ostream = new FileOutputStream(docFile);
        hdt.write(ostream);

        in.close();
        ostream.close();
        return docFile.getAbsolutePath().replace(":","_");


    }


    public static String createWordMultPage(Context context,String name,int w,int h,List<OcrresultEntity> ocrresultEntities) {

        String docFilePath = FileUtils.Temp_WORD_PATH + name + ".doc";
        File file = new File(FileUtils.Temp_WORD_PATH);
        if (!file.exists()){
            file.mkdirs();
        }else {
            File[] files = file.listFiles();
            for (int i = 0;i < files.length;i++){
                files[i].delete();
            }
        }
        File docFile = new File(docFilePath);
        try {
            // A failed createNewFile returns null here, unlike the empty string returned for a
            // failed write.
            docFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            return  multPage(w,h,ocrresultEntities,context.getAssets().open("muban.doc"),docFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  "";
    }


    private static String multPage(int image_width,int image_height,List<OcrresultEntity> ocrresultEntities,InputStream in,File docFile) throws IOException {

        HWPFDocument hdt = new HWPFDocument(in);

        /**
         * pdf文本框大小
         */
        final float pdf_width = 43;//宽度
        // Pages use a 43 by 22 grid measured from vertex 0, the top-left corner.
        final float pdf_height = 22;//高度


        /**
         * 坐标缩放比例
         */
        float toPOSTLeft = pdf_width / image_width;
        float toPOSTTop = pdf_height / image_height;


        Range range = hdt.getRange();

        /**
         * 坐标
         *     *0--------------1
         *     I                I
         *     *2--------------3
         */

        int lastLeftW = 0;

        for (int index = 0; index < ocrresultEntities.size(); index++) {
            // Every page after the first starts with one extra return.
            if(index > 0 ){
                range.insertAfter(NEWLINE);
            }
            List<OcrTextParamEntity> ocrTextParamList = ocrresultEntities.get(index).getOcrTextParamEntity();
            // 每页从顶部重新计算行数
            int lastTopH = 0;
            int start = 0;
            if (ocrTextParamList.size() > 1) start = 1;
            for (int i = start; i < ocrTextParamList.size() ; i++) {
                OcrTextParamEntity textParamEntity = ocrTextParamList.get(i);

                OcrTextParamEntity.VerticesBean verticesBean = textParamEntity.getVertices().get(0);
                int topH= (int)(toPOSTTop*verticesBean.getY());

                // Rows are clamped to at least 1. Since lastTopH resets to 0, the first box on
                // each page always gets at least one return.
                if(topH <= 0) topH = 1;

                for (int j = 0; j < topH - lastTopH; j++) {
                    range.insertAfter(NEWLINE);
                    lastLeftW = 0;//every time to new line cursor init the left

                }

                int leftW = (int)(toPOSTLeft*verticesBean.getX());

                // One extra space separates boxes. After a return, leftW 5 gives 6 spaces and sets
                // lastLeftW to 6; a next box on that row at leftW 10 adds 5 more. A box left of
                // the cursor adds no spaces.
                for (int j = 0; j < 1 + leftW -lastLeftW; j++) {
                    range.insertAfter(" ");
                }

                lastLeftW = 1 +leftW;


                lastTopH = topH;


                 // insertAfter appends at the end of the range, so the text builds up in order
                 // after the template's content.
                 range.insertAfter(textParamEntity.getDescription());



            }
            if (index == 0){
                // Pads each page to a fixed line count. With lastTopH 15, the first page gets 22 -
                // 15 - 2 = 5 returns and later pages get 6.
                for (int j = 0; j < 22 -lastTopH -2; j++) {
                    range.insertAfter(NEWLINE);
                }

            }else {
                for (int j = 0; j < 22 -lastTopH -1; j++) {
                    range.insertAfter(NEWLINE);
                }
            }

        }

        OutputStream ostream = new FileOutputStream(docFile);
        hdt.write(ostream);

        in.close();
        ostream.close();
        return docFile.getAbsolutePath().replace(":","_");


    }

}
