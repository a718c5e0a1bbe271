/*
 * Checks storage permission, gallery saves, sharing, wallpaper, vibration and image-sequence video
 * encoding through SDKManager. Gallery is registered as the MediaStore provider, so each insert is
 * kept with its values and the bytes written to it. WallpaperService records the bitmap set as the
 * home wallpaper. Permission requests are answered through answerStorageRequest, which plays the
 * permission screen's result back to the activity, and share choosers through chooserFor. For
 * video, installEncoder registers an AVC encoder whose per-buffer work each test supplies, and
 * videoResults waits for results that arrive asynchronously.
 */
package lansavan.cd.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import unnamed.ImageSequenceEncoder;

/** Storage permission, gallery saves, sharing, wallpaper, vibration, video. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest extends HostTestBase {

    /**
     * Every permission request and grant in these tests concerns this one permission.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Gallery gallery;

    @Before
    public void freshDevice() {
        // The pending storage request and the encoder live in static fields, which outlive a test.
        StorageCenter.mCurActivity = null;
        StorageCenter.mCurListener = null;
        ShareCenter.mCurActivity = null;
        ImageSequenceEncoder.instance = null;
        // Registered under MediaStore.AUTHORITY, so content-resolver calls aimed at the media
        // store reach this provider.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Test
    public void applyStoragePermissionReportsDenialThenGrant() {
        // Each request starts the permission screen for this one permission; a denial reaches the
        // game as "-1" and a grant as "1".
        assertFalse(sdk.CheckStoragePermission());
        sdk.ApplyStoragePermission();
        assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerStorageRequest(false);

        sdk.ApplyStoragePermission();
        answerStorageRequest(true);
        assertTrue(sdk.CheckStoragePermission());
        assertEquals(Arrays.asList("-1", "1"), messages("OnApplyStoragePermission"));
    }

    @Test
    public void savePictureAsksForPermissionThenWritesJpegIntoAppAlbum() {
        // Without the permission nothing is written at first: the save waits for the request and
        // runs only after the grant.
        sdk.SavePicture(Base64.encodeToString(jpeg(8, 6), Base64.DEFAULT));
        assertTrue(gallery.entries.isEmpty());
        answerStorageRequest(true);

        assertEquals(Collections.singletonList("0"), messages("OnSaveToPhotoAlbumResultMessage"));
        ContentValues entry = gallery.entries.get(0);
        // Pictures land under Pictures/Lansavan Game, named by a run of digits plus .jpg, and
        // decode back at the 8×6 size they were given.
        assertEquals("Pictures/Lansavan Game", entry.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(entry.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.bytes(0), 0, gallery.bytes(0).length);
        assertEquals(8, saved.getWidth());
        assertEquals(6, saved.getHeight());
    }

    @Test
    public void saveVideoCopiesIntoAppMoviesAndRejectsEmptyPath() throws IOException {
        // The permission is granted up front, so no request is made and both calls run at once.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        byte[] video = "not really an mp4".getBytes();
        // A successful copy reports an empty string and an empty path reports "2". Only the copy
        // creates a gallery entry, under Movies/Lansavan Game, holding the file's bytes unchanged.
        sdk.SaveVideo(write("clip.mp4", video).getPath());
        sdk.SaveVideo("");

        assertEquals(Arrays.asList("", "2"), messages("OnSaveVideoToAlbumResultMessage"));
        assertEquals(1, gallery.entries.size());
        assertEquals("Movies/Lansavan Game", gallery.entries.get(0).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals(video, gallery.bytes(0));
    }

    @Test
    public void shareOpensChooserWithGalleryCopyAndRepliesOnResult() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The image is first copied into the gallery and the chooser shares that entry's Uri;
        // Gallery numbers entries from 1, so the first insert is id 1.
        sdk.shareImage(write("shot.jpg", jpeg(4, 4)).getPath());
        Intent send = chooserFor(ShareCenter.NativeShareRequestCode_Image, "image/*");
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        byte[] video = "video bytes".getBytes();
        // The video copy becomes the second gallery entry, read back through index 1.
        sdk.shareVideo(write("clip.mp4", video).getPath());
        chooserFor(ShareCenter.NativeShareRequestCode_Video, "video/*");
        assertArrayEquals(video, gallery.bytes(1));

        // chooserFor answered both choosers with RESULT_OK; the picture share then reports "" and
        // the video share "1".
        assertEquals(Collections.singletonList(""), messages("OnSharePictureResult"));
        assertEquals(Collections.singletonList("1"), messages("OnShareVideoResult"));
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void setWallPaperShowsTheImageAndRefusesMissingFile() throws IOException {
        File image = write("wall.jpg", jpeg(12, 10));
        assertTrue(sdk.SetWallPaper(image.getPath()));
        // The wallpaper set is pixel-equal to the file decoded directly, while a missing file
        // makes SetWallPaper answer false.
        assertTrue(WallpaperService.home.sameAs(BitmapFactory.decodeFile(image.getPath())));

        assertFalse(sdk.SetWallPaper(new File(activity.getCacheDir(), "missing.jpg").getPath()));
    }

    @Test
    public void vibratorPlaysOnePulsePattern() {
        // Strength 4 plays the one-shot pattern {0, 25, 14}; a repeat of -1 means the pattern is
        // not repeated.
        sdk.vibrator(4);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{0, 25, 14}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    @Test
    public void generateVideoEncodesFramesOrReportsEmptyFolder() throws Exception {
        // A 16×16 YUV 4:2:0 planar frame is 256 bytes of luma plus two 8×8 chroma planes: 256 + 64
        // + 64 = 384 bytes, that is width*height*3/2.
        int frameBytes = 16 * 16 * 3 / 2;
        // The codec copies each input buffer to its output, so the file grows by exactly one
        // frame's bytes per frame fed.
        installEncoder(frameBytes, (in, out) -> out.put(in));
        File frames = cached("frames");
        File out = cached("out.mp4");

        // The frames folder does not exist yet, so the call reports "0" and nothing is encoded.
        sdk.GenerateVideoUnity(frames.getPath(), out.getPath(), 10, "");
        assertEquals(Collections.singletonList("0"), messages("OnCreateVideoResult"));

        write("frames/001.jpg", jpeg(16, 16));
        write("frames/002.jpg", jpeg(16, 16));
        // One leading copy of the last frame, plus 0.1 s * 10 fps = 1 trailing copy.
        sdk.GenerateVideoUnity(frames.getPath(), out.getPath(), 10, "{\"LastFrameStayTime\": 0.1}");
        // The results hold both calls: "0" from the empty folder and "1" from this run.
        assertEquals(Arrays.asList("0", "1"), videoResults(2));
        // Two frames plus one leading and one trailing copy make 4 frames. Progress therefore
        // steps by 1/4, and the output holds 4 × 384 = 1,536 bytes.
        assertEquals(Arrays.asList("0.25", "0.5", "0.75", "1.0"), messages("OnCreateVideoProgress"));
        assertEquals(4 * frameBytes, out.length());
    }

    @Test
    public void generateVideoRefusesASecondCallWhileTheFirstRuns() throws Exception {
        // The first encode blocks inside its codec until the second call has been made, so the
        // second call arrives while the first is still running.
        CountDownLatch secondCallMade = new CountDownLatch(1);
        installEncoder(16 * 16 * 3 / 2, (in, out) -> {
            Uninterruptibles.awaitUninterruptibly(secondCallMade, 5, TimeUnit.SECONDS);
            out.put(in);
        });
        write("frames/001.jpg", jpeg(16, 16));
        sdk.GenerateVideoUnity(cached("frames").getPath(), cached("a.mp4").getPath(), 10, "");
        sdk.GenerateVideoUnity(cached("frames").getPath(), cached("b.mp4").getPath(), 10, "");
        secondCallMade.countDown();
        // The refused second call reports "0" first; then the first call, released by the latch,
        // reports "1".
        assertEquals(Arrays.asList("0", "1"), videoResults(2));
    }

    @Test
    public void generateVideoFeedsEveryFrameAtTheEncoderSize() throws Exception {
        // Bytes each frame differs from the size the encoder was configured with.
        List<Integer> differences = new CopyOnWriteArrayList<>();
        // Each non-empty input is compared with width*height*3/2 of the encoder's configured input
        // format. A 4096-byte buffer also holds the larger images used here, e.g. 24×20 gives 720
        // bytes.
        installEncoder(4096, (in, out) -> {
            MediaFormat format = ImageSequenceEncoder.instance.codec.getInputFormat();
            if (in.remaining() > 0) {
                differences.add(in.remaining() - format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2);
            }
            out.put(in);
        });
        // The 18×18 frame and the 24×20 ending image differ from the 16×16 the encoder advertises.
        // Yet each of the three inputs fed must match the configured size exactly.
        write("frames/001.jpg", jpeg(18, 18));
        write("ending/001.jpg", jpeg(24, 20));
        sdk.GenerateVideoUnity(cached("frames").getPath(), cached("out.mp4").getPath(), 10,
                "{\"EndingImageFolder\": \"" + cached("ending").getPath() + "\"}");
        assertEquals(Collections.singletonList("1"), videoResults(1));
        assertEquals(Arrays.asList(0, 0, 0), differences);
    }

    @Test
    public void anUndecodableImageIsNeitherSavedNorShared() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Undecodable bytes make the save report "1" and the share report "0", and neither inserts
        // a gallery entry.
        sdk.SavePicture(Base64.encodeToString("not a picture".getBytes(), Base64.DEFAULT));
        sdk.shareImage(write("notes.jpg", "not a picture".getBytes()).getPath());
        assertEquals(Collections.singletonList("1"), messages("OnSaveToPhotoAlbumResultMessage"));
        assertEquals(Collections.singletonList("0"), messages("OnSharePictureResult"));
        assertTrue(gallery.entries.isEmpty());
    }

    @Test
    public void grantAfterADeniedPictureAndShareResumesOnlyTheVideoSave() throws IOException {
        // Both of the first two requests are denied, so the picture save and the image share are
        // dropped.
        sdk.SavePicture(Base64.encodeToString(jpeg(8, 6), Base64.DEFAULT));
        answerStorageRequest(false);
        sdk.shareImage(write("shot.jpg", jpeg(4, 4)).getPath());
        answerStorageRequest(false);
        byte[] video = "video bytes".getBytes();
        sdk.SaveVideo(write("clip.mp4", video).getPath());
        // The grant resumes only the video save pending at that moment: one gallery entry holding
        // the video's bytes and no share chooser started.
        answerStorageRequest(true);

        assertEquals(Collections.singletonList(""), messages("OnSaveVideoToAlbumResultMessage"));
        assertEquals(1, gallery.entries.size());
        assertArrayEquals(video, gallery.bytes(0));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** The device's AVC encoder, taking planar frames into buffers of the given size. */
    private static void installEncoder(int bufferBytes, ShadowMediaCodec.CodecConfig.Codec codec) {
        // Listed as an encoder for AVC that takes YUV420 planar input, with 16×16 as its
        // capability format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16))
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build())
                .build());
        // Input and output buffers are bufferBytes each, and codec decides what each input buffer
        // becomes in the output.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(bufferBytes, bufferBytes, codec));
    }

    /** The video results the game received, once there are as many as expected or 5 s have passed. */
    private static List<String> videoResults(int expected) throws InterruptedException {
        // Polls every 10 ms, at most 500 times (about 5 s); messages idles the main looper on each
        // check, so posted results are counted.
        for (int i = 0; i < 500 && messages("OnCreateVideoResult").size() < expected; i++) {
            Thread.sleep(10);
        }
        return messages("OnCreateVideoResult");
    }

    private File cached(String name) {
        return new File(activity.getCacheDir(), name);
    }

    /** Answers the system permission screen that the request started. */
    private void answerStorageRequest(boolean granted) {
        // The permission request shows up as an activity started for result with StorageCenter's
        // request code.
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StorageCenter.REQUEST_EXTERNAL_STORAGE, screen.requestCode);
        if (granted) {
            // The grant is recorded before the result is delivered, so a permission check made
            // while handling the result already sees it.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        // The result carries the permission name and its grant state in the extras the system
        // permission screen returns.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Checks the chooser started for result, answers it as the share sheet would, returns its send intent. */
    private Intent chooserFor(int requestCode, String type) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // Replying RESULT_OK with no data lets the share's result handling report to the game.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return send;
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid red fill gives the JPEG real pixels to encode and decode.
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    private File write(String name, byte[] content) throws IOException {
        File file = cached(name);
        // Creates any missing parent folders, so names such as frames/001.jpg can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(content);
        }
        return file;
    }

    /**
     * The device's wallpaper service. Robolectric's own ShadowWallpaperManager cannot load on SDK 35
     * (its methods name android.app.wallpaper.WallpaperDescription, an SDK 36 class).
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static so tests can read it after WallpaperManager calls setBitmap; nothing resets it
         * between tests.
         */
        static Bitmap home;

        @Implementation
        protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
            // Only a call whose flags include FLAG_SYSTEM sets home, so a lock-only call leaves it
            // alone. Returning 1, a non-zero id, tells WallpaperManager's caller the wallpaper was
            // set.
            if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                home = fullImage;
            }
            return 1;
        }
    }

    /** The device's media store: keeps every entry inserted into the gallery and the bytes written to it. */
    public static class Gallery extends ContentProvider {
        final List<ContentValues> entries = new ArrayList<>();
        final List<ByteArrayOutputStream> contents = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are copied, so later changes made by the caller do not alter the kept
            // entry.
            entries.add(new ContentValues(values));
            contents.add(new ByteArrayOutputStream());
            // Ids count from 1: the first insert gets id 1 and sits at index 0 of entries and
            // contents.
            Uri entry = ContentUris.withAppendedId(uri, entries.size());
            // Registering the stream makes openOutputStream on this Uri write into contents, which
            // bytes reads back.
            shadowOf(getContext().getContentResolver()).registerOutputStream(entry, contents.get(contents.size() - 1));
            return entry;
        }

        byte[] bytes(int index) {
            return contents.get(index).toByteArray();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries return null; these tests only insert entries and write to them.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
