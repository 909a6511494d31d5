/*
 * Moves scanned pages, OCR results and PDFs between formats: PdfRenderer turns PDF pages into JPEG
 * files, iText builds PDFs from image paths or plain text, and PdfStamper writes a watermarked
 * copy of an existing PDF. OCR boxes first pass through formatParams, which merges boxes on the
 * same line. turnToPdf then places the merged lines on a PDF page, and posTextToImgToPdf draws
 * them onto a bitmap that createTextImgPdf saves and hands to createPdfImgStr. Page size is read
 * from the shared GKConfigController config, and the image builders write A4 back to it when the
 * stored size is out of range. createPdfImg, createPdfImgStr, createPdfText and turnToPdf delete
 * every file in their target directory before writing, so earlier output left there is lost.
 */
package com.teltedor.gkscan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.teltedor.gkscan.R;
import com.teltedor.gkscan.controller.GKConfigController;
import com.teltedor.gkscan.helper.daoHelper.entity.ImgDaoEntity;
import com.teltedor.gkscan.model.entity.PdfSizeEntity;
import com.teltedor.gkscan.netNew.entity.OcrTextParamEntity;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDForTXTUtils {
    /**
     * Serves two purposes: createPdfImg and createPdfImgStr subtract it from the page size when
     * the blank-margin option is on, and PdfBackground uses it as the left and right border width.
     */
    public static final int BORDER_WIDTH = 50;
    public static final int BORDER_HEIGHT = 0;
    public static final String Temp_PDF_NAME = "temp.pdf";
    /**
     * Used as the suffix of addMaterMark's output file name, after a millisecond timestamp.
     */
    public static final String Temp_PDF_NAME_WaterMark = "pdf_watermark.pdf";
    /**
     * createTextImgPdf saves the rendered OCR bitmap under this name in the minute temp directory.
     */
    public static final String Temp_PDF_TEXT_NAME = "temp_pdf_text.jpg";
    public static final String Temp_TXT_NAME = "temp.txt";


    /**
     * Renders only page 0 into a width x height bitmap with no transform, so the page is scaled to
     * the destination rectangle. It saves the bitmap as a JPEG at quality 75 to toPath, or to a
     * timestamped name in the minute temp directory when toPath is empty, and returns the saved
     * path.
     */
    public static String thumbPdf(String realPath, int width, int height, String toPath) throws IOException {
        PdfRenderer mPdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(
                new File(realPath)
                , ParcelFileDescriptor.MODE_READ_ONLY));
        PdfRenderer.Page mPdfPage = mPdfRenderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The ARGB bitmap starts transparent, so it is filled with white first; otherwise
        // transparent areas would reach the JPEG, which has no alpha channel.
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(bitmap, 0, 0, null);
        mPdfPage.render(bitmap, new Rect(0, 0, width, height), null,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The page is closed before the renderer because PdfRenderer allows only one open page at
        // a time.
        mPdfPage.close();
        mPdfRenderer.close();
        String savePath = FileUtils.saveImgBitmapToPath(bitmap, TextUtils.isEmpty(toPath) ? (FileUtils.getMinuteTempFile() + System.currentTimeMillis() + ".jpg") : toPath, 75);
        // Recycled only after saveImgBitmapToPath has written the pixels; the method returns the
        // path that call reported.
        bitmap.recycle();
        return savePath;
    }

    /**
     * 图片生成PDF
     */
    public static String createPdfImg(String toDir, String pdfName, List<ImgDaoEntity> imgs) throws IOException, DocumentException {
        // Colons become hyphens in the file name, e.g. "scan 12:30" gives "scan 12-30.pdf".
        pdfName = pdfName.replace(":", "-");

        // Every entry already in toDir is deleted, so output from an earlier call in the same
        // directory is lost.
        File dir = new File(toDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] filesYuan = dir.listFiles();
            if (null != filesYuan && filesYuan.length > 0) {
                for (int i = 0; i < filesYuan.length; i++) {
                    filesYuan[i].delete();
                }
            }
        }
        File file = new File(toDir, pdfName + ".pdf");
        file.createNewFile();

        // 设置文档纸张大小
        PdfSizeEntity pdfSizeEntity = GKConfigController.getInstance().getConfig().getPdfSize();
        // Accepts sizes from 0 to 10000 points on each axis. Anything outside that range is
        // replaced by A4 (595 x 842 points) and saved to the config, so later calls read the
        // corrected size.
        if (pdfSizeEntity.getUrx() > 10000 || pdfSizeEntity.getUrx() < 0 || pdfSizeEntity.getUry() > 10000 || pdfSizeEntity.getUry() < 0) {
            pdfSizeEntity = PdfSizeEntity.getA4();
            pdfSizeEntity.setUrx(PageSize.A4.getWidth());
            pdfSizeEntity.setUry(PageSize.A4.getHeight());
            GKConfigController.getInstance().getConfig().setPdfSize(pdfSizeEntity);
            GKConfigController.getInstance().saveConfig();
        }
        Rectangle rect = new Rectangle(pdfSizeEntity.getUrx(), pdfSizeEntity.getUry());
        // old keeps the full page size for the Document and for centering, while rect may shrink
        // below it and is used only as the fit box.
        Rectangle old = rect;

        boolean isPDFBlankOffset = GKConfigController.getInstance().getConfig().isPDFBlank();
        // With the blank option on, the fit box is 50 points smaller on each axis, e.g. 595 x 842
        // becomes 545 x 792, which leaves a 25-point margin on each side after centering.
        int offsetValue = isPDFBlankOffset ? BORDER_WIDTH : 0;

        if (offsetValue > 0) {
            rect = new Rectangle(pdfSizeEntity.getUrx() - offsetValue, pdfSizeEntity.getUry() - offsetValue);
        }

        // 定义一个Document并指定页面大小等信息。
        // 创建一个书写器(Writer)与document对象关联，通过书写器(Writer)可以将文档写入到磁盘中
        Document document = new Document(old, 0, 0, 0, 0);
        // The stream is held in a variable so the finally block closes it even when adding an
        // image throws.
        FileOutputStream out = new FileOutputStream(file.getAbsolutePath());
        try {
            PdfWriter.getInstance(document, out);
            // 打开文档
            document.open();
            for (int i = 0; i < imgs.size(); i++) {
                // 插入图片
                String string = imgs.get(i).getUsefulImg();
                Image image = Image.getInstance(string);
                image.setAlignment(Image.MIDDLE);
                // scaleToFit keeps the aspect ratio. For example, a 1000 x 2000 image fitted to
                // 545 x 792 takes the smaller factor, 0.396, and becomes 396 x 792.
                image.scaleToFit(rect);// 大小
                // 在整页中居中
                image.setAbsolutePosition((old.getWidth() - image.getScaledWidth()) / 2, (old.getHeight() - image.getScaledHeight()) / 2);
                // Each image gets its own page: newPage is called before the image is added.
                document.newPage();
                document.setPageCount(i + 1);
                document.add(image);

            }
            // 关闭document
            document.addAuthor("GKScanner");
            document.addCreator("GKScanner Creator");
            document.addTitle(pdfName);
            document.addSubject("GKScanner PDF , Thank you for your use, friends");

            // Closing the document writes the PDF structure; the stream is closed afterwards in
            // finally.
            document.close();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }


    /**
     * 图片生成PDF
     */
    public static String createPdfImgStr(String toDir, String pdfName, boolean isChinese, List<String> imgs) throws IOException, DocumentException {

        // Same directory clearing, page-size check, fitting and centering as createPdfImg, but it
        // takes plain paths and keeps colons in pdfName.
        File dir = new File(toDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] filesYuan = dir.listFiles();
            if (null != filesYuan && filesYuan.length > 0) {
                for (int i = 0; i < filesYuan.length; i++) {
                    filesYuan[i].delete();
                }
            }
        }
        File file = new File(toDir, pdfName + ".pdf");
        file.createNewFile();

        // 设置文档纸张大小
        PdfSizeEntity pdfSizeEntity = GKConfigController.getInstance().getConfig().getPdfSize();
        if (pdfSizeEntity.getUrx() > 10000 || pdfSizeEntity.getUrx() < 0 || pdfSizeEntity.getUry() > 10000 || pdfSizeEntity.getUry() < 0) {
            pdfSizeEntity = PdfSizeEntity.getA4();
            pdfSizeEntity.setUrx(PageSize.A4.getWidth());
            pdfSizeEntity.setUry(PageSize.A4.getHeight());
            GKConfigController.getInstance().getConfig().setPdfSize(pdfSizeEntity);
            GKConfigController.getInstance().saveConfig();
        }
        Rectangle rect = new Rectangle(pdfSizeEntity.getUrx(), pdfSizeEntity.getUry());
        Rectangle old = rect;

        boolean isPDFBlankOffset = GKConfigController.getInstance().getConfig().isPDFBlank();
        int offsetValue = isPDFBlankOffset ? BORDER_WIDTH : 0;

        if (offsetValue > 0) {
            rect = new Rectangle(pdfSizeEntity.getUrx() - offsetValue, pdfSizeEntity.getUry() - offsetValue);
        }

        // 定义一个Document并指定页面大小等信息。
        // 创建一个书写器(Writer)与document对象关联，通过书写器(Writer)可以将文档写入到磁盘中
        Document document = new Document(old, 0, 0, 0, 0);
        PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
        // 打开文档
        document.open();

        for (int i = 0; i < imgs.size(); i++) {
            String imgPath = imgs.get(i);
            // Missing image files are skipped. If none exist, no page is written; any exception
            // from close is rethrown as an IOException.
            if (FileUtils.exists(imgPath)) {
                // 插入图片
                Image image = Image.getInstance(imgPath);
                image.setAlignment(Image.MIDDLE);
                image.scaleToFit(rect);// 大小
                // 在整页中居中
                image.setAbsolutePosition((old.getWidth() - image.getScaledWidth()) / 2, (old.getHeight() - image.getScaledHeight()) / 2);
                document.newPage();
                // The page count follows the list index, not the number of pages written. If only
                // images 1 and 3 exist, it is set to 1 and then 3.
                document.setPageCount(i + 1);
                document.add(image);
            }

        }
        // 关闭document
        document.addAuthor("GKScanner");
        document.addCreator("GKScanner Creator");
        document.addTitle(pdfName);
        document.addSubject("GKScanner PDF , Thank you for your use, friends");
        try {
            document.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
        return file.getAbsolutePath();
    }


    /**
     * 文字生成PDF
     */
    public static String createPdfText(String toDir, String pdfName, String txt) throws IOException, DocumentException {
        // Unlike the image builders, pdfName is used exactly as given, with no ".pdf" appended.
        File dir = new File(toDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] filesYuan = dir.listFiles();
            for (int i = 0; i < filesYuan.length; i++) {
                filesYuan[i].delete();
            }
        }
        File file = new File(toDir, pdfName);
        file.createNewFile();

        // 定义一个Document，使用默认的A4页面。
        Document document = new Document();
        FileOutputStream out = null;
        try {
            // 创建一个书写器(Writer)与document对象关联，通过书写器(Writer)可以将文档写入到磁盘中
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);
            // 打开文档
            document.open();
            document.setPageCount(1);
            // Uses iText's STSong-Light CJK font with the UniGB-UCS2-H encoding; the false flag
            // leaves the font unembedded in the file.
            BaseFont bfChinese = BaseFont.createFont("STSong-Light",
                    "UniGB-UCS2-H", false);

            Font fontChinese = new Font(bfChinese, 16, Font.NORMAL,
                    BaseColor.BLACK);

            // Lines are split only on CRLF. For "a\r\nb\nc" the result is two paragraphs, "a" and
            // "b\nc", each set at 16 points in black.
            String[] texts = txt.split("\r\n");
            for (String text : texts) {
                Paragraph p = new Paragraph(text, fontChinese);
                document.add(p);
            }
            // The document is closed, writing the PDF, before the stream is flushed; the stream
            // itself is closed in finally.
            document.close();
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (DocumentException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return file.getAbsolutePath();
    }


    public static final String TEXT_WATER = "\u6765\u81ea GK\u626b\u63cf\u4eea\uff0c\uff08\u70b9\u51fb\u4e0b\u8f7d\uff1ahttps://download.example/web/download.html\uff09";


    /**
     * Merges the OCR boxes into lines, then lets turnToPdf run formatParams again on the merged
     * list. Because turnToPdf wraps DocumentException in IOException, both kinds of failure end up
     * here and return "".
     */
    public static String createTextPdf(String pdfName, int width, int height, List<OcrTextParamEntity> texts) {
        List<OcrTextParamEntity> texts_res = formatParams(texts);

        try {
            return turnToPdf(pdfName, width, height, texts_res);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Leaves the source PDF untouched and writes a copy to a timestamped file in the minute temp
     * directory. An empty markStr goes to removeWaterMark; any other string is tiled over every
     * page. Returns the new path, or "" if any step throws.
     */
    public static String addMaterMark(String path, String markStr) {
        LogUtils.e("addMaterMark", "addMaterMark pdfPath:" + path + "   waterStr:" + markStr);
        PdfReader pdfReader = null;
        FileOutputStream markOut = null;
        try {

            pdfReader = new PdfReader(path);
            File markFile = new File(FileUtils.getMinuteTempFile(), System.currentTimeMillis() + "_" + Temp_PDF_NAME_WaterMark);
            if (!markFile.getParentFile().exists()) {
                markFile.getParentFile().mkdirs();
            }
            if (!markFile.exists()) {
                markFile.createNewFile();
            }
            markOut = new FileOutputStream(markFile);
            // The stamper copies every page of the reader into markOut; edits made through it
            // become visible only once it is closed.
            PdfStamper pdfStamper = new PdfStamper(pdfReader, markOut);
            if (TextUtils.isEmpty(markStr)) {
                removeWaterMark(pdfReader, pdfStamper);
            } else {
                //中文就要找中文字体
                BaseFont baseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
                addMaterMark(pdfReader, pdfStamper, baseFont, markStr);
                // Form flattening turns any form fields into fixed page content in the output.
                pdfStamper.setFormFlattening(true);
            }

            try {
                // Closing the stamper is what writes the output file. If this fails, "" is
                // returned and the partly written file stays in the temp directory.
                pdfStamper.close();
            } catch (Exception e) {
                LogUtils.e("Exception", "pdfStamper e:" + e.getMessage());
                return "";
            }
            return markFile.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("Exception", "e:" + e.getMessage());
            return "";
        } finally {
            // The reader and the stream are released in finally on both the success and the error
            // paths.
            if (pdfReader != null) {
                pdfReader.close();
            }
            if (markOut != null) {
                try {
                    markOut.close();
                } catch (IOException e) {
                    LogUtils.e("Exception", "markOut e:" + e.getMessage());
                }
            }
        }
    }


    /**
     * 清除所有页的水印
     *
     * @param pdfStamper
     */
    private static void removeWaterMark(PdfReader pdfReader, PdfStamper pdfStamper) {
        // PdfReader numbers pages from 1, so total is the page count plus 1 and the loop covers 1
        // through count. The over-content layer of each page is reset.
        int total = pdfReader.getNumberOfPages() + 1;
        PdfContentByte content; // 页面(0,0)在左下角
        for (int i = 1; i < total; i++) {
            content = pdfStamper.getOverContent(i);
            content.reset(false);
        }
    }


    /**
     * 给每一页铺满倾斜的文字水印
     */
    private static void addMaterMark(PdfReader pdfReader, PdfStamper pdfStamper, BaseFont baseFont, String waterStr)  {
        int total = pdfReader.getNumberOfPages() + 1;

        PdfContentByte content; // 页面(0,0)在左下角

        // 加水印字符串
        int interval = 45;// 水印倾斜度数
        float fontsize = 20;// 水印标识大小size
        // Multiplies the font size to give the vertical spacing between rows: 20 x 3 = 60 points.
        int opacity = 3;// 水印行距倍数
        PdfGState gs = new PdfGState();// 透明度，值越小越透明
        // The graphics state holding 30% fill opacity is applied before each copy of the text is
        // drawn.
        gs.setFillOpacity(0.3f);

        for (int i = 1; i < total; i++) {
            content = pdfStamper.getOverContent(i);
            content.reset(false);
            content.beginText();// 开始加入水印
            BaseColor base = BaseColor.GRAY;
            content.setColorFill(base);
            content.setFontAndSize(baseFont, fontsize);// 设置字体以及字体大小

            // The Document serves only to read page i's size; nothing is added to it.
            Document document = new Document(pdfReader.getPageSize(i));
            float pageWidth = document.getPageSize().getWidth();
            float pageHeight = document.getPageSize().getHeight();

            // Horizontal step between copies. Dividing by 1.414 (about the square root of 2) makes
            // the 45-degree diagonal distance roughly the text width plus a gap. For a
            // 10-character string, 20 x 10 / 1.414 = 141, plus 22 gives 163.
            int stepCol = (int) (fontsize * waterStr.length() / 1.414) + 22;// 水印间隔
            // Copies per row: for a 595-point-wide page with a step of 163, 595 / 163 = 3, plus 2
            // gives 5. The inner loop adds 3 more, drawing 8 copies.
            int stepRow = (int) (pageWidth / stepCol) + 2;// 横排个数
            // Number of rows: for an 842-point-high page, 842 / 20 x 3 = 126.
            int stepRow2 = (int) (pageHeight / fontsize * 3);// 行数

            // The loop variable named width is a row index. It starts at -(595 / 20 x 3 + 1),
            // which is -90 for a 595-point page, so rows begin below the page and their diagonals
            // sweep up across it.
            for (int width = (int) -(pageWidth / fontsize * 3 + 1); width < stepRow2 + 3; width++) {
                for (int j = 0; j < stepRow + 3; j++) {
                    content.setGState(gs);
                    // 参数依次为对齐方式、文字、x、y、旋转角度
                    content.showTextAligned(Element.ALIGN_LEFT, waterStr, j * stepCol - stepCol,
                            width * fontsize * opacity + j * stepCol - stepCol, interval);
                }

            }
            content.endText();
        }
    }


    /**
     * Page event for turnToPdf. At the end of each page it fills the whole page white on the
     * under-content layer, beneath the text, then adds the page rectangle with 50-point white left
     * and right borders and 0-point top and bottom borders to the direct content.
     */
    public static class PdfBackground extends PdfPageEventHelper {
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            PdfContentByte cb = writer.getDirectContentUnder();
            Rectangle rect = document.getPageSize();
            cb.setColorFill(BaseColor.WHITE);
            cb.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
            cb.fill();

            PdfContentByte contentByte = writer.getDirectContent();
            Rectangle rectangle = document.getPageSize();
            rectangle.setBorder(Rectangle.BOX);
            rectangle.setBorderWidthLeft(BORDER_WIDTH);
            rectangle.setBorderWidthRight(BORDER_WIDTH);
            rectangle.setBorderWidthBottom(BORDER_HEIGHT);
            rectangle.setBorderWidthTop(BORDER_HEIGHT);
            rectangle.setBorderColor(BaseColor.WHITE);
            rectangle.setUseVariableBorders(true);
            contentByte.rectangle(rectangle);

        }
    }

    /**
     * Maps OCR boxes given in pixels of a width x height image onto the configured page, keeping a
     * 50-point margin on every side. The config size is truncated to int first.
     */
    private static String turnToPdf(String pdfName, int width, int height, List<OcrTextParamEntity> texts) throws IOException {

        PdfSizeEntity pdfSizeEntity = GKConfigController.getInstance().getConfig().getPdfSize();
        int urx = (int) pdfSizeEntity.getUrx();
        int ury = (int) pdfSizeEntity.getUry();

        int BORDER_SIZE = 50;

        List<OcrTextParamEntity> texts_res = formatParams(texts);

        // For an A4 page and a 1000 x 1400 image: xRatio = (595 - 100) / 1000 = 0.495 and yRatio =
        // (842 - 100) / 1400 = 0.53.
        float xRatio = ((urx - BORDER_SIZE * 2) * 1F)/width;
        float yRatio = ((ury - BORDER_SIZE * 2) * 1F)/ height;


        // Every file in the minute temp directory is deleted first, including earlier outputs of
        // other methods stored there.
        File dir = new File(FileUtils.getMinuteTempFile());

        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            File[] filesYuan = dir.listFiles();
            if (null != filesYuan) {
                for (int i = 0; i < filesYuan.length; i++) {
                    filesYuan[i].delete();
                }
            }

        }
        String path = FileUtils.getMinuteTempFile() + pdfName + ".pdf";
        File file = new File(path);
        file.createNewFile();

        // 定义一个Document
        Document document = new Document();
        try {
            // 创建一个书写器(Writer)与document对象关联，通过书写器(Writer)可以将文档写入到磁盘中
            FileOutputStream out = new FileOutputStream(path);
            PdfWriter writer = PdfWriter.getInstance(document, out);

            // 打开文档
            document.open();

            writer.setPageSize(new Rectangle(urx * xRatio, ury * yRatio));
            // The background event is registered after open but still runs when the current page
            // ends.
            writer.setPageEvent(new PdfBackground());

            PdfContentByte cb = writer.getDirectContent();// 写入内容

            // 开始写入文本
            cb.beginText();
            // 设置中文字体
            BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            //去掉第一个，其实标题
            for (int i = texts_res.size() > 1 ? 1 : 0; i < texts_res.size(); i++) {
                OcrTextParamEntity centerTextEntity = texts_res.get(i);
                String text = centerTextEntity.getDescription();

                // Vertex 3 is the anchor of the line, and the distance from vertex 0 to vertex 3
                // sets the font size. Each box needs at least four vertices.
                OcrTextParamEntity.VerticesBean leftTopVB_old = centerTextEntity.getVertices().get(3);

                // Scaling is followed by truncation to int; with the ratios above, pixel (200,
                // 300) becomes (99, 159).
                OcrTextParamEntity.VerticesBean leftTopVB = new OcrTextParamEntity.VerticesBean((int) (leftTopVB_old.getX() * xRatio), (int) (leftTopVB_old.getY() * yRatio));
                OcrTextParamEntity.VerticesBean leftBottom_old = centerTextEntity.getVertices().get(2);
                OcrTextParamEntity.VerticesBean leftBottom = new OcrTextParamEntity.VerticesBean((int) (leftBottom_old.getX() * xRatio), (int) (leftBottom_old.getY() * yRatio));
                OcrTextParamEntity.VerticesBean topLeft_old = centerTextEntity.getVertices().get(0);
                OcrTextParamEntity.VerticesBean topLeft = new OcrTextParamEntity.VerticesBean((int) (topLeft_old.getX() * xRatio), (int) (topLeft_old.getY() * yRatio));

                // Example: scaled vertices (49, 53) and (49, 79) are 26 apart, and 26 x 0.4 =
                // 10.4, which the next check raises to 15.
                float textSize = (float) getDistance(topLeft, leftTopVB);

                if (textSize < 15) {
                    textSize = 15;
                }


                // 字体
                cb.setFontAndSize(bfChinese, textSize);
                // PDF y grows upward from the bottom of the page, so y is flipped against ury. For
                // the point (99, 159) on A4 this gives x = 99 + 50 = 149 and y = 842 - 159 - 50 =
                // 633.
                cb.showTextAligned(PdfContentByte.ALIGN_LEFT, text,
                        leftTopVB.getX() + BORDER_SIZE, ury - leftTopVB.getY() - BORDER_SIZE, 0);
            }
            // 结束写入
            cb.endText();
            // 关闭document

            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (DocumentException e) {
            // DocumentException is wrapped so the method declares only IOException.
            e.printStackTrace();
            throw new IOException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return path;
    }

    /**
     * Draws the merged OCR lines onto a bitmap, saves it as a JPEG at quality 100 under
     * Temp_PDF_TEXT_NAME, then passes that single path to createPdfImgStr with the minute temp
     * directory as target.
     */
    public static String createTextImgPdf(int width, int height, boolean isChinese, List<OcrTextParamEntity> texts) throws IOException, DocumentException {
        Bitmap bmp = posTextToImgToPdf(width, height, formatParams(texts));

        String path = FileUtils.saveImgBitmapToPath(bmp, FileUtils.getMinuteTempFile() + Temp_PDF_TEXT_NAME, 100);
        List<String> strings = new ArrayList<>();
        strings.add(path);
        return createPdfImgStr(FileUtils.getMinuteTempFile(), Temp_PDF_NAME, isChinese, strings);
    }


    /**
     * Works in image pixels with no scaling. The bitmap is ARGB_4444 and is filled white before
     * any text is drawn on it.
     */
    public static Bitmap posTextToImgToPdf(int width, int height, List<OcrTextParamEntity> list) {
        List<OcrTextParamEntity> list_res = formatParams(list);
        // 创建一个width X height的空白位图
        Bitmap newb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        // 建立位图画布
        Canvas canvas = new Canvas(newb);
        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        // 抗锯齿
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // 画白
        canvas.drawColor(Color.WHITE);
        // Starts at index 1 when there are several lines, skipping the first, and at index 0 for a
        // single line; an empty list draws nothing.
        for (int i = list_res.size() == 1 ? 0 : (list_res.size() > 1 ? 1 : 0); i < list_res.size(); i++) {
            OcrTextParamEntity centerTextEntity = list_res.get(i);
            String text = centerTextEntity.getDescription();
            OcrTextParamEntity.VerticesBean leftTopVB = centerTextEntity.getVertices().get(3);
            OcrTextParamEntity.VerticesBean leftBottom = centerTextEntity.getVertices().get(2);
            // Text size is 0.4 times the distance between vertices 0 and 3, e.g. (10, 20) and (10,
            // 70) give a size of 20.
            float distance = (float) getDistance(centerTextEntity.getVertices().get(0), centerTextEntity.getVertices().get(3));
            mPaint.setTextSize(distance);
            android.graphics.Path path = new android.graphics.Path();
            // The text baseline follows the segment from vertex 3 to vertex 2, so slanted boxes
            // produce slanted text.
            path.moveTo(leftTopVB.getX(), leftTopVB.getY());
            path.lineTo(leftBottom.getX(), leftBottom.getY());
            // 使用path对象绘制
            canvas.drawTextOnPath(text, path, 0, 0, mPaint);
        }

        return newb;
    }


    /**
     * Returns the straight-line distance scaled by 0.4; for example, (0, 0) and (30, 40) are 50
     * apart, giving 20.
     */
    public static double getDistance(OcrTextParamEntity.VerticesBean leftTopVB, OcrTextParamEntity.VerticesBean leftTopVB_cur) {

        double x_dis = Math.abs(leftTopVB.getX() - leftTopVB_cur.getX());
        double y_dis = Math.abs(leftTopVB.getY() - leftTopVB_cur.getY());
        double actDistance = Math.sqrt(x_dis * x_dis + y_dis * y_dis) * 0.4;
        return actDistance;
    }

    /**
     * Builds the report in memory with CRLF line breaks. Each image gets a blank line, a heading
     * numbered from 1 using the ocr_result_text resource, another blank line, its OCR text or a
     * fixed placeholder line, and a trailing blank line. Two more CRLFs end the report.
     */
    public static String createTextContent(Context activity, String pdfName, List<ImgDaoEntity> imgs) throws IOException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < imgs.size(); i++) {
            builder.append("\r\n");
            builder.append(String.format(activity.getString(R.string.ocr_result_text), i + 1) + "\r\n");

            builder.append("\r\n");
            ImgDaoEntity imgDaoEntity = imgs.get(i);
            // 1 表示识别成功
            if (imgDaoEntity.getOcrStates().intValue() == 1) {
                builder.append(imgDaoEntity.getOcrTextResult());
                builder.append("\r\n");
            } else {
                // Any state other than 1, including a failed recognition, gets this fixed
                // placeholder line instead of OCR text.
                builder.append("\uff08\u65e0\uff09\r\n");
            }
            builder.append("\r\n");
        }

        builder.append("\r\n");

        builder.append("\r\n");
        return builder.toString();
    }


    public static String createMoreTxt(Context activity, String pdfName, List<ImgDaoEntity> imgs) throws IOException {

        // Writes the report into the minute temp directory through FileUtils.createTxt and returns
        // the path that call produced.
        String saveTxtPath = FileUtils.createTxt(FileUtils.getMinuteTempFile(), pdfName, createTextContent(activity, pdfName, imgs));
        return saveTxtPath;
    }

    /**
     * 格式化坐标参数，同一行的文字合并为一条，坐标取该行第一个
     *
     * @param list
     * @return
     */
    public static List<OcrTextParamEntity> formatParams(List<OcrTextParamEntity> list) {
        List<OcrTextParamEntity> resultList = new ArrayList<>();
        // An empty input returns an empty list.
        if (list.size() > 0) {
            // The first entry is copied, so merging does not change the caller's objects.
            // All result lines are new entities that share the caller's vertex lists.
            OcrTextParamEntity firstEntity = new OcrTextParamEntity();
            firstEntity.setDescription(list.get(0).getDescription());
            firstEntity.setVertices(list.get(0).getVertices());
            resultList.add(firstEntity);
            int result_index = 0;

            for (int i = 1; i < list.size(); i++) {
                OcrTextParamEntity tempEntity = list.get(i);

                OcrTextParamEntity targetEntity = resultList.get(result_index);
                // An entry whose own vertex list, or whose current line's list, does not hold
                // exactly 4 points is dropped: it is neither merged nor started as a new line.
                // Only the first entry is kept regardless.
                if (targetEntity.getVertices().size() == 4 && tempEntity.getVertices().size() == 4) {
                    // The comparison is made against the current line's first entry, not the
                    // previous entry. With vertex-3 Y values of 100, 108 and 115, the value 108
                    // merges (difference 8) but 115 starts a new line (difference 15).
                    int dis = Math.abs(targetEntity.getVertices().get(3).getY() - tempEntity.getVertices().get(3).getY());
                    if (dis < 10) {
                        // Texts are joined with no separator between them.
                        targetEntity.setDescription(targetEntity.getDescription() + tempEntity.getDescription());
                        //同一行，合并
                    } else {
                        result_index++;
                        OcrTextParamEntity newOcrTextParamEntity = new OcrTextParamEntity();
                        newOcrTextParamEntity.setDescription(list.get(i).getDescription());
                        newOcrTextParamEntity.setVertices(list.get(i).getVertices());
                        //新的一行
                        resultList.add(newOcrTextParamEntity);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * dealPdf calls pdfProgress before each page with a 1-based index, and calls pdfFinish once,
     * after the last page is saved, with every saved path. If the PDF has no pages or an error
     * stops the loop, pdfFinish is never called.
     */
    public interface DealPdfListener {
        void pdfFinish(int all, List<String> pathsResult);

        void pdfProgress(int cur, int all);
    }

    /**
     * Renders every page to a JPEG on API 21 and later; on older versions it only shows a toast.
     */
    public static void dealPdf(Activity activity, File file, DealPdfListener listener) {
        List<String> pathsResult = new ArrayList<>();
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int count = renderer.getPageCount();
                Log.e("test_sign", "\u56fe\u7247de \u5f20\u6570\uff1a " + count);

                for (int i = 0; i < count; i++) {
                    if (listener != null)
                        listener.pdfProgress(i + 1, count);
                    page = renderer.openPage(i);

                    // densityDpi / 72 is integer division: at 420 dpi the factor is 5, so a 612 x
                    // 792-point page becomes 3060 x 3960 pixels.
                    int x = activity.getResources().getDisplayMetrics().densityDpi / 72 * page.getWidth();
                    int y = activity.getResources().getDisplayMetrics().densityDpi / 72 * page.getHeight();

                    Bitmap bmp = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bmp, 0, 0, null);
                    page.render(bmp, new Rect(0, 0, x, y), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Each page is saved under FileUtils.Path_Temp with a millisecond timestamp
                    // name at quality 75.
                    String saveFIle = FileUtils.saveImgBitmapToPath(bmp, com.teltedor.gkscan.utils.FileUtils.Path_Temp + System.currentTimeMillis() + ".jpg", 75);
                    pathsResult.add(saveFIle);
                    bmp.recycle();

                    // pdfFinish fires inside the loop, before the last page is closed.
                    if (listener != null && i + 1 == count)
                        listener.pdfFinish(count, pathsResult);
                    page.close();
                    // Setting page to null, and renderer to null after closing it, stops finally
                    // from closing them a second time.
                    page = null;
                }
                renderer.close();
                renderer = null;
            } else {
                ToastUtils.showNormal(activity.getString(R.string.pdf_api_err));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These closes matter only when an exception left a page or the renderer open.
            if (page != null) {
                page.close();
            }
            if (renderer != null) {
                renderer.close();
            }
        }

    }


}
