/*
 * Gives texts by key from a resource parsed once, on the first getText call. It also reads whole
 * text resources for other classes, such as BitmapFont's character list.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Texts by key, from the key=value lines of /res/texts.txt; a value runs to the end of its line.
 */
public final class Localization {
    private static Hashtable texts;

    public static String getText(String key) {
        if (texts == null) {
            texts = new Hashtable();
            String data = readText("/res/texts.txt");
            int start = 0;
            // Splits on '\n' only, so a '\r' before it stays in the value; the last line needs no
            // trailing newline.
            while (start < data.length()) {
                int end = data.indexOf('\n', start);
                if (end < 0) {
                    end = data.length();
                }
                String line = data.substring(start, end);
                int split = line.indexOf('=');
                // Lines with no '=' or starting with it are skipped, and a later duplicate key
                // replaces an earlier one; "a=b=c" maps a to "b=c".
                if (split > 0) {
                    texts.put(line.substring(0, split), line.substring(split + 1));
                }
                start = end + 1;
            }
        }
        // An unknown key gives null.
        return (String) texts.get(key);
    }

    /**
     * Reads a whole UTF-8 text resource.
     */
    static String readText(String path) {
        try {
            InputStream in = Localization.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer text = new StringBuffer();
            // Reads one char at a time until read returns -1, appending each decoded UTF-16 unit.
            for (int c = reader.read(); c >= 0; c = reader.read()) {
                text.append((char) c);
            }
            reader.close();
            return text.toString();
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }
}
