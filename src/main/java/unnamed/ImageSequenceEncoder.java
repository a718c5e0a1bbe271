/*
 * Turns a folder of JPEG frames, plus optional ending frames, into an H.264 MP4 file using
 * MediaCodec and MediaMuxer. startEncode checks device support and whether another run is active,
 * reads the JSON options, and has the inner ImageProvider build the ordered frame list and read
 * the frame size from its first entry. A worker thread then configures the codec and muxer, and
 * feedFrames pulls each bitmap, converts it to YUV and queues it. drainEncoder writes the encoded
 * output into the muxer, and release tears everything down before the callback gets the final
 * status on the UI thread. The static flags encoding and muxerStarted are shared by every instance
 * and gate whether a new run may begin.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Callers normally reach this through getInstance; the constructor picks the codec color format
 * once.
 */
public class ImageSequenceEncoder {

    /**
     * Static and shared by the outer class; the inner ImageProvider declares its own logTag field,
     * which hides this one there.
     */
    public static	String	logTag = "==UnityMediaCodec==";
    public static        String getLogTag()
    {
        return logTag;
    }
    /**
     * Both methods are invoked through Activity.runOnUiThread from the worker, except the early
     * rejections in startEncode, which call OnFinish directly on the caller's thread.
     */
    public	interface	EncodeCallback
    {
        void	OnProgress(float progress);		//进度（0-1）
        void	OnFinish(int status, String extraMsg);			//status = 0:正常结束  -1:合成出错  1:设备不支持  2:正在合成中  3:没有图片序列帧
    }
    //序列帧图片提供者
    public class ImageProvider
    {
        public String logTag = "=====UnityImageProvider=====";

        public EncodeCallback listener;
        public Point	size;
        public Activity activity;
        /**
         * Index of the last frame handed out; -1 means nothing has been read yet, so the first
         * nextFrame call returns entry 0.
         */
        public int		index = -1;
        public String outputPath;
        /**
         * Holds the full ordered frame list, with repeated paths for held frames; null until setup
         * runs and again after reset.
         */
        public List<String> imagePaths = null;

        //开头停留帧数
        public int leadingFrames = 1;

        /**
         * Leaves activity and leadingFrames as they are, so a later setup only needs to supply the
         * other fields.
         */
        public void reset()
        {
            index = -1;
            listener = null;
            size = null;
            outputPath = null;
            imagePaths = null;
        }

        public int getWidth()
        {
            return size.x;
        }

        public int getHeight()
        {
            return size.y;
        }

        public int getFrameCount()
        {
            return imagePaths.size();
        }

        public String getOutputPath()
        {
            return outputPath;
        }

        /**
         * Builds the list as leadingFrames copies of the main folder's last image, then the main
         * images, then lastFrameStay copies of the last image, then the ending images. For
         * example, 3 main images with leadingFrames 1 and lastFrameStay 2 give 1+3+2 = 6 entries
         * before the ending frames are added.
         */
        public void	setup(Activity activity, final String imagesFolder, final String endingFolder, int lastFrameStay, String outputPath, EncodeCallback listener)
        {
            index = -1;

            this.outputPath = outputPath;
            this.listener = listener;
            this.activity = activity;
            imagePaths = listImages(imagesFolder, leadingFrames, lastFrameStay);

            //在序列帧图片的后面追加片尾的图片序列帧
            List<String> endImagePaths =listImages(endingFolder,0,0);
            imagePaths.addAll(endImagePaths);

            // The encoder size comes from whichever path is first; with leadingFrames above 0 that
            // is the last image of the main folder.
            loadSize(imagePaths.size() > 0 ? imagePaths.get(0) : null);
        }

        /**
         * Decodes the whole bitmap only to read its dimensions; a null path or a failed decode
         * falls back to 256x256.
         */
        public final	void	loadSize(String path)
        {
            Bitmap bm = null;
            if(path != null)
            {
                bm = BitmapFactory.decodeFile(path);
            }
            if(bm != null)
            {
                size = new Point(bm.getWidth(), bm.getHeight());
            }
            else
            {
                size = new Point(256, 256);
            }
        }

