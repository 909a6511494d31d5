package com.teltedor.gkscan.view.picker;

import android.app.Activity;
import android.content.Intent;

import com.teltedor.gkscan.view.picker.bean.ImageItem;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * 相册选图：{@code RxPicker.of().camera(false).single(false).start(activity)} opens
 * {@link RxPickerActivity}; the returned Observable emits the chosen images once when the user
 * confirms, or completes empty when the picker is left without a choice.
 */
public class RxPicker {

    static boolean sCamera;
    static boolean sSingle;
    private static PublishSubject<List<ImageItem>> sSubject;

    private boolean mCamera;
    private boolean mSingle;

    private RxPicker() {
    }

    public static RxPicker of() {
        return new RxPicker();
    }

    /**
     * Whether the picker offers taking a new photo as its first cell.
     */
    public RxPicker camera(boolean camera) {
        mCamera = camera;
        return this;
    }

    /**
     * Single choice: a tap returns that image at once.
     */
    public RxPicker single(boolean single) {
        mSingle = single;
        return this;
    }

    public Observable<List<ImageItem>> start(Activity activity) {
        finish(null);
        sCamera = mCamera;
        sSingle = mSingle;
        PublishSubject<List<ImageItem>> subject = PublishSubject.create();
        sSubject = subject;
        activity.startActivity(new Intent(activity, RxPickerActivity.class));
        return subject;
    }

    /**
     * Hands the choice (null: none) to the waiting subscriber and ends the pick.
     */
    static void finish(List<ImageItem> items) {
        PublishSubject<List<ImageItem>> subject = sSubject;
        sSubject = null;
        if (subject == null) {
            return;
        }
        if (items != null) {
            subject.onNext(items);
        }
        subject.onComplete();
    }
}
