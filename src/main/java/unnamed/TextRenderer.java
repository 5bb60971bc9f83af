/*
 * Draws a string with one shared BitmapFont, looked up by the name it was registered under when
 * built. setFont must be called before drawText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text in the chosen bitmap font; characters the font lacks are left as gaps.
 */
public final class TextRenderer {
    private static TextRenderer instance;
    private BitmapFont font;

    public static TextRenderer getInstance() {
        if (instance == null) {
            instance = new TextRenderer();
        }
        return instance;
    }

    public static BitmapFont findFont(String name) {
        return (BitmapFont) BitmapFont.fonts.get(name);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
    }

    public void drawText(Graphics g, String text, int x, int y) {
        int height = font.strip.getHeight();
        for (int i = 0; i < text.length(); i++) {
            // The glyph's index in the character list picks its source x in the strip, while the
            // text position picks where it lands. With glyphWidth 8, text index 2 is drawn at x +
            // 16, and the pen advances even past a missing character.
            int glyph = font.characters.indexOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(font.strip, glyph * font.glyphWidth, 0, font.glyphWidth, height, Sprite.TRANS_NONE, x + i * font.glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
