package com.teltedor.gkscan.testutil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The device's part of android.graphics.pdf.PdfRenderer, which under Robolectric has no pdfium to
 * open a file. The document is read with iText's PdfReader: its page count and each page's size in
 * points, as the framework reports them. Drawing a page's content needs pdfium, so render leaves
 * the bitmap as the caller prepared it. Test classes that use PdfRenderer list this and
 * {@link ShadowPage} in @Config(shadows = ...).
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private PdfReader mReader;
    private ParcelFileDescriptor mInput;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        mInput = input;
        mReader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return mReader.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class);
        Rectangle size = mReader.getPageSize(index + 1);
        ShadowPage shadowPage = Shadow.extract(page);
        shadowPage.index = index;
        shadowPage.width = Math.round(size.getWidth());
        shadowPage.height = Math.round(size.getHeight());
        return page;
    }

    @Implementation
    protected void close() throws IOException {
        mReader.close();
        mInput.close();
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        int index;
        int width;
        int height;

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
