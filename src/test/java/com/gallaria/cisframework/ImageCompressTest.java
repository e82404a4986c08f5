/*
 * Sends the native "ImageCompress" message through Host as C# would, using a random-pixel photo,
 * and checks the reply in four cases. On success the reply holds an output file no larger than the
 * size limit. A missing file, a file that is not an image, and an output path that cannot be
 * written each report success false. Host.reset after each test clears the app statics that
 * outlive the test's application.
 */
package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject compress(String path, long maxSize) {
        // The reply's payload sits under "ret", and the message id is always 1.
        return Host.parse(Host.call(msg("com.gallaria.native.android", "ImageCompress", 1,
                "filePath", path, "maxSize", maxSize))).getAsJsonObject("ret");
    }

    @Test
    public void compressesAnImageWithinTheSizeAndFailsForAMissingFile() throws Exception {
        Host.startGame();
        File image = Host.photo("photo.png", 400, 400);

        JsonObject ok = compress(image.getPath(), 60_000);
        assertTrue(ok.get("success").getAsBoolean());
        // On success, "data" is the path of the compressed file, which is read back from disk to
        // check its size.
        File output = new File(ok.get("data").getAsString());
        assertTrue(output.length() > 0 && output.length() <= 60_000);

        // A path in the cache folder that the test never creates.
        JsonObject missing = compress(new File(Host.app().getCacheDir(), "none.png").getPath(), 60_000);
        assertFalse(missing.get("success").getAsBoolean());
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), missing.getAsJsonObject("error").get("code").getAsLong());

        // A file that is no image, and an output that cannot be written, fail the same way.
        File notAnImage = new File(Host.app().getCacheDir(), "notes.png");
        // 100,000 zero bytes under a .png name, so there is content but no image header.
        Files.write(notAnImage.toPath(), new byte[100_000]);
        assertFalse(compress(notAnImage.getPath(), 60_000).get("success").getAsBoolean());
        // Replacing the earlier output file with a directory at that path blocks the write,
        // because the test expects the same image to compress to the same output path again.
        assertTrue(output.delete() && output.mkdir());
        assertFalse(compress(image.getPath(), 60_000).get("success").getAsBoolean());
    }
}
