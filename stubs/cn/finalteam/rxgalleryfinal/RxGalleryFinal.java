/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

/**
 * Builder of a picture pick. The stand-in always picks one image and never crops, so image(),
 * radio(), crop() and imageLoader(...) change nothing.
 */
public class RxGalleryFinal {

    private static final String FRAGMENT_TAG = "RxGalleryFinalStandIn";

    private final FragmentActivity activity;

    private RxBusResultDisposable<ImageRadioResultEvent> disposable;

    private RxGalleryFinal(FragmentActivity activity) {
        this.activity = activity;
    }

    public static RxGalleryFinal with(FragmentActivity activity) {
        return new RxGalleryFinal(activity);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        return this;
    }

    public RxGalleryFinal crop() {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        this.disposable = disposable;
        return this;
    }

    /**
     * Opens the system picker. The picked picture goes to the subscriber and then to the
     * RxGalleryListener's IRadioImageCheckedListener.cropAfter as a File.
     */
    public void openGallery() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        GalleryPickFragment fragment = (GalleryPickFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new GalleryPickFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.pick(disposable);
    }
}
