/*
 * Wraps TiledLayer under game-specific names, taking the tile image from the shared ImageCache.
 * Pixel sizes are columns times tile width and rows times tile height.
 */
package unnamed;

import javax.microedition.lcdui.game.TiledLayer;

/**
 * A grid of tiles cut from one image, numbered from 1 in row order.
 */
public class TileBoard extends TiledLayer {
    public TileBoard(int columns, int rows, String image, int tileWidth, int tileHeight) {
        super(columns, rows, ImageCache.getInstance().getImage(image), tileWidth, tileHeight);
    }

    public int getPixelWidth() {
        return getWidth();
    }

    public int getPixelHeight() {
        return getHeight();
    }

    public int getRowCount() {
        return getRows();
    }

    public int getColumnCount() {
        return getColumns();
    }

    /**
     * Tile 0 leaves a cell empty; tile 1 is the image's top-left tile.
     */
    public void putTile(int column, int row, int tile) {
        setCell(column, row, tile);
    }

    public int getTileWidth() {
        return getCellWidth();
    }

    public int getTileHeight() {
        return getCellHeight();
    }

    /**
     * The layer's x, which Car.step adds to getPixelWidth to find the winning line.
     */
    public int getLeft() {
        return getX();
    }
}
