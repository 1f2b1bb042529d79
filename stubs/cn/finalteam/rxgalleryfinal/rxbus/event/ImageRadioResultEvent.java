/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.io.File;

/**
 * The picture picked in single-choice mode.
 */
public class ImageRadioResultEvent {

    private final File file;

    public ImageRadioResultEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
