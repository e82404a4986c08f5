package com.gallaria.image;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.nio.ByteBuffer;

/**
 * Captures the audio the projection plays (Android 10 and later) with an AudioRecord on its own
 * thread. Each free encoder input buffer (AudioRecorder.MSG_RELEASE, arg1 the index, obj the
 * codec) is filled with PCM and queued; MSG_RECORD_RELEASED ends the capture and tells the
 * AudioRecorder.
 */
public class RecordAudioHandler extends Handler {
    private static final int BYTES_PER_SAMPLE = 2;

    private final Config.Audio mConfig;
    private final AudioRecorder mAudioRecorder;
    private AudioRecord mAudioRecord;
    private byte[] mReadBuffer = new byte[0];

    public RecordAudioHandler(Looper looper, Config.Audio config, MediaProjection mediaProjection, AudioRecorder audioRecorder) {
        super(looper);
        mConfig = config;
        mAudioRecorder = audioRecorder;
        AudioPlaybackCaptureConfiguration capture = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(config.sampleRate)
                .setChannelMask(config.channelMask())
                .build();
        int minBufferSize = AudioRecord.getMinBufferSize(config.sampleRate, config.channelMask(), AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord.Builder()
                .setAudioFormat(format)
                .setBufferSizeInBytes(Math.max(minBufferSize, config.sampleRate * config.channelCount * BYTES_PER_SAMPLE / 10))
                .setAudioPlaybackCaptureConfig(capture)
                .build();
        mAudioRecord.startRecording();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AudioRecorder.MSG_RELEASE:
                feed((MediaCodec) msg.obj, msg.arg1);
                break;
            case AudioRecorder.MSG_RECORD_RELEASED:
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
                Message.obtain(mAudioRecorder, AudioRecorder.MSG_RECORD_RELEASED).sendToTarget();
                break;
        }
    }

    /**
     * Fills one encoder input buffer with captured PCM, stamped on the elapsedRealtime clock (the
     * one AudioRecorder measures pauses with) at the moment its first sample was captured.
     */
    private void feed(MediaCodec codec, int index) {
        if (mAudioRecord == null)
            return;
        ByteBuffer input = codec.getInputBuffer(index);
        if (input == null)
            return;
        input.clear();
        if (mReadBuffer.length < input.remaining())
            mReadBuffer = new byte[input.remaining()];
        int read = mAudioRecord.read(mReadBuffer, 0, input.remaining());
        if (read < 0)
            read = 0;
        input.put(mReadBuffer, 0, read);
        long presentationTimeUs = SystemClock.elapsedRealtimeNanos() / 1000
                - read * 1_000_000L / ((long) mConfig.sampleRate * mConfig.channelCount * BYTES_PER_SAMPLE);
        codec.queueInputBuffer(index, 0, read, presentationTimeUs, 0);
    }
}
