/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal.imageloader;

/**
 * The image loader the app names. The stand-in shows no picture grid, so it loads nothing.
 */
public enum ImageLoaderType {
    FRESCO
}
