import com.gallaria.cisframework.RC4;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the CISFrameworkData asset from the readable config with the app's own RC4, keyed by the
 * package name. Run after a build: bash build/encode-config.sh
 */
public class EncodeConfig {
    public static void main(String[] args) throws Exception {
        String json = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        Files.writeString(Path.of(args[1]), RC4.Encrypt(json, args[2]), StandardCharsets.UTF_8);
    }
}
