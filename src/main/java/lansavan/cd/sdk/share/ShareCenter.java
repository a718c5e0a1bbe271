/*
 * Shares an image or video file through the system share sheet and passes the outcome to
 * SDKManager.send2Unity. When write-storage permission is held, Android 10 and later first copy
 * the file into a new MediaStore entry under Pictures or Movies and share that entry's Uri; older
 * versions share a Uri that FileUris builds for the file itself. Without the permission, the
 * content type, path and activity are kept in the static fields and StorageCenter.getPermission
 * asks for it, and checkStoragePermissionResult must then be called with the outcome to replay the
 * share. Each share starts with a request code that onActivityResult turns into a Unity message.
 */
package lansavan.cd.sdk.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;

import unnamed.FileUris;
import unnamed.SystemShare;

public class ShareCenter {

    /**
     * Request codes handed to the share builder; onActivityResult uses them to tell an image share
     * from a video share.
     */
    public static final int NativeShareRequestCode_Image = 791;
    public static final int NativeShareRequestCode_Video = 792;
    /**
     * Pending-share state, written only when permission is missing. Only the activity is cleared
     * afterwards, so the type and path keep their last values.
     */
    public static String mCurShareContentType;
    public static String mCurSharePath;
    public static Activity mCurActivity;

    /**
     * 申请权限回调结果
     *
     * @param result 申请结果：1：成功
     */
    public static void checkStoragePermissionResult(int result) {
        // Replays the share kept while permission was pending; any result uses it up. Any
        // exception is printed and swallowed, so this callback never throws. That includes a null
        // type or path when no share was pending.
        Activity activity = mCurActivity;
        // Cleared before the replay: if the replay again finds no permission, it stores a fresh
        // activity, and clearing afterwards would wipe that.
        mCurActivity = null;
        try {
            if (result == 1) {
                if (activity != null && !mCurShareContentType.isEmpty() && !mCurSharePath.isEmpty()) {
                    if (mCurShareContentType == "image/*") {
                        shareNativeImage(activity, mCurSharePath);
                    } else if (mCurShareContentType == "video/*") {
                        shareNativeVideo(activity, mCurSharePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the request code is looked at, so any return from the share sheet, cancelled or not, is
     * reported. Images send an empty payload and videos send "1". Other codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case NativeShareRequestCode_Image:
                SDKManager.getInstance().send2Unity("OnSharePictureResult", "");
                break;
            case NativeShareRequestCode_Video:
                SDKManager.getInstance().send2Unity("OnShareVideoResult", "1");
                break;
        }
    }


    public static void shareNativeImage(@Nullable Activity activity, @Nullable String path) throws IOException {
        Uri imageUri;
        if (Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap;
                // The whole image is decoded into memory, and try-with-resources closes the input
                // even if decoding throws.
                try (FileInputStream in = new FileInputStream(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // decodeStream gives null for data it cannot decode. Throwing here stops before
                // any MediaStore row is inserted.
                if (bitmap == null) {
                    throw new IOException("not an image: " + path);
                }
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The millisecond timestamp gives names such as share_1700000000000.jpg.
                String displayName = String.format("share_%s.jpg", System.currentTimeMillis());
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // requireNonNull throws NullPointerException when insert returned no row, and the
                // exception leaves this method.
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                // The file is re-encoded as JPEG at quality 100 rather than copied byte for byte.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                Objects.requireNonNull(outputStream).close();
            } else {
                imageUri = FileUris.getFileUri(activity,"image/*",new File(path));
            }
            // A null Uri skips the share silently, and no Unity message is sent.
            if (imageUri != null) {
                SystemShare.Builder builder = new SystemShare.Builder(activity);
                builder.setContentType("image/*");
                builder.setRequestCode(NativeShareRequestCode_Image);
                builder.setShareFileUri(imageUri);
                builder.setTitle("Share Image");
                builder.build().shareBySystem();
            }
        } else {
            // The state for checkStoragePermissionResult must be set before the request so the
            // replay finds it.
            ShareCenter.mCurShareContentType = "image/*";
            ShareCenter.mCurSharePath = path;
            ShareCenter.mCurActivity = activity;
            StorageCenter.getPermission(activity);
        }
    }

    public static void shareNativeVideo(@Nullable Activity activity, @Nullable String path) throws IOException {
        Uri videoUri;
        if (Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The whole video is read into one byte array before the MediaStore row is
                // created.
                byte[] data = Tools.readFile(new File(path));
                ContentResolver resolver = activity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // For example share_1700000000000.mp4, placed directly under Movies.
                String displayName = String.format("share_%s.mp4", System.currentTimeMillis());
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(videoUri));
                outputStream.write(data);
                Objects.requireNonNull(outputStream).close();
            } else {
                videoUri = FileUris.getFileUri(activity,"image/*",new File(path));
            }

            if (videoUri != null) {
                SystemShare.Builder builder = new SystemShare.Builder(activity);
                builder.setContentType("video/*");
                builder.setRequestCode(NativeShareRequestCode_Video);
                builder.setShareFileUri(videoUri);
                builder.setTitle("Share Video");
                builder.build().shareBySystem();
            }
        } else {
            ShareCenter.mCurShareContentType = "video/*";
            ShareCenter.mCurSharePath = path;
            ShareCenter.mCurActivity = activity;
            StorageCenter.getPermission(activity);
        }
    }
}