        //列出指定文件夹下所有的序列帧图片，按名称排序（需要自行获取权限）
        public final List<String>	listImages(String folder, int leadingCopy, int trailingCopy)
        {
            // Returns an empty list for a null, empty, missing or non-directory folder, or when
            // File.list returns null.
            List<String> list = new ArrayList<>();
            if(folder != null && !folder.isEmpty())
            {
                File f = new File(folder);
                if(f.exists() && f.isDirectory())
                {
                    String[] sub = f.list();
                    if(sub != null && sub.length > 0)
                    {
                        for (int i = 0; i < sub.length; i++) {
                            // The suffix match is case-sensitive, so names ending in ".JPG" or
                            // ".jpeg" are skipped.
                            if(sub[i].endsWith(".jpg"))
                            {
                                list.add(f.getAbsolutePath() + "/" + sub[i]);
                            }
                        }
                    }
                }
            }

            // The sort is a plain string order on full paths, so "f10.jpg" sorts before "f2.jpg";
            // frame names need zero padding to keep numeric order.
            Collections.sort(list);
            if(list.size() > 0)
            {
                //复制末帧
                String last = list.get(list.size() - 1);
                // Each insertion at position 0 adds the same last path, so the order among the
                // copies does not matter; a count of 0 or less adds nothing.
                if(leadingCopy > 0)
                {
                    for (int i = 0; i < leadingCopy; i++) {
                        //在首位插入该帧
                        list.add(0, last);
                    }
                }

                if(trailingCopy > 0)
                {
                    for (int i = 0; i < trailingCopy; i++) {
                        //追加到列表末尾
                        list.add(last);
                    }
                }
            }

            for(String s : list)
            {
                Log.d(logTag, s);
            }
            return	list;
        }

        /**
         * Pre-increments the shared index, so frames must be requested strictly in order from a
         * single thread.
         */
        public	Bitmap nextFrame()
        {
            index ++;
            return decodeFrame(index);
        }

        public final	Bitmap decodeFrame(int index)
        {
            Bitmap result = null;
            // An out-of-range index returns null and reports no progress.
            if(imagePaths != null && index >= 0 && index < imagePaths.size())
            {
                //解码序列帧中的图片
                String path = imagePaths.get(index);
                result = BitmapFactory.decodeFile(path);
                // Progress counts the frame just decoded, so index 9 of 20 frames reports (9+1)/20
                // = 0.5 and the last frame reports 1.0.
                float progress = (float)(index + 1) / imagePaths.size();
                reportProgress(progress);
            }
            return result;
        }

