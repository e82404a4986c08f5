/*
 * Records the screen, and optionally audio, into one MPEG-4 file. A video recorder and an audio
 * recorder each run on their own HandlerThread and share a single MediaMuxer. A WorkerHandler on
 * the creating thread's looper tracks the recorders with one bit each. It starts the muxer only
 * after every prepared recorder has added its track, and tears everything down only after every
 * prepared recorder has reported its release. Callers set the callback, call start(), then stop();
 * quit() abandons the session instead.
 */
package com.gallaria.image;

import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gallaria.cisframework.CISApplication;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenRecorder{
    private static final String TAG="image-ScreenRecorder";
    public static final int MSG_ADD_TRACK=2;
    public static final int MSG_RELEASE=3;
    public static final int MSG_SUB_RECORDER_RELEASE=4;
    /**
     * These are bit positions, not masks: a recorder's bit is 1 shifted left by its flag, so video
     * is 1 and audio is 2, and the flag travels as arg1 of the sub-recorder messages.
     */
    public static final int FLAG_RECORDER_VIDEO=0;
    public static final int FLAG_RECORDER_AUDIO=1;

    private WorkerHandler mWorkerHandler;

    public ScreenRecorder(Config.Video videoConfig, Config.Audio audioConfig, MediaProjection mediaProjection, String dstPath) {
        mWorkerHandler=new WorkerHandler(videoConfig,audioConfig,mediaProjection,dstPath);
    }

    public void start(){
        // Call setCallback first: prepare reads the callback only at this point to send onStart or
        // onError.
        mWorkerHandler.prepare();
    }
    public void stop(){
        // Stopping goes through the worker's queue, so it is handled on the worker's looper after
        // any track messages already queued there.
        Message.obtain(mWorkerHandler,MSG_RELEASE).sendToTarget();
    }
    public void pause(){
        mWorkerHandler.pause();
    }
    public void resume(){
        mWorkerHandler.resume();
    }
    public void quit() {
        mWorkerHandler.quit();
    }
    public void setCallback(Callback callback) {
        setCallback(callback,null);
    }
    public void setCallback(Callback callback, Handler handler) {
        mWorkerHandler.setCallback(callback,handler);
    }

    public interface Callback {
        void onError(Exception error);
        void onStart();
        void onStop();
    }

    /**
     * Runs on the looper of the thread that built the ScreenRecorder; addTrackFlag and
     * releaseTraceMask change only in handleMessage, and the recorders reach it only by messages.
     */
    static class WorkerHandler extends Handler{
        private ScreenRecorder.Callback mCallback;
        private Handler mCallbackHandler;
        private final MediaProjection mMediaProjection;
        private final Config.Video mVideoConfig;
        private final Config.Audio mAudioConfig;
        private final String mDstPath;
        private MediaMuxer mMuxer;
        /**
         * prepareFlag has a bit per recorder that prepare created, addTrackFlag a bit per recorder
         * whose track is in the muxer, and releaseTraceMask a bit per recorder that has released;
         * the other two are compared against prepareFlag.
         */
        private int prepareFlag=0;
        private int addTrackFlag=0;
        private int releaseTraceMask=0;
        private HandlerThread mVideoThread;
        private HandlerThread mAudioThread;
        private VideoRecorder mVideoRecorder;
        private AudioRecorder mAudioRecorder;
        private AtomicBoolean isQuit;

        public WorkerHandler(Config.Video videoConfig, Config.Audio audioConfig, MediaProjection mediaProjection, String dstPath) {
            super(Looper.myLooper());
            this.mVideoConfig=videoConfig;
            this.mAudioConfig=audioConfig;
            this.mMediaProjection=mediaProjection;
            this.mDstPath=dstPath;
            isQuit=new AtomicBoolean(false);
        }

        @Override
        public void handleMessage(Message message) {
            if(isQuit.get()){
                return;
            }
            switch(message.what){
                case MSG_ADD_TRACK:
                    addTrackFlag=addTrackFlag|(1<<message.arg1);
                    // With both recorders prepareFlag is 3: a video track alone gives 1, below 3,
                    // so the muxer waits; the audio track then makes 3, the muxer starts, and both
                    // recorders flush what they cached.
                    if(addTrackFlag>=prepareFlag){
                        mMuxer.start();
                        if((prepareFlag&(0x01<<FLAG_RECORDER_VIDEO))>0)
                            Message.obtain(mVideoRecorder, VideoRecorder.MSG_START_MUX).sendToTarget();
                        if((prepareFlag&(0x01<<FLAG_RECORDER_AUDIO))>0)
                            Message.obtain(mAudioRecorder, AudioRecorder.MSG_START_MUX).sendToTarget();
                    }
                    break;
                case MSG_RELEASE:
                    Log.d(TAG,"Receive msg stop");
                    // Only recorders that prepare created are asked to release, so the release
                    // mask can fill up to prepareFlag.
                    if((prepareFlag&(0x01<<FLAG_RECORDER_VIDEO))>0)
                        Message.obtain(mVideoRecorder, VideoRecorder.MSG_RELEASE).sendToTarget();
                    if((prepareFlag&(0x01<<FLAG_RECORDER_AUDIO))>0)
                        Message.obtain(mAudioRecorder, AudioRecorder.MSG_RELEASE).sendToTarget();
                    break;
                case MSG_SUB_RECORDER_RELEASE:
                    releaseTraceMask=releaseTraceMask|(1<<message.arg1);
                    // Teardown waits for every recorder's report, so the shared muxer and
                    // projection outlive both recorders' codecs.
                    if(releaseTraceMask>=prepareFlag){
                        reallyRelease();
                    }
                    break;
            }
        }

        public void prepare(){
            try{
                // The muxer is created first because each recorder's constructor receives it and
                // later adds its track to it.
                mMuxer=new MediaMuxer(mDstPath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                if(mVideoConfig!=null){
                    mVideoThread=new HandlerThread("image-VideoRecorder");
                    mVideoThread.start();
                    mVideoRecorder=new VideoRecorder(mVideoThread.getLooper(),mVideoConfig,mMediaProjection,mMuxer,this);
                    prepareFlag=prepareFlag|(0x01<<FLAG_RECORDER_VIDEO);
                }
                if(mAudioConfig!=null){
                    mAudioThread=new HandlerThread("image-AudioRecorder");
                    mAudioThread.start();
                    mAudioRecorder=new AudioRecorder(mAudioThread.getLooper(),mAudioConfig,mMediaProjection,mMuxer,this);
                    prepareFlag=prepareFlag|(0x01<<FLAG_RECORDER_AUDIO);
                }
                if(mCallback!=null){
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onStart();
                        }
                    });
                }
            }catch(final Exception e){
                // Any failure here, including one thrown from a recorder constructor, marks the
                // session quit so all later messages are dropped, and the caller gets it wrapped
                // in ScreenRecorderPrepareFailException.
                isQuit.set(true);
                if(mCallback!=null){
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onError(new ScreenRecorderPrepareFailException("Prepare fail.",e));
                        }
                    });
                }
            }
        }

        private void reallyRelease(){
            if(mMediaProjection!=null){
                mMediaProjection.stop();
            }
            if(mMuxer!=null){
                // The muxer started only once every prepared recorder added its track.
                if(addTrackFlag>=prepareFlag)
                    mMuxer.stop();
                mMuxer.release();
                mMuxer=null;
            }
            // Quitting the threads ends the recorders' loopers; by now both recorders have already
            // released their own codecs.
            if(mVideoThread!=null){
                mVideoThread.quit();
                mVideoThread=null;
                mVideoRecorder=null;
            }
            if(mAudioThread!=null){
                mAudioThread.quit();
                mAudioThread=null;
                mAudioRecorder=null;
            }
            CISApplication.LogD(TAG,"really release");
            if(mCallback!=null){
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onStop();
                    }
                });
            }
        }

        public void setCallback(ScreenRecorder.Callback callback, Handler handler){
            // Callbacks go to the given handler's looper, else to the calling thread's looper,
            // else to the main looper when the caller has none.
            if(handler==null){
                Looper currentLooper=Looper.myLooper();
                if(currentLooper==null){
                    currentLooper=Looper.getMainLooper();
                }
                mCallbackHandler=new Handler(currentLooper);
            }else{
                mCallbackHandler=new Handler(handler.getLooper());
            }
            mCallback=callback;
        }

        public void pause(){
            if(mVideoConfig!=null) {
                Message msg1 = Message.obtain(null, VideoRecorder.MSG_PAUSE);
                // Front of queue so the pause is handled before any message already waiting on
                // that recorder's thread.
                mVideoRecorder.sendMessageAtFrontOfQueue(msg1);
            }
            if(mAudioRecorder!=null){
                Message msg2 = Message.obtain(null, AudioRecorder.MSG_PAUSE);
                mAudioRecorder.sendMessageAtFrontOfQueue(msg2);
            }
        }
        public void resume(){
            if(mVideoConfig!=null) {
                Message msg1 = Message.obtain(null, VideoRecorder.MSG_RESUME);
                mVideoRecorder.sendMessageAtFrontOfQueue(msg1);
            }
            if(mAudioRecorder!=null){
                Message msg2 = Message.obtain(null, AudioRecorder.MSG_RESUME);
                mAudioRecorder.sendMessageAtFrontOfQueue(msg2);
            }
        }

        public void quit(){
            // The flag is set first so the worker drops any queued messages, then the recorder
            // threads end, including the audio recorder's own mRecordAudioThread.
            isQuit.set(true);
            if(mVideoThread!=null){
                mVideoThread.quit();
            }
            if(mAudioThread!=null){
                mAudioThread.quit();
            }
            if(mAudioRecorder!=null&&mAudioRecorder.mRecordAudioThread!=null){
                mAudioRecorder.mRecordAudioThread.quit();
            }
        }
    }
    static class ScreenRecorderPrepareFailException extends RuntimeException{
        public ScreenRecorderPrepareFailException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
