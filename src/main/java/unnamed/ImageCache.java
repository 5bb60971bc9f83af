/*
 * Caches decoded images by resource path in one lazily created instance. getImage returns the
 * cached Image or loads and stores it, so callers asking for the same path share one object.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by resource path, each loaded once.
 */
public final class ImageCache {
    private static ImageCache instance;
    private Hashtable images = new Hashtable();

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * load always decodes again and replaces the entry; an unreadable resource becomes a
     * RuntimeException whose message is the path.
     */
    public Image load(String path) {
        try {
            Image image = Image.createImage(path);
            images.put(path, image);
            return image;
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
    }

    /**
     * Loads the image on a miss.
     */
    public Image getImage(String path) {
        Image image = (Image) images.get(path);
        return image != null ? image : load(path);
    }
}
