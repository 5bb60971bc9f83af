package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A strip of equal-width glyphs and the characters they show, in order; fonts are kept by name.
 */
public final class BitmapFont {
    static Hashtable fonts = new Hashtable();
    Image strip;
    String characters;
    int glyphWidth;

    public BitmapFont(String name, String image, String metrics) {
        strip = ImageCache.getInstance().getImage(image);
        characters = Localization.readText(metrics).trim();
        glyphWidth = strip.getWidth() / characters.length();
        fonts.put(name, this);
    }
}
