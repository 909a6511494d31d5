/*
 * Decorates another RequestBody so that the bytes passing to the network are counted and reported
 * to a RetrofitCallback's onLoading as they go; the content type and length come straight from the
 * wrapped body.
 */
package com.teltedor.gkscan.netNew.fileUpload;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wraps the request body of an upload and reports, while it is written, how many bytes have gone
 * out of how many.
 */
public class FileRequestBody<T> extends RequestBody {

    private final RequestBody mRequestBody;
    private final RetrofitCallback<T> mCallback;

    public FileRequestBody(RequestBody requestBody, RetrofitCallback<T> callback) {
        this.mRequestBody = requestBody;
        this.mCallback = callback;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made on each writeTo, so if the body is written a second time the
        // count starts again from 0.
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        mRequestBody.writeTo(countingSink);
        // The buffer may still hold bytes that haven't reached CountingSink; without this flush
        // they would be neither counted nor sent before writeTo returns.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0L;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the delegate write returns, so a write that throws adds nothing
            // to the progress.
            bytesWritten += byteCount;
            if (mCallback != null) {
                // contentLength() asks the wrapped body each time; a body of unknown length
                // reports -1, which then arrives as total.
                mCallback.onLoading(contentLength(), bytesWritten);
            }
        }
    }

    public interface RetrofitCallback<T> {
        void onSuccess(Call<T> call, Response<T> response);

        void onLoading(long total, long progress);

        void onFailure(Call<T> call, Throwable t);
    }
}
