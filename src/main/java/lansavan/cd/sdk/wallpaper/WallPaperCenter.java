package lansavan.cd.sdk.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Sets an image file as the device wallpaper.
 */
public class WallPaperCenter {

    /**
     * Returns false when the file is missing or is not a decodable image. A failure of the
     * wallpaper service is thrown to the caller.
     */
    public static boolean SetWallPaper(String path, Context context) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        WallpaperManager.getInstance(context).setBitmap(bitmap);
        return true;
    }
}
