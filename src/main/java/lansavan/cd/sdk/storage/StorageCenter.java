/*
 * Saves Base64-encoded images and video files into the device gallery, asking for write-storage
 * permission first when it is missing. On Android 10 and later the data goes through a MediaStore
 * insert under Pictures/<app name> or Movies/<app name>. Older versions write plain files and
 * trigger a media scan. Outcomes reach an OnStorageListener as an int. While permission is
 * pending, the request lives in the static fields that checkStoragePermissionResult reads: an
 * image save keeps its Base64 data and activity, and a video save keeps a wrapping listener that
 * retries the save.
 */
package lansavan.cd.sdk.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.storage.dao.OnScannerListener;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class StorageCenter {

    /**
     * ShareCenter's permission requests go through getPermission(activity) too, so they also come
     * back with 9111.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 9111;

    public static final String TAG = "UnityStorageCenter";

    /**
     * The Base64 image waiting on permission, with its activity and listener.
     * checkStoragePermissionResult consumes the activity.
     */
    public static String mCurBitMapData = "";
    public static Activity mCurActivity;
    public static OnStorageListener mCurListener;

    public static boolean saveImage(Activity context, String base64Data) {
        try {
            // The overload below appends ".jpg", so the stored name becomes e.g. 1700000000000.jpg.
            String fileName = String.valueOf(System.currentTimeMillis());
            Bitmap bitmap = base64ToBitmap(base64Data);
            if (bitmap == null) {
                return false;
            }
            return saveImage(context, bitmap, fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param fileName 文件名
     *                 保存图片 到 sd 卡
     */
    public static boolean saveImage(Activity context, Bitmap bitmap, @NonNull String fileName) throws IOException {
        // The app's "app_name" string resource names the gallery subfolder on both branches.
        String appname= context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
        boolean saved;
        OutputStream fos;
        Uri scanUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appname);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            // On this branch the flag is set as soon as the output stream is open.
            saved = true;
        } else {
            String fileDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + appname;
            File file = new File(fileDirectoryPath);
            if (!file.exists()) {
                // mkdir creates only the last folder level, so the Pictures directory must already
                // exist.
                if (!file.mkdir()) {
                    return false;   // 判断文件夹是否存在，不存在则创建一个
                }
            }
            File curFile = new File(fileDirectoryPath, fileName + ".jpg");      //指定文件名及路径
            fos = new FileOutputStream(curFile);
            // FileOutputStream has just created the file, so this reports whether that creation
            // took effect.
            saved = curFile.exists();
            // Only the pre-Q branch sets scanUri, so the scan broadcast below is sent only for
            // plain files.
            scanUri = Uri.fromFile(curFile);
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        Objects.requireNonNull(fos).close();
        if (scanUri != null) {
            // The media scan is asked for once the JPEG is written.
            context.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanUri));
        }
        return saved;

    }

    /**
     * Copies a video into the gallery and reports through the listener: 1 for success, 0
     * otherwise. When permission is missing, it requests permission and tries again.
     */
    public static void saveVideoToGallery(String filePath, Activity context, OnStorageListener listener) {
        if (Tools.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (filePath != null && filePath != "") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    boolean success = true;
                    String appname = context.getResources().getString(ResourcesHelper.getStringId(context, "app_name"));
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + ".mp4");
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + appname);
                    Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    // try-with-resources closes both streams. If insert returned null,
                    // requireNonNull throws NullPointerException, which neither catch block
                    // handles.
                    try (OutputStream out = resolver.openOutputStream(Objects.requireNonNull(videoUri));
                         FileInputStream in = new FileInputStream(filePath)) {
                        if (out != null) {
                            // The copy runs in 1024-byte chunks, so large videos are never held
                            // whole in memory.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } else
                            success = false;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        success = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        success = false;
                    }
                    // The listener gets 1 only when a row was inserted and the copy finished
                    // without an exception.
                    if (videoUri != null && videoUri.getPath() != "" && success) {
                        listener.onStorageResult(1);
                    } else {
                        listener.onStorageResult(0);
                    }
                } else {
                    File videoFile = new File(filePath);
                    if (videoFile.exists()) {
                        // This target is <external storage root>/<app name>/ directly, not the
                        // Movies folder.
                        String albumPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getResources().getString(ResourcesHelper.getStringId(context, "app_name")) + File.separator;
                        File albumDir = new File(albumPath);
                        if (!albumDir.exists()) {
                            // The result of mkdir is not checked; if the folder is missing, the
                            // copy below fails and 0 is reported.
                            albumDir.mkdir();
                        }
                        File file = new File(albumPath + System.currentTimeMillis() + ".mp4");

                        if (Tools.copyFile(filePath, file.getPath())) {
                            // Success is reported only after the scan completes. The scan callback
                            // always passes 1, so the listener's 1 does not depend on the scan's
                            // outcome.
                            scanFile(file, context, new OnScannerListener() {
                                @Override
                                public void onScanResult(int resultCode) {
                                    listener.onStorageResult(1);
                                }
                            });
                        } else {
                            listener.onStorageResult(0);
                        }
                    } else {
                        listener.onStorageResult(0);
                    }
                }
            } else {
                listener.onStorageResult(0);
            }
        } else {
            // A grant re-enters this method with the same arguments, so the permission check runs
            // again. Any other result gives the caller 0.
            StorageCenter.getPermission(context, new OnStorageListener() {
                @Override
                public void onStorageResult(int permissionState) {
                    if (permissionState == 1) {
                        saveVideoToGallery(filePath, context, listener);
                    } else {
                        listener.onStorageResult(0);
                    }
                }
            });
        }
    }

    /**
     * Reports 1 once scanning finishes, ignoring the path and Uri the scanner returns.
     */
    public static void scanFile(File file, final Context context, OnScannerListener listener) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                listener.onScanResult(1);
            }
        });
    }


    public static void getPermission(Activity activity, OnStorageListener listener) {
        // Stored for checkStoragePermissionResult, in place of any pending image save. The result
        // itself arrives through the activity's permission callback.
        StorageCenter.mCurListener = listener;
        // With no activity stored, a grant ends in saveImageToGallery(null, ...), which sends this
        // listener 1 and so starts the video retry.
        StorageCenter.mCurActivity = null;
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * 申请权限回调结果
     *
     * @param result 申请结果：1：成功
     */
    public static void checkStoragePermissionResult(int result) {
        // A grant resumes the pending image save, if one is held, with the stored activity and
        // Base64 data; without one the stored listener gets 1. Any other result is passed
        // unchanged to the stored listener. Either way the pending image save is used up.
        Activity activity = mCurActivity;
        mCurActivity = null;
        if (result == 1) {
            saveImageToGallery(activity, mCurBitMapData, mCurListener);
        } else {
            if (mCurListener != null) {
                mCurListener.onStorageResult(result);
            }
        }
    }

    /**
     * Stores nothing; callers must set their own pending state for the result handler.
     */
    public static void getPermission(Activity activity) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_EXTERNAL_STORAGE
        );
    }

    /**
     * base64数据转bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Stays null when Base64 decoding throws on malformed input or when the bytes are not an
        // image BitmapFactory can decode.
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存base64字符串图片到相册
     *
     * @param activity   Activity
     * @param bitMapData Base64编码字符串
     */
    public static void saveImageToGallery(Activity activity, String bitMapData, OnStorageListener listener) {
        // Stored even when no permission request follows, so a later permission result reaches the
        // most recent caller.
        StorageCenter.mCurListener = listener;
        boolean isSaveSuc = false;

        if (activity != null) {
            if (Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // saveImage gives false for undecodable data or an IOException during the write.
                isSaveSuc = saveImage(activity, bitMapData);
                if (!isSaveSuc) {
                    if (listener != null) {
                        listener.onStorageResult(1);
                    }
                } else {
                    if (listener != null) {
                        listener.onStorageResult(0);
                    }
                }

            } else {
                // The request is asynchronous, so the data and activity stored just after it are
                // in place before checkStoragePermissionResult replays them.
                StorageCenter.getPermission(activity);
                StorageCenter.mCurBitMapData = bitMapData;
                StorageCenter.mCurActivity = activity;
            }
        } else {
            if (listener != null) {
                listener.onStorageResult(1);
            }
        }

    }
}