        public final void	reportProgress(final float progress)
        {
            if(listener != null && activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked again because reset may clear it between posting
                        // the Runnable and its run on the UI thread.
                        if(listener != null)
                        {
                            listener.OnProgress(progress);
                        }
                    }
                });
            }
        }
    }

    public MediaCodec codec;
    public MediaMuxer muxer;
    /**
     * Set true before the worker starts and again inside feedFrames, cleared by release or when
     * the end of stream is queued; being static, it blocks a second start from any instance.
     */
    public static  boolean	encoding;
    public ImageProvider imageProvider;
    public static	ImageSequenceEncoder instance;
    public EncodeCallback callback;
    /**
     * Chosen by selectColorFormat and read by configureEncoder and bitmapToYuv, so the encoder
     * input layout and the conversion always agree.
     */
    public	int	colorFormat = 0;	//如果0，表示不支持
    public Activity activity;
    public int frameRate;			//合成视频的帧率

    /**
     * Set in drainEncoder once the track is added and cleared in release after stop; canStart
     * refuses to begin while it is true.
     */
    public static	boolean	muxerStarted = false;
    /**
     * Assigned by muxer.addTrack on the first output format change and used for every
     * writeSampleData call.
     */
    public	int	trackIndex;

    /**
     * Both flags must be false, so a run that has not yet finished release still blocks a new one.
     */
    public	boolean	canStart()
    {
        //可以开始的条件为：当前没有在编码 且 混合器也未启动
        return !encoding && !muxerStarted;
    }

    /**
     * Runs configure, feed and release on a new thread each call; startEncode must set up
     * imageProvider and frameRate before this.
     */
    public final void startEncoding() {
        //用一个子线程来处理
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                // On success the callback receives status 0 with the output path; on any exception
                // it gets -1 with the exception message instead.
                String msg = imageProvider.getOutputPath();
                int status = 0;
                try {
                    Log.d(getLogTag(), " 开始合成");
                    // Both sides are rounded down to a multiple of 4, e.g. 1083x1922 becomes
                    // 1080x1920, so the encoder size can be below the provider's size.
                    configureEncoder(roundDownTo4(imageProvider.getWidth()), roundDownTo4(imageProvider.getHeight()), imageProvider.getOutputPath());
                    feedFrames(null);
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    //发送错误信息,status设置为-1
                    status = -1;
                    msg = e.getMessage();
                }
                finally
                {
                    // Runs even on failure, and before notifyFinish, so the codec and muxer are
                    // closed, the flags are cleared and canStart is true when the callback runs.
                    release();
                    Log.d(getLogTag(), " 合成结束");
                    notifyFinish(status,msg);
                }
            }
        }.start();
    }

    //初始化
    public void		init()
    {
        //如果尚未选择颜色格式，则进行选择
        if (colorFormat==0)
        {
            // selectColorFormat never returns 0 or less, so after the first init colorFormat holds
            // a YUV420 planar or semi-planar constant.
            colorFormat = selectColorFormat();
        }

        //初始化视频图片提供者
        if(imageProvider==null)
        {
            imageProvider = new ImageProvider();
        }
    }
    /**
     * Constructing queries the device codec list through selectColorFormat.
     */
    public ImageSequenceEncoder() {
        //在构造函数中进行初始化
        init();
    }

    //获取编码器单例
    public static ImageSequenceEncoder getInstance()
    {
        // Lazily created on first call and kept in a static field for every later caller.
        if(instance == null)
        {
            instance = new ImageSequenceEncoder();
        }
        return instance;
    }


    //判断设备是否支持相关格式
    public boolean	isEncoderSupported()
    {
        // MediaMuxer requires API 18, so older devices report unsupported and startEncode returns
        // status 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        else if (colorFormat <= 0)
        {
            return false;
        }
        else{
            return true;
        }
    }

    //将ARGB格式转换成为NV12
    public final void convertToSemiPlanarYuv(byte[] yuv, int[] argb, int w, int h)
    {
        // Writes a w*h luma plane, then interleaved U,V pairs starting at frameSize; w and h are
        // expected to be even, which roundDownTo4 guarantees.
        final int frameSize = w * h;

        int yIndex = 0;
        int uvIndex = frameSize;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < h; j++)
        {
            for (int i = 0; i < w; i++)
            {
                // The alpha byte is masked off. The coefficients below are BT.601 limited-range
                // values scaled by 256; for white (255,255,255), Y = (220*255+128)>>8 + 16 =
                // 219+16 = 235 and U = V = 128, while black gives Y = 16.
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                //通过RGB计算YUV
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                //对YUV值进行范围正则化
                yuv[yIndex++] = (byte) (Y < 0 ? 0 : (Y > 255 ? 255 : Y));
                // With an even width, index and column share parity, so one chroma pair is written
                // per 2x2 block; a 4x4 frame gets pairs at rows 0 and 2, columns 0 and 2, which is
                // 4 pairs or 8 bytes filling the buffer's last frameSize/2.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (byte) (U < 0 ? 0 : (U > 255 ? 255 : U));
                    yuv[uvIndex++] = (byte) (V < 0 ? 0 : (V > 255 ? 255 : V));
                }

                index++;
            }
        }
    }

    //将ARGB格式转换为YUV
    public final void	convertToPlanarYuv(byte[] yuv, int[] argb, int w, int h) {
        // Same arithmetic as the semi-planar variant, but U and V go to separate quarter-size
        // planes instead of being interleaved.
        final int frameSize = w * h;

        int yIndex = 0;
        int uIndex = frameSize;
        // The V plane starts after the Y plane and the U plane; for 4x4 that is Y at 0..15, U at
        // 16..19 and V at 20..23.
        int vIndex = frameSize + frameSize/4;

        int R, G, B, Y, U, V;
        int index = 0;
        for (int j = 0; j < h; j++)
        {
            for (int i = 0; i < w; i++)
            {
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                //通过RGB计算YUV
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                //对YUV值进行范围正则化
                yuv[yIndex++] = (byte) (Y < 0 ? 0 : (Y > 255 ? 255 : Y));
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[vIndex++] = (byte) (V < 0 ? 0 : (V > 255 ? 255 : V));
                    yuv[uIndex++] = (byte) (U < 0 ? 0 : (U > 255 ? 255 : U));
                }

                index++;
            }
        }
    }

    /**
     * width and height must not exceed the bitmap's size, since getPixels reads the top-left width
     * x height region with a stride of width.
     */
    public final	byte[]	bitmapToYuv(int width, int height, Bitmap bmp)
    {
        int[] colors = new int[width * height];
        bmp.getPixels(colors, 0, width, 0, 0, width, height);

        // A YUV420 frame is 1.5 bytes per pixel, e.g. 1920x1080 needs 2073600*3/2 = 3110400 bytes,
        // and this must fit the codec's input buffer.
        byte[] yuv = new byte[width * height * 3 / 2];

        // Any other colorFormat leaves the array unconverted; selectColorFormat only ever picks
        // one of these two values.
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
        {
            //如果是Planar模式
            convertToPlanarYuv(yuv, colors, width, height);
        }
        else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        {
            //如果是NV12模式
            convertToSemiPlanarYuv(yuv, colors, width, height);
        }

        return yuv;
    }

    //计算每一帧的时间戳（微秒）
    public final	long	getPresentationTimeUs(long frameIndex)
    {
        // Timestamps step by 1000000/frameRate microseconds, so frame 30 at 30 fps gives 1000000 +
        // 132 = 1000132; frameRate must not be 0 or this division throws.
        return (frameIndex * 1000000) / frameRate + 132;
    }

    public final	int	roundDownTo4(int value)
    {
        // Integer division truncates, so 1083 gives 270*4 = 1080, and values 0 to 3 give 0.
        return (value / 4) * 4;
    }

    /**
     * firstImage, when non-null, is used for frame 0 instead of asking the provider; startEncoding
     * passes null. frameIndex counts queued input buffers, so it also gives each frame's
     * timestamp.
     */
    public void feedFrames(Bitmap firstImage) throws InterruptedException
    {
        encoding = true;
        int TIMEOUT_USEC = 10000;
        int frameIndex = 0;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        //获取一个输入缓冲区的数组
        ByteBuffer[] inputBuffers = null;
        // Below Lollipop the input buffers are fetched once as an array and indexed by the
        // dequeued buffer number; from Lollipop getInputBuffer is used per index.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = codec.getInputBuffers();
        }

        Bitmap bmp = firstImage;

        while (encoding)
        {
            // Waits up to 10 ms for a free input buffer; a negative result means none is free yet.
            int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0)
            {
                long presentationTimeUs =  getPresentationTimeUs(frameIndex);
                // After the last frame an empty buffer carrying END_OF_STREAM is queued at the
                // next timestamp, then the output is drained until the codec emits its own
                // end-of-stream buffer.
                if(frameIndex >= imageProvider.getFrameCount())
                {
                    //如果超出了序列帧
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    encoding = false;
                    // Passing true makes drainEncoder keep polling until END_OF_STREAM appears, so
                    // every encoded frame reaches the muxer before release.
                    drainEncoder(true, bufferInfo);
                    break;
                }
                else
                {
                    //生成像素数据来填充压缩器的输入缓冲区
                    if(bmp == null)
                    {
                        bmp = imageProvider.nextFrame();
                    }
                    // The first frame of the list sets the encoder size in configureEncoder, rounded
                    // down to a multiple of 4. Each frame is scaled to that first frame's size and
                    // converted at the same rounded size.
                    bmp = Bitmap.createScaledBitmap(bmp, imageProvider.getWidth(), imageProvider.getHeight(), true);
                    byte[]	data = bitmapToYuv(roundDownTo4(bmp.getWidth()), roundDownTo4(bmp.getHeight()), bmp);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ByteBuffer buffer = inputBuffers[index];
                        buffer.clear();
                        buffer.put(data);
                    } else {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        buffer.put(data);
                    }
                    //将数据送入编码器
                    codec.queueInputBuffer(index, 0, data.length, presentationTimeUs, 0);

                    drainEncoder(false, bufferInfo);
                    //将bmp置空，通知生成下一帧
                    bmp = null;
                }
                // Increments only when an input buffer was obtained, so a timed-out dequeue
                // retries the same frame with the same timestamp.
                frameIndex++;
            }
            else
            {
                Log.i(logTag, "input buffer not available");
                //休眠一小会再次尝试获取
                try {
                    // An interrupt is rethrown, and startEncoding's catch turns it into status -1.
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    throw e;
                }
            }
        }
    }


    //将数据写入混合器
    public final void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo bufferInfo)
    {
        // With endOfStream false it returns as soon as the codec has no output ready; with true it
        // loops until a buffer flagged END_OF_STREAM is released.
        final int TIMEOUT_USEC = 10000;
        ByteBuffer[] encoderOutputBuffers = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) encoderOutputBuffers = codec.getOutputBuffers();

        // Any exception from signalEndOfInputStream is ignored; feedFrames has already queued
        // END_OF_STREAM on an input buffer.
        if (endOfStream) {
            try {
                codec.signalEndOfInputStream();
            } catch (Exception e) {
            }
        }

        while (true)
        {
            int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
            {
                if (!endOfStream)
                {
                    break;      // out of while
                }
                else
                {
                    Log.i(logTag, "no output available, spinning to await EOS");
                }
            }
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // The muxer accepts a track only before start, so a second format change cannot be
                // added and aborts the run.
                if(muxerStarted)
                {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat format = codec.getOutputFormat();
                // The muxer must be started here and not in configureEncoder, because addTrack
                // needs the format, with its codec config data, that the encoder reports once it
                // begins producing output.
                trackIndex = muxer.addTrack(format);
                //启动混合器
                muxer.start();
                muxerStarted = true;
            }
            else if (encoderStatus < 0)
            {
                Log.i(logTag, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            }
            else // encoderStatus >= 0
            {
                ByteBuffer encodedData = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    encodedData = encoderOutputBuffers[encoderStatus];
                }
                else
                {
                    encodedData = codec.getOutputBuffer(encoderStatus);
                }
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(logTag, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    bufferInfo.size = 0;
                }

                // Only non-empty samples are written; config buffers were zeroed above, so they
                // fall through to release without reaching the muxer.
                if (bufferInfo.size != 0)
                {
                    if (!muxerStarted)
                    {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    // The buffer's position and limit are set to the BufferInfo window so
                    // writeSampleData reads exactly this sample.
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    Log.d(logTag, "BufferInfo: " + bufferInfo.offset + "," + bufferInfo.size + "," + bufferInfo.presentationTimeUs);

                    try{
                        // A failed write is logged and skipped, so the run continues and the file
                        // lacks that sample.
                        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                    }
                    catch(Exception e){
                        Log.i(logTag, "Too many frames");
                    }
                }

                // Every dequeued output buffer is returned to the codec, written or not, otherwise
                // the encoder runs out of output buffers.
                codec.releaseOutputBuffer(encoderStatus, false);

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    if (!endOfStream)
                    {
                        Log.i(logTag, "reached end of stream unexpectedly");
                    }
                    else
                    {
                        Log.i(logTag, "end of stream reached");
                    }
                    break;
                }
            }
        }
    }

    //开始编码
    //activity: 当前的活动窗口
    //imagesFolder: 存放序列帧的文件夹路径
    //targetVideo： 合成的视频输出路径
    //frameRate ：视频帧率
    //listener：进度回调接口
    public void	startEncode(Activity activity, final String imagesFolder, String targetVideo, int frameRate, String configJson, EncodeCallback listener)
    {
        // Rejections (1 unsupported, 2 busy, 3 no frames) call the listener directly and return
        // without touching the previous callback, activity or frameRate.
        if(!isEncoderSupported())
        {
            //如果当前设备不支持编码
            if(listener != null)
            {
                listener.OnFinish(1, "设备不支持");
            }
            return;
        }

        if(!canStart())
        {
            //当前已经启动了编码
            if(listener != null)
            {
                listener.OnFinish(2, "正在合成中，请稍候重试");
            }
            return;
        }

        // Defaults: no ending folder and no held last frame.
        String endingFolder="";
        int	lastFrameStay = 0;

        //unity传来的json为空，直接填默认值
        if(configJson != null && !configJson.isEmpty())
        {
            try
            {
                JSONTokener jsonTokener=new JSONTokener(configJson);
                // A top-level JSON value that is not an object throws ClassCastException, which
                // the catch below swallows, so the defaults stay.
                JSONObject jsonObject= (JSONObject) jsonTokener.nextValue();
                if(jsonObject!=null)
                {
                    //判断当前是否有字段值
                    if (jsonObject.has("EndingImageFolder")) {
                        endingFolder = jsonObject.get("EndingImageFolder").toString();
                    }
                    float stay = 0;
                    if (jsonObject.has("LastFrameStayTime")) {
                        stay = Float.parseFloat(jsonObject.get("LastFrameStayTime").toString());
                    }
                    // Seconds become a frame count using the frameRate argument, truncated toward
                    // zero: 1.5 s at 30 fps gives 45 extra frames and 0.01 s gives 0.
                    lastFrameStay = (int)(stay * frameRate);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty or missing imagesFolder still lets ending frames form the whole list.
        imageProvider.setup(activity, imagesFolder, endingFolder, lastFrameStay, targetVideo, listener);

        // The count includes leading, held and ending copies, so it is 0 only when neither folder
        // has a .jpg file.
        if(imageProvider.getFrameCount() == 0)
        {
            //如果没有序列帧
            imageProvider.reset();
            if(listener != null)
            {
                listener.OnFinish(3, "没有序列帧");
            }
            return;
        }

        // These are set only after every early return, so a rejected call leaves the previous
        // callback untouched. encoding is set before the worker starts, so canStart() refuses a
        // second call at once.
        this.activity = activity;
        this.callback = listener;
        this.frameRate = frameRate;
        encoding = true;
        startEncoding();
    }

    /**
     * Posts to the UI thread only when both callback and activity are set; otherwise the status is
     * dropped.
     */
    public final	void	notifyFinish(final int status, final String extraMsg)
    {
        if(callback != null && activity != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because callback may change before the
                    // Runnable runs.
                    if(callback != null)
                    {
                        callback.OnFinish(status, extraMsg);
                    }
                }
            });
        }
    }

    //配置编码器和混合器
    public void configureEncoder(int width, int height, String outputPath) throws IOException
    {
        //配置输出格式和色彩空间
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // The input layout declared here must match what bitmapToYuv writes, which is why both
        // read the same colorFormat.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // 4*1024*1024 = 4194304 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // MediaFormat gives this key in seconds, so a key frame is requested every 10 seconds of
        // video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        try
        {
            // The muxer opens outputPath for writing here; an IOException from either constructor
            // propagates, and release later frees whichever object was created.
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);

            //创建一个混合器
             muxer =new MediaMuxer(outputPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        }
        catch (IOException e)
        {
            throw e;
        }
        //将编码器置于已配置状态
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // configure must come before start; after start the codec accepts input buffers in
        // feedFrames.
        codec.start();
    }

    //释放编码器
    public void release()
    {
        // Clearing encoding first also stops a feedFrames loop if release runs while it is active.
        encoding = false;

        if(codec != null)
        {
            //首先停止编码器，然后再释放它
            try
            {
                // stop precedes release; any failure is printed and the field is still cleared so
                // the next run starts fresh.
                codec.stop();
                codec.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            codec = null;
        }

        if(muxer != null)
        {
            // stop() is called only on a started muxer. An unstarted muxer is only released.
            if(muxerStarted)
            {
                //如果混合器已经启动了
                try
                {
                    muxer.stop();
                    muxer.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                muxer = null;
                muxerStarted = false;
            }
            else
            {
                // A muxer that never received a format change was never started, so it is only
                // released and muxerStarted stays false.
                muxer.release();
                muxer = null;
            }

        }

        if(imageProvider != null)
        {
            // Clears the frame list, so the provider must be set up again before the next run.
            imageProvider.reset();
        }
    }

    @SuppressLint("NewApi")
    public final MediaCodecInfo[] getCodecInfos() {
        // Below Lollipop codecs are enumerated one by one by index; from Lollipop REGULAR_CODECS
        // lists the codecs usable for normal playback and encoding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
            for (int i = 0; i < mediaCodecInfos.length; i++) {
                mediaCodecInfos[i] =  MediaCodecList.getCodecInfoAt(i);
            }
            return mediaCodecInfos;
        } else {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            return mediaCodecList.getCodecInfos();
        }
    }

    /**
     * Returns the first encoder in list order that supports mimeType, compared case-insensitively,
     * or null if none does.
     */
    public final MediaCodecInfo findEncoder(String mimeType) {
        MediaCodecInfo[] codecInfos = getCodecInfos();
        if (codecInfos == null || codecInfos.length <= 0)
            return null;

        for (MediaCodecInfo codecInfo : codecInfos) {
            if (!codecInfo.isEncoder())
                continue;
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++)
            {
                if (types[j].equalsIgnoreCase(mimeType))
                {
                    return codecInfo;
                }
            }

        }
        return null;
    }
    //获取所有的编码颜色格式
    public	int[]	getColorFormats()
    {
        //查找编码器
        MediaCodecInfo encoderInfo = findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        // Without an AVC encoder an empty array is returned, and selectColorFormat then falls back
        // to its default.
        if (encoderInfo!=null)
        {
            Log.d(logTag, "found "+ encoderInfo.getName() + " supporting: "+ MediaFormat.MIMETYPE_VIDEO_AVC);
            //获取编码器的能力
            MediaCodecInfo.CodecCapabilities capabilities = encoderInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            return	capabilities.colorFormats;
        }
        else
        {
            Log.d(logTag, "found MediaCodec Fail " + " supporting: "+ MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        return	new	int[0];
    }

    //使用FormatYUV420Planar或者FormatYUV420SemiPlanar颜色格式
    public	int	selectColorFormat()
    {
        // Takes the first planar or semi-planar YUV420 format in the encoder's listed order; other
        // formats are skipped because only these two have a converter.
        int[]	colorFormats = getColorFormats();
        int	selectFormat = 0;
        for(int colorFormat : colorFormats)
        {
            if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
            {
                selectFormat = colorFormat;
                break;
            }
        }

        //如果没有找到符合条件的颜色格式，提供默认设置
        if(selectFormat <= 0)
        {
            // Used when the encoder lists neither format, so colorFormat is never left at 0.
            selectFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }

        //返回颜色格式
        return	selectFormat;
    }
}
