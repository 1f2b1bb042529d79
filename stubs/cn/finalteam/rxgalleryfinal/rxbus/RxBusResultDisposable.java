/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

/**
 * Subscriber for the picker's result.
 */
public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T t) throws Exception;

    /**
     * Called by the picker with the result; an exception from onEvent is logged.
     */
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            Log.e("RxBusResultDisposable", "onEvent failed", e);
        }
    }
}
