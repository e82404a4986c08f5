/*
 * Tests ScreenRecorder under Robolectric with three shadows: one switches the codec to async mode
 * when a callback is set, one grants the playback capture policy, and one records the timestamps
 * of the audio samples written to the muxer. Each test builds a recorder with recorder(), whose
 * callback appends to events, and waits for those events through Host.waitFor. The first test
 * feeds a tone, pauses for a second of device clock and checks that the audio timestamps run on
 * without that gap. The second gives a path whose folder does not exist and expects only the
 * error.
 */
package com.gallaria.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaMuxer;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gallaria.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenRecorderTest.AsyncCodec.class, ScreenRecorderTest.PlaybackCapture.class, ScreenRecorderTest.Muxer.class})
public class ScreenRecorderTest {
    /**
     * On a device a callback set after configure still puts the codec in async mode (the
     * recorders do that); Robolectric's codec shadow decides at configure, so it is told here.
     */
    @Implements(MediaCodec.class)
    public static class AsyncCodec extends ShadowMediaCodec {
        @Override
        @Implementation
        protected void native_setCallback(MediaCodec.Callback callback) {
            super.native_setCallback(callback);
            // Set after super so it overrides whatever super stored there; a null callback turns
            // async mode back off.
            ReflectionHelpers.setField(ShadowMediaCodec.class, this, "isAsync", callback != null);
        }
    }

    /** The device's audio service: it grants the playback capture policy the recorder asks for. */
    @Implements(AudioManager.class)
    public static class PlaybackCapture extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            // A registration id plus SUCCESS is what the recorder gets back when the policy is
            // granted.
            policy.setRegistration("playback-capture");
            return AudioManager.SUCCESS;
        }
    }

    /** The muxer as Robolectric has it, keeping the timestamps of the audio samples written. */
    @Implements(MediaMuxer.class)
    public static class Muxer extends ShadowMediaMuxer {
        /**
         * Concurrent collections, because the recorder's threads write here while the test thread
         * reads.
         */
        static final Set<Integer> audioTracks = ConcurrentHashMap.newKeySet();
        static final List<Long> audioPts = new CopyOnWriteArrayList<>();

        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            int track = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
            // A track counts as audio when any format value is a string starting with "audio/",
            // such as the MIME type "audio/mp4a-latm".
            if (Arrays.stream(values).anyMatch(v -> String.valueOf(v).startsWith("audio/")))
                audioTracks.add(track);
            return track;
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size, long pts, int flags) {
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, pts, flags);
            // Only writes with data add a timestamp, so empty buffers don't count toward the
            // sample totals the test waits for.
            if (audioTracks.contains(track) && size > 0)
                audioPts.add(pts);
        }
    }

    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // The source is static shadow state, so it is cleared to keep the tone out of later tests.
        ShadowAudioRecord.clearSource();
    }

    /** The host's screen capture: a projection that may capture audio and video. */
    private static MediaProjection projection() {
        Context context = RuntimeEnvironment.getApplication();
        // Every boolean method answers true except canProjectSecureVideo. An int method called
        // with a single Integer returns it unchanged (5 gives 5), any other int method gives 0,
        // and the rest return null.
        IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return !method.getName().equals("canProjectSecureVideo");
                    if (type == int.class) return args != null && args.length == 1 && args[0] instanceof Integer ? args[0] : 0;
                    return null;
                });
        MediaProjection projection = new MediaProjection(context, impl, context.getSystemService(DisplayManager.class));
        // Recent Android versions refuse to capture from a projection that has no registered
        // callback.
        projection.registerCallback(new MediaProjection.Callback() {}, new Handler(Looper.getMainLooper()));
        return projection;
    }

    private ScreenRecorder recorder(String path) {
        ScreenRecorder recorder = new ScreenRecorder(new com.gallaria.image.Config.Video(320, 640, 160),
                new com.gallaria.image.Config.Audio(48000, 2), projection(), path);
        recorder.setCallback(new ScreenRecorder.Callback() {
            public void onError(Exception error) { events.add("error " + error.getMessage()); }
            public void onStart() { events.add("start"); }
            public void onStop() { events.add("stop"); }
        });
        return recorder;
    }

    private void runUntil(String event) {
        // If the event never arrives, this returns anyway and the assertions that follow report
        // it.
        Host.waitFor(() -> events.contains(event));
    }

    @Test
    public void recordsTheScreenWithItsAudioIntoAnMp4File() throws Exception {
        // The host's audio: whole milliseconds of a tone per read (48 kHz stereo: 192 bytes each),
        // which take as long on the device's clock; while the test holds it, no audio arrives.
        AtomicBoolean hold = new AtomicBoolean();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps at least 2 ms of real time, then keeps waiting while hold is set, so
                    // no audio arrives during a hold.
                    do Thread.sleep(2); while (hold.get());
                } catch (InterruptedException e) {
                    return 0;
                }
                // A request for 4096 bytes gives 21 whole milliseconds, capped at 10, so 1920
                // bytes are returned; a request under 192 bytes returns 0.
                int millis = Math.min(10, size / 192);
                // Advances the device clock by the length of the audio returned, so its timestamps
                // move with the tone.
                SystemClock.sleep(millis);
                int read = millis * 192;
                for (int i = 0; i < read; i++) data[offset + i] = (byte) (i * 7);
                return read;
            }
        });
        // Both lists are static, so they are cleared before each recording.
        Muxer.audioTracks.clear();
        Muxer.audioPts.clear();
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.mp4");
        ScreenRecorder recorder = recorder(mp4.getPath());
        recorder.start();
        runUntil("start");
        // Five audio samples show the recording is underway before the pause.
        Host.waitFor(() -> Muxer.audioPts.size() >= 5);
        // A pause of a second on the device's clock, with the audio before it fully written.
        hold.set(true);
        // The 50 ms wait lets the reads already started finish and be written before the pause.
        Thread.sleep(50);
        recorder.pause();
        Thread.sleep(50);
        // This second of device clock is the gap the recorder has to cut out of the timestamps.
        SystemClock.sleep(1000);
        recorder.resume();
        Thread.sleep(50);
        // Counted while audio is still held, so the five samples awaited next all come after the
        // resume.
        int beforeResume = Muxer.audioPts.size();
        hold.set(false);
        Host.waitFor(() -> Muxer.audioPts.size() >= beforeResume + 5);
        recorder.stop();
        // The stop request is handled on this thread; the recorders then release on theirs.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the recorder threads time to release before onStop is awaited.
        Thread.sleep(300);
        runUntil("stop");
        // Exactly start then stop, with no error in between.
        assertEquals(List.of("start", "stop"), events);
        assertTrue(mp4.length() > 0);
        // The audio track starts at 0 and rises by at most one read each sample: the pause is cut out.
        List<Long> pts = Muxer.audioPts;
        assertEquals(0L, (long) pts.get(0));
        for (int i = 1; i < pts.size(); i++) {
            long step = pts.get(i) - pts.get(i - 1);
            // Each step is positive and at most 10,000 µs, one 10 ms read; a pause left in would
            // show a jump near 1,000,000 µs.
            assertTrue("sample " + i + " of " + pts, step > 0 && step <= 10_000);
        }
    }

    @Test
    public void aPrepareFailureReachesOnError() throws Exception {
        // The folder does not exist, so preparation fails, and neither onStart nor onStop should
        // follow the error.
        ScreenRecorder recorder = recorder("/no/such/folder/record.mp4");
        recorder.start();
        runUntil("error Prepare fail.");
        assertEquals(List.of("error Prepare fail."), events);
    }
}
