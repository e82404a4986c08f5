package com.gallaria.image;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.gallaria.cisframework.CISApplication;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Audio encoder
 */
public class AudioRecorder extends Handler {

    public static final String TAG = "image-AudioRecorder";

    public static final int MSG_START_MUX = 1;
    public static final int MSG_RELEASE = 2;
    public static final int MSG_RECORD_RELEASED = 3;
    public static final int MSG_PAUSE = 4;
    public static final int MSG_RESUME = 5;

    private final ScreenRecorder.WorkerHandler mScreenRecorder;
    private final Config.Audio mAudioConfig;   //Audio configuration parameters
    private final MediaMuxer mMuxer;
    private final MediaProjection mMediaProjection;
    private MediaCodec mEncoder;
    /**
     * Stays -1 until onOutputFormatChanged adds the track.
     */
    private int mMuxTrackId = -1;  //Mux Track's id

    public HandlerThread mRecordAudioThread;
    public RecordAudioHandler mRecordAudioHandler;

    private boolean hasMuxStarted;
    /**
     * Parallel lists: entry i of each belongs to the same output buffer.
     */
    private final LinkedList<Integer> pendingOutputBufferIndex = new LinkedList<>();
    private final LinkedList<MediaCodec.BufferInfo> pendingOutputBufferInfo = new LinkedList<>();

