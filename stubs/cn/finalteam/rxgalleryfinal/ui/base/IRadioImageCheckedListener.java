/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {

    /**
     * Receives the picked picture as a java.io.File.
     */
    void cropAfter(Object t);

    /**
     * Asked by the real picker whether to close its own screen; the stand-in has no screen.
     */
    boolean isActivityFinish();
}
