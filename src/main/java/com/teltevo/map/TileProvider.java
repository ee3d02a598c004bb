package com.teltevo.map;

/**
 * NO_TILE is one shared instance with height and zoom -1, width 1 and null data.
 */
public interface TileProvider {
    /**
     * Tile value that stands for no tile.
     */
    public static Tile NO_TILE = new Tile(-1, -1, null);

    /**
     * Returns the tile with coordinates (x, y) at the given zoom level.
     */
    public Tile getTile(int x, int y, int zoom);
}
