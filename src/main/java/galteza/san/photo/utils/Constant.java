/*
 * Holds the share message, ending with this app's store link.
 */
package galteza.san.photo.utils;

public class Constant {
    public static final String strShareText = "Crop and save your photos with this app: https://play.google.com/store/apps/details?id=galteza.san.photo";
}