    private final MediaCodec.Callback callback = new MediaCodec.Callback() 
	{
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            Message.obtain(mRecordAudioHandler, MSG_RELEASE, index, 0, codec).sendToTarget(); //Pass the free input buffer index to the record thread
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index,
                                            MediaCodec.BufferInfo info) {
            try {
                // Outputs arriving before the muxer starts are kept, not released, so the codec
                // holds them until MSG_START_MUX writes them. This runs on the codec's looper, not
                // the audio thread, so the check and the list share a lock with MSG_START_MUX.
                synchronized (pendingOutputBufferIndex) {
                    if (!hasMuxStarted) {
                        pendingOutputBufferIndex.add(index);
                        pendingOutputBufferInfo.add(info);
                        Log.w(TAG, "cache");
                        return;
                    }
                }
               // While paused (lastPauseTime nonzero), output is released without being written,
               // so paused audio is dropped.
               if(lastPauseTime == 0)
				encodeToTrack(index, info); //Start coding
                codec.releaseOutputBuffer(index, false); //Free buffers
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            CISApplication.LogE(TAG, "MediaCodec error,", e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // MediaMuxer needs every track added before it starts, so a second format change after
            // mux start cannot be handled.
            if (hasMuxStarted) {
                throw new IllegalStateException("output format already changed!");
            }
            CISApplication.LogD(TAG, "BUFFER_FLAG_CODEC_CONFIG changed");
			//Get the encoded mediaFormat
            MediaFormat newFormat = mEncoder.getOutputFormat();
            mMuxTrackId = mMuxer.addTrack(newFormat); //Adding tracks
            CISApplication.LogD(TAG, "Output format: " + newFormat + ", track: " + mMuxTrackId);
            Message.obtain(mScreenRecorder, ScreenRecorder.MSG_ADD_TRACK, ScreenRecorder.FLAG_RECORDER_AUDIO, 0).sendToTarget(); //Tell mScreenRecorder that the audio track is ready for muxing
        }
    };

    /**
     * @param looper Handler looper
     * @param config Audio configuration
     * @param mediaProjection MediaProjection instance
     * @param muxer MediaMuxer
     * @param recorderHandler The Handler of the mScreenRecorder
     */
    public AudioRecorder(Looper looper, Config.Audio config, MediaProjection mediaProjection,
						 MediaMuxer muxer, ScreenRecorder.WorkerHandler recorderHandler) {
        super(looper);
        mAudioConfig = config;
        mMediaProjection = mediaProjection;
        mMuxer = muxer;
        mScreenRecorder = recorderHandler;
        prepareEncoder(); //Call the prepareEncoder function
    }

    @Override
    public void handleMessage(Message msg) {
        int index;
        switch (msg.what)
		{
            case MSG_START_MUX:
				CISApplication.LogD(TAG, "BUFFER_FLAG_CODEC_CONFIG start mux");
				// check pending
                synchronized (pendingOutputBufferIndex) {
                    if (!pendingOutputBufferIndex.isEmpty()) {
                        for (int i = 0; i < pendingOutputBufferIndex.size(); i++) {
                            index = pendingOutputBufferIndex.get(i);
                            encodeToTrack(index, pendingOutputBufferInfo.get(i));
                            mEncoder.releaseOutputBuffer(index, false);
                        }
                        pendingOutputBufferIndex.clear();
                        pendingOutputBufferInfo.clear();
                    }
                    hasMuxStarted = true;
                }
                break;
            case MSG_RELEASE:
                // Pending input-buffer messages on the record thread are discarded, and teardown
                // is put first so no stale input work runs before it.
                mRecordAudioHandler.removeMessages(MSG_RELEASE);
                Message msg1 = Message.obtain(mRecordAudioHandler, MSG_RECORD_RELEASED);//Post MSG_RECORD_RELEASED to the front of the mRecordAudioHandler queue
                mRecordAudioHandler.sendMessageAtFrontOfQueue(msg1);
                break;
            case MSG_RECORD_RELEASED:
                release();
                Message.obtain(mScreenRecorder, ScreenRecorder.MSG_SUB_RECORDER_RELEASE, ScreenRecorder.FLAG_RECORDER_AUDIO, 0).sendToTarget();//Tell mScreenRecorder that the audio side has been released
                break;
			case MSG_PAUSE:
				pause();
				break;
			case MSG_RESUME:
				resume();
				break;
        }
    }

    //Audio resource allocation
    private void prepareEncoder()
    {
        mEncoder = mAudioConfig.createMediaCodec();//Call createMediaCodec to create an MC
        if (mEncoder == null)
		{
            throw new UnsupportedOperationException("Cannot find audio's mediacodec");
        }
        mEncoder.setCallback(callback);//mEncoder sets the callback to a NEW CallBack, which is the specific resource callback that we instantiate and describe above
        mEncoder.start();//Start mEncoder
        mRecordAudioThread = new HandlerThread("image-RecordAudioHandler"); //Create a new thread
        mRecordAudioThread.start();  //Start mRecordAudioThread
        mRecordAudioHandler = new RecordAudioHandler(mRecordAudioThread.getLooper(), //Create a RecordAudioHandler on the mRecordAudioThread's looper
                mAudioConfig, mMediaProjection, AudioRecorder.this);
    }

    private long mPtsOffset;
	
	private long mLastPts;

    /**
     * The first nonzero timestamp becomes the offset, so the track starts at 0. For example,
     * 5,000,000 becomes 0 and 5,023,220 becomes 23,220. Results are clamped to stay
     * non-decreasing, as MediaMuxer requires per track.
     */
    private void resetPts(MediaCodec.BufferInfo info)
	{
        if (mPtsOffset == 0)
		{
            mPtsOffset = info.presentationTimeUs;
            info.presentationTimeUs = 0;
        } else {
            info.presentationTimeUs -= mPtsOffset;
        }
		if(info.presentationTimeUs < mLastPts)
		{
			info.presentationTimeUs = mLastPts;
		}
		mLastPts = info.presentationTimeUs;
    }

    private void encodeToTrack(int index, MediaCodec.BufferInfo info)
	{
        ByteBuffer encodedData = mEncoder.getOutputBuffer(index);//Encoded output buffer at the given index
        // Codec-specific data reaches the muxer through the output format, so this buffer is
        // emptied rather than written as a sample.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
		{
            CISApplication.LogD(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            info.size = 0;
        }
        boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;//Whether the data at the current index is eOS
        if (eos)
		{
            CISApplication.LogD(TAG,  "enter eos");
        }
        // Empty buffers are dropped, but an empty end-of-stream buffer is still written so the
        // muxer sees the flag.
        if (info.size == 0 && !eos)
		{
            CISApplication.LogD(TAG, "info.size == 0, drop it.");
            encodedData = null;
        } else {
            if (info.presentationTimeUs != 0)  // maybe 0 if eos
				resetPts(info);
            CISApplication.LogD(TAG, "got buffer, info: size=" + info.size
                    + ", presentationTimeUs=" + info.presentationTimeUs
                    + ", offset=" + info.offset);
        }
        if (encodedData != null)
		{
            // Limits the buffer to the valid bytes described by info.
            encodedData.position(info.offset);
            encodedData.limit(info.offset + info.size);
            mMuxer.writeSampleData(mMuxTrackId, encodedData, info);
        }

    }

    //Resource release
    private void release()
    {
        //mEncoder resources are released
        if (mEncoder != null)
		{
            // The codec is stopped before release, and quitSafely lets messages already queued on
            // the record thread finish.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mRecordAudioThread != null)
		{
            mRecordAudioThread.quitSafely();
            mRecordAudioThread = null;
        }
        mRecordAudioHandler = null;
    }
	
	private void pause()
	{
		// Microseconds on the elapsedRealtime clock. A nonzero value marks the paused state.
		lastPauseTime = SystemClock.elapsedRealtimeNanos() / 1000;
	}
	private void resume()
	{
		if(lastPauseTime != 0)
		{
			// The pause length is added to the offset. A 2-second pause adds 2,000,000 µs, so
			// resumed audio continues right after the last pre-pause timestamp.
			mPtsOffset += (SystemClock.elapsedRealtimeNanos() / 1000 - lastPauseTime);
			lastPauseTime = 0;
		}
	}
	/**
	 * 0 means not paused.
	 */
	private long lastPauseTime = 0;
	
}
