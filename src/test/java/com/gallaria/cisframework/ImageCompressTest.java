package com.gallaria.cisframework;

import static com.gallaria.host.Host.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.gallaria.host.Host;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCompressTest {
    @After
    public void tearDown() {
        Host.reset();
    }

    private static JsonObject compress(String path, long maxSize) {
        return Host.parse(Host.call(msg("com.gallaria.native.android", "ImageCompress", 1,
                "filePath", path, "maxSize", maxSize))).getAsJsonObject("ret");
    }

    @Test
    public void compressesAnImageWithinTheSizeAndFailsForAMissingFile() throws Exception {
        Host.startGame();
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 400; y++)
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        File image = new File(Host.app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        JsonObject ok = compress(image.getPath(), 60_000);
        assertTrue(ok.get("success").getAsBoolean());
        File output = new File(ok.get("data").getAsString());
        assertTrue(output.length() > 0 && output.length() <= 60_000);

        JsonObject missing = compress(new File(Host.app().getCacheDir(), "none.png").getPath(), 60_000);
        assertFalse(missing.get("success").getAsBoolean());
        assertEquals(Defines.APICommonError.OperationFailed.getValue(), missing.getAsJsonObject("error").get("code").getAsLong());
    }
}
