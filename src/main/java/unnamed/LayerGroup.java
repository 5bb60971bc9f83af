package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;

/**
 * Layers drawn together; the first one added is drawn on top.
 */
public class LayerGroup extends LayerManager {
    public void addLayer(Layer layer) {
        append(layer);
    }

    public void drawAt(Graphics g, int x, int y) {
        paint(g, x, y);
    }
}
