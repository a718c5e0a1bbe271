package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gives a shareable content Uri for a local file, before Android 10.
 */
public class FileUris {

    /**
     * Registers the file in MediaStore (the video table for a video type, else the images table)
     * with its path and mime type, and returns the new entry's Uri, or null when none is made.
     */
    public static Uri getFileUri(Context context, String mimeType, File file) {
        Uri table = mimeType.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return context.getContentResolver().insert(table, values);
    }
}
