/*
 * Encodes the projected screen through a MediaCodec whose input surface backs a mirroring virtual
 * display, and writes samples to the shared muxer. The encoder's asynchronous callback adds the
 * track when the output format arrives and tells the ScreenRecorder worker, which sends
 * MSG_START_MUX once every track is in. Until then output buffers are held in two parallel lists
 * and flushed in order. Pause drops output, resume shifts later timestamps back by the paused
 * time, and MSG_RELEASE frees codec, display and surface before reporting back.
 */
package com.gallaria.image;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.gallaria.cisframework.CISApplication;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class VideoRecorder extends Handler {
    public static final String TAG="image-VideoRecorder";
    public static final int MSG_PAUSE=3;
    public static final int MSG_RESUME=4;
    public static final int MSG_RELEASE=2;
    public static final int MSG_START_MUX =1;
    private static final int MSG_PREPARE = 0;

    private final ScreenRecorder.WorkerHandler mScreenRecorder;
    private Surface mSurface;
    private MediaCodec mEncoder;
    private VirtualDisplay mVirtualDisplay;
    private final MediaMuxer mMuxer;
    private final MediaProjection mMediaProjection;
    private final Config.Video mVideoConfig;
    /**
     * Set in onOutputFormatChanged; -1 until the muxer has accepted the track.
     */
    private int mMuxTrackId=-1;

    private boolean hasMuxStarted;
    /**
     * Entry i of each list describes the same held buffer; pendingOutputBufferIndex is also the
     * lock guarding both lists and hasMuxStarted.
     */
    private final LinkedList<Integer> pendingOutputBufferIndex=new LinkedList<>();
    public final LinkedList<MediaCodec.BufferInfo> pendingOutputBufferInfo=new LinkedList<>();
    private long mLastPts;
    /**
     * Codec time of the first written sample, later grown by each pause; zero means not yet set.
     */
    private long mPtsOffset;

    public VideoRecorder(Looper looper, Config.Video videoConfig, MediaProjection mediaProjection, MediaMuxer muxer, ScreenRecorder.WorkerHandler screenRecorder) {
        super(looper);
        this.mVideoConfig=videoConfig;
        this.mMediaProjection=mediaProjection;
        this.mMuxer=muxer;
        this.mScreenRecorder=screenRecorder;
        // The display starts without a surface and gets the encoder's input surface once the
        // encoder exists, so mirrored frames go straight into the codec.
        this.mVirtualDisplay = mediaProjection.createVirtualDisplay(
                TAG + "-display", mVideoConfig.width,
                mVideoConfig.height, mVideoConfig.dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                null /*Surface*/, null, null);
        prepareVideoEncoder();
        mVirtualDisplay.setSurface(mSurface);
        CISApplication.LogD(TAG,"created virtual display: " + mVirtualDisplay);
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what){
            case MSG_PAUSE:
                pause();
                break;
            case MSG_RESUME:
                resume();
                break;
            case MSG_START_MUX:
                synchronized (pendingOutputBufferIndex) {
                    if (!pendingOutputBufferIndex.isEmpty()) {
                        // Buffers are written in arrival order and each goes back to the codec
                        // after its write; hasMuxStarted turns true under the same lock, so no
                        // buffer can be cached after this flush and left behind.
                        for(int i=0;i<pendingOutputBufferIndex.size();i++){
                            int outputBufferIndex=pendingOutputBufferIndex.get(i);
                            encodeToTrack(outputBufferIndex, pendingOutputBufferInfo.get(i));
                            mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                        }
                        pendingOutputBufferIndex.clear();
                        pendingOutputBufferInfo.clear();
                    }
                    hasMuxStarted=true;
                }
                break;
            case MSG_RELEASE:
                Log.d(TAG,"Receive msg stop");
                release();
                // Sent only after release, with arg1 0, so the worker sets the value 1 in its
                // release mask.
                Message.obtain(mScreenRecorder, ScreenRecorder.MSG_SUB_RECORDER_RELEASE,ScreenRecorder.FLAG_RECORDER_VIDEO,0).sendToTarget();
                break;
        }
    }

    private void prepareVideoEncoder() {
        MediaCodec codec = mVideoConfig.createMediaCodec();
        mEncoder = codec;
        // A null codec aborts construction, which the worker's prepare catches and reports as a
        // prepare failure.
        if(codec==null){
            throw new UnsupportedOperationException("Cannot find video's mediacodec");
        }
        // The callback field is already set here, because field initializers run before the
        // constructor body.
        codec.setCallback(callback);
        mSurface=mEncoder.createInputSurface();
        CISApplication.LogD(TAG,"created input surface: " + mSurface);
        mEncoder.start();
    }
    private MediaCodec.Callback callback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {

        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try {
                // The muxer takes no samples before start(). The buffer is kept, not released,
                // until MSG_START_MUX; the codec cannot reuse it meanwhile. This runs on the
                // codec's looper, so the check and the list share a lock with MSG_START_MUX.
                synchronized (pendingOutputBufferIndex) {
                    if (!hasMuxStarted) {
                        pendingOutputBufferIndex.add(index);
                        pendingOutputBufferInfo.add(info);
                        Log.w(TAG,"cache");
                        return;
                    }
                }
                // While paused the sample is not written but the buffer is still released, so the
                // codec keeps running and the paused span leaves no frames in the file.
                if (lastPauseTime == 0) {
                    encodeToTrack(index,info);
                }
                codec.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException exception) {
            CISApplication.LogE(TAG,"MediaCodec error,",exception);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            // A format change after the muxer started cannot add a new track, so it is rejected.
            if (hasMuxStarted)
                throw new IllegalStateException("output format already changed!");
            mMuxTrackId = mMuxer.addTrack(format);
            CISApplication.LogD(TAG,"Output format: " + format + ", track: " + mMuxTrackId);
            Message.obtain(mScreenRecorder, ScreenRecorder.MSG_ADD_TRACK,ScreenRecorder.FLAG_RECORDER_VIDEO,0).sendToTarget();
        }
    };

    private void resetPts(MediaCodec.BufferInfo info){
        // Zero marks the offset as unset, so the first written sample defines time zero: a first
        // pts of 5,000,000 us becomes 0 and a later 5,033,000 becomes 33,000.
        if (mPtsOffset == 0) {
            mPtsOffset = info.presentationTimeUs;
            info.presentationTimeUs = 0;
        }else info.presentationTimeUs -= mPtsOffset;
        // keep timestamps from going backwards
        if (info.presentationTimeUs < mLastPts) {
            info.presentationTimeUs = mLastPts;
        }
        mLastPts = info.presentationTimeUs;
    }
    private void encodeToTrack(int outputBufferIndex, MediaCodec.BufferInfo info){
        ByteBuffer encodedData = mEncoder.getOutputBuffer(outputBufferIndex);
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // The codec config data already reached the muxer through the
            // output format passed to addTrack.  Ignore it.
            CISApplication.LogD(TAG,"ignoring BUFFER_FLAG_CODEC_CONFIG");
            info.size = 0;
        }
        // Zero-size buffers, config ones included, are not written; a pts of 0 is written as is,
        // without the offset.
        if(info.size==0){
            CISApplication.LogD(TAG,"info.size == 0, drop it.");
            encodedData=null;
        }else{
             if(info.presentationTimeUs!=0)
                 resetPts(info);
        }
        if (encodedData != null) {
            // Position and limit narrow the buffer to this sample's bytes for writeSampleData.
            encodedData.position(info.offset);
            encodedData.limit(info.offset + info.size);
            mMuxer.writeSampleData(mMuxTrackId, encodedData, info);
            Log.i(TAG,"sent " + info.size + " bytes to muxer... in time " + (info.presentationTimeUs/1e6));
        }
    }

    private void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mVirtualDisplay != null)
            mVirtualDisplay.release();
        if (mSurface != null)
            mSurface.release();
    }

    //region Pause & Resume
    private long lastPauseTime=0;

    private void pause() {
        // Microseconds of elapsed real time; any nonzero value marks the recorder as paused.
        lastPauseTime=SystemClock.elapsedRealtimeNanos()/1000;
    }

    private void resume() {
        if (lastPauseTime != 0) {
            // The paused span joins the offset so later timestamps continue where they stopped:
            // paused at 10,000,000 and resumed at 12,500,000 adds 2,500,000.
            mPtsOffset += SystemClock.elapsedRealtimeNanos() / 1000 - lastPauseTime;
            lastPauseTime=0;
            Bundle param=new Bundle();
            // A sync frame is requested so the first sample after the gap is a key frame.
            param.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME,0);
            mEncoder.setParameters(param);
        }
    }
}
