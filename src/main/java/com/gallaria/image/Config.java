package com.gallaria.image;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * What ScreenRecorder records: the screen's size and density for the video, the sample rate and
 * channels for the audio. Each side creates its encoder configured for that, or null when the
 * device has none.
 */
public class Config {
    public static class Video {
        private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
        private static final int FRAME_RATE = 30;
        private static final int I_FRAME_INTERVAL = 1;
        private static final int BITS_PER_PIXEL_FRAME = 4;

        public final int width;
        public final int height;
        public final int dpi;

        public Video(int width, int height, int dpi) {
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }

        /** A configured H.264 encoder fed from an input surface. */
        public MediaCodec createMediaCodec() {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * BITS_PER_PIXEL_FRAME);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            return createEncoder(MIME_TYPE, format);
        }
    }

    public static class Audio {
        private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
        private static final int BIT_RATE = 128_000;

        public final int sampleRate;
        public final int channelCount;

        public Audio(int sampleRate, int channelCount) {
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
        }

        /** The AudioFormat channel mask for channelCount. */
        public int channelMask() {
            return channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        }

        /** A configured AAC encoder fed with 16-bit PCM. */
        public MediaCodec createMediaCodec() {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            return createEncoder(MIME_TYPE, format);
        }
    }

    private static MediaCodec createEncoder(String mimeType, MediaFormat format) {
        try {
            MediaCodec codec = MediaCodec.createEncoderByType(mimeType);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return codec;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            return null;
        }
    }
}
