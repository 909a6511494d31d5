package com.teltedor.gkscan.view.picker.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus. An event goes to every subscriber of its class at the time it is posted,
 * on the posting thread.
 */
public class RxBus {

    private static volatile RxBus instance;

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus singleton() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return mBus.ofType(eventType);
    }
}
