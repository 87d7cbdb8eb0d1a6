package com.standlib.imagetasklib.bitmaputils;

import android.content.Context;
import android.net.Uri;

/** Replacement for the member used of an image library that no registry serves: deletes a row. */
public class UriToUrl {

    public static void deleteUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }
}
