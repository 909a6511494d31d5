// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): a vertical list of the
// pages of a PDF file, each drawn at the view's width with android.graphics.pdf.PdfRenderer when
// it scrolls into view.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * The library's PDFView is a RelativeLayout drawn with Pdfium that zooms by pinch and double tap
 * and caches what it renders; this stub is a RecyclerView with no zoom and no cache, so it draws a
 * page again each time the page is bound.
 */
public class PDFView extends RecyclerView {

    private static final String TAG = "PDFView";

    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mFileDescriptor;
    private boolean mSwipeEnabled = true;
    private int mSpacingPx;
    private OnPageChangeListener mOnPageChangeListener;
    private int mCurrentPage = -1;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return mSwipeEnabled && super.canScrollVertically();
            }
        });
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = mSpacingPx;
                }
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                updateCurrentPage();
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Closes the document shown, if any.
     */
    public void recycle() {
        setAdapter(null);
        mCurrentPage = -1;
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
            mFileDescriptor = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * The page under the middle of the view; a change is reported to the listener.
     */
    private void updateCurrentPage() {
        if (mRenderer == null) {
            return;
        }
        View child = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        if (child == null) {
            return;
        }
        int page = getChildAdapterPosition(child);
        if (page != NO_POSITION && page != mCurrentPage) {
            mCurrentPage = page;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageChanged(page, mRenderer.getPageCount());
            }
        }
    }

    /**
     * The library decodes the document in a background task and reports a failure to an onError
     * listener; here the file is opened on the calling thread and a failure is only logged,
     * leaving the view empty, since this Configurator has no onError.
     */
    private void open(File file) {
        recycle();
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mFileDescriptor);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "can't open " + file + ": " + e);
            recycle();
            return;
        }
        setAdapter(new PageAdapter());
        post(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
            }
        });
    }

    private class PageAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(renderPage(position));
        }

        @Override
        public int getItemCount() {
            return mRenderer == null ? 0 : mRenderer.getPageCount();
        }
    }

    /**
     * The page drawn on white at the view's width, keeping its proportions.
     */
    private Bitmap renderPage(int index) {
        // This runs on the main thread from onBindViewHolder, unlike the library, which renders
        // pages on a handler thread of its own.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    public class Configurator {

        private final File mFile;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator enableSwipe(boolean enable) {
            mSwipeEnabled = enable;
            return this;
        }

        /**
         * Space between pages, in dp.
         */
        public Configurator spacing(int spacingDp) {
            mSpacingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                    getResources().getDisplayMetrics()));
            return this;
        }

        /**
         * PdfRenderer has no switch for annotations: pages are drawn as it draws them.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mOnPageChangeListener = listener;
            return this;
        }

        public void load() {
            open(mFile);
        }
    }
}
