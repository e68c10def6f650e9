/*
 * Reads files through the Companion instance, which has the shape of a Kotlin companion object.
 */
package rs.lib.mp.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {
    public static final Companion Companion = new Companion();

    private FileUtil() {
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The file's text as UTF-8, or null when it can't be read.
         */
        public String readText(File file) {
            try {
                // Reads the whole file into memory at once. Any IOException, including a missing
                // file, becomes null, so callers test for null instead of catching.
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
