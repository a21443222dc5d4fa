/*
 * Draws a tile map through MIDP lcdui Graphics in one of two modes. In buffered mode the visible
 * area is kept in an offscreen image the size of the viewport, used as a wrap-around buffer. On
 * each paint only the strips uncovered by scrolling since the last paint are redrawn, and the
 * image is then copied out in up to four pieces so it appears unwrapped. In direct mode the tiles
 * under the current clip are drawn straight onto the target. configure must run before tiles are
 * set or drawn; setTile forces a full buffer redraw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Both factories pass imageless false, so the tile image tables are always built and used.
 */
public final class TileMap
{
    /**
     * True when painting goes through the offscreen wrap-around buffer.
     */
    private final boolean buffered;
    /**
     * Viewport size in pixels; in buffered mode it is also the buffer's size and the wrap modulus.
     */
    private final int width;
    private final int height;
    /**
     * World pixel offset of the view's top-left corner, set by setOffset.
     */
    private int scrollX;
    private int scrollY;
    private Image buffer;
    private Graphics graphics;
    /**
     * World offset that the buffer's contents currently match; refreshBuffer diffs the new offset
     * against it.
     */
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Set by setTile; forces the whole buffer to be redrawn on the next buffered paint.
     */
    private boolean dirty;
    private int mapWidth;
    private int mapHeight;
    /**
     * Tile numbers in row-major order, with mapWidth entries per row.
     */
    private short[] mapTiles;
    private char[] cache;
    private final boolean imageless;
    private Image srcImage;
    /**
     * Source pixel corner in srcImage of each tileset entry, indexed by tile number minus one.
     */
    private char[] srcX;
    private char[] srcY;
    private int tileWidth;
    private int tileHeight;
    private boolean[] drawFlags;
    private boolean hidden;
    
    public static TileMap createBuffered(final int width, final int height) {
        return new TileMap(true, false, width, height);
    }
    
    public static TileMap createDirect(final int w, final int h)
    {
        return new TileMap(false, false, w, h);
    }
    
    /**
     * Only buffered mode allocates the offscreen image and its Graphics, sized to the viewport.
     */
    private TileMap(final boolean buffered, final boolean imageless, final int width, final int height) {
        this.buffered = buffered;
        this.width = width;
        this.height = height;
        if (buffered && this.buffer == null) {
            this.buffer = Image.createImage(width, height);
            this.graphics = this.buffer.getGraphics();
        }
        this.imageless = imageless;
    }
    
    public void setOffset(final int scrollX, final int scrollY)
    {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
    
    public void paint(final Graphics graphics) {
        if (this.buffered) {
            paintBuffered(graphics);
        }
        else {
            paintClipped(graphics);
        }
    }
    
    private void paintBuffered(final Graphics graphics) {
        this.refreshBuffer();
        this.paintWrapped(graphics);
    }
    
    private void paintWrapped(final Graphics graphics) {
        // A world position is stored at (x mod width, y mod height) in the buffer. Example: width
        // 176 and scrollX 200 give 24, so buffer columns 24–175 go to screen x 0 and columns 0–23
        // to screen x 152.
        final int n = this.scrollX % this.width;
        final int n2 = this.scrollY % this.height;
        if (n == 0) {
            if (n2 == 0) {
                BaseCanvas.drawRegion(this.buffer, 0, 0, this.width, this.height, graphics, 0, 0);
            }
            else {
                final int n3 = this.height - n2;
                BaseCanvas.drawRegion(this.buffer, 0, n2, this.width, n3, graphics, 0, 0);
                BaseCanvas.drawRegion(this.buffer, 0, 0, this.width, n2, graphics, 0, n3);
            }
        }
        else if (n2 == 0) {
            final int n4 = this.width - n;
            BaseCanvas.drawRegion(this.buffer, n, 0, n4, this.height, graphics, 0, 0);
            BaseCanvas.drawRegion(this.buffer, 0, 0, n, this.height, graphics, n4, 0);
        }
        else {
            final int n5 = this.height - n2;
            final int n6 = this.width - n;
            BaseCanvas.drawRegion(this.buffer, n, n2, n6, n5, graphics, 0, 0);
            BaseCanvas.drawRegion(this.buffer, 0, n2, n, n5, graphics, n6, 0);
            BaseCanvas.drawRegion(this.buffer, n, 0, n6, n2, graphics, 0, n5);
            BaseCanvas.drawRegion(this.buffer, 0, 0, n, n2, graphics, n6, n5);
        }
    }
    
    private void refreshBuffer() {
        if (this.dirty) {
            this.dirty = false;
            // Placing the last offset one full viewport away makes both strips full size, so the
            // whole buffer is redrawn.
            this.lastScrollX = this.scrollX - this.width;
            this.lastScrollY = this.scrollY - this.height;
        }
        if (this.lastScrollX == this.scrollX && this.lastScrollY == this.scrollY) {
            return;
        }
        int n = this.scrollX;
        // Exposed strip width. Example: width 176, scrolling from 100 to 108 gives 8, and since
        // the view moved right the strip starts at 108 + 168 = 276, covering the 8 newly visible
        // columns.
        final int min = Math.min(this.width, Math.abs(this.lastScrollX - this.scrollX));
        if (this.lastScrollX < this.scrollX) {
            n += this.width - min;
        }
        this.lastScrollX = this.scrollX;
        int n2 = this.scrollY;
        final int min2 = Math.min(this.height, Math.abs(this.lastScrollY - this.scrollY));
        if (this.lastScrollY < this.scrollY) {
            n2 += this.height - min2;
        }
        this.lastScrollY = this.scrollY;
        // A full redraw is done in one pass; otherwise a column strip is drawn at full height and
        // a row strip at full width.
        if (min == this.width && min2 == this.height) {
            this.renderRegion(this.scrollX, this.scrollY, min, min2);
        }
        else {
            if (min > 0) {
                this.renderRegion(n, this.scrollY, min, this.height);
            }
            if (min2 > 0) {
                this.renderRegion(this.scrollX, n2, this.width, min2);
            }
        }
    }
    
    /**
     * Draws a world rectangle into the buffer, split at the buffer's edges. Example: width 176 and
     * an 8 px strip at world x 350 give buffer x 174, so 2 columns go there and the remaining 6
     * (from world x 352) go to buffer x 0.
     */
    private void renderRegion(final int n, final int n2, final int width, final int height) {
        final int n3 = n % this.width;
        final int n4 = n2 % this.height;
        final int n5 = n3 + width - this.width;
        final int n6 = n4 + height - this.height;
        if (n5 <= 0) {
            if (n6 <= 0) {
                this.drawCells(this.graphics, n, n2, n3, n4, width, height);
            }
            else {
                final int n7 = height - n6;
                this.drawCells(this.graphics, n, n2, n3, n4, width, n7);
                this.drawCells(this.graphics, n, n2 + n7, n3, 0, width, n6);
            }
        }
        else {
            final int n8 = width - n5;
            if (n6 <= 0) {
                this.drawCells(this.graphics, n, n2, n3, n4, n8, height);
                this.drawCells(this.graphics, n + n8, n2, 0, n4, n5, height);
            }
            else {
                final int n9 = height - n6;
                this.drawCells(this.graphics, n, n2, n3, n4, n8, n9);
                this.drawCells(this.graphics, n, n2 + n9, n3, 0, n8, n6);
                this.drawCells(this.graphics, n + n8, n2 + n9, 0, 0, n5, n6);
                // The top-right piece; n2 + n9 - n9 is just n2.
                this.drawCells(this.graphics, n + n8, n2 + n9 - n9, 0, n4, n5, n9);
            }
        }
    }
    
    /**
     * Draws only the part of the viewport inside the target's clip. Example: width 176 with a clip
     * at x 20 and width 100 starts 20 px further into the world, at screen x 20, and trims the
     * width from 156 to 100.
     */
    private void paintClipped(final Graphics graphics) {
        int scrollX = this.scrollX;
        int scrollY = this.scrollY;
        int n = 0;
        int n2 = 0;
        int width = this.width;
        int height = this.height;
        final int clipX = graphics.getClipX();
        if (clipX > 0) {
            scrollX += clipX;
            width -= clipX;
            n = clipX;
        }
        final int n3 = n + width - (clipX + graphics.getClipWidth());
        if (n3 > 0) {
            width -= n3;
        }
        final int clipY = graphics.getClipY();
        if (clipY > 0) {
            scrollY += clipY;
            height -= clipY;
            n2 = clipY;
        }
        final int n4 = n2 + height - (clipY + graphics.getClipHeight());
        if (n4 > 0) {
            height -= n4;
        }
        if (width > 0 && height > 0) {
            this.drawCells(graphics, scrollX, scrollY, n, n2, width, height);
        }
    }
    
    private void drawCells(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (this.hidden || this.mapTiles == null) {
            return;
        }
        this.drawCellsClipped(graphics, n, n2, n3, n4, n5, n6);
    }
    
    /**
     * Draws the world rectangle starting at (n, n2), of size n5 by n6, onto graphics at (n3, n4).
     * Each cell is clipped so that partial tiles at the edges show only their visible part.
     */
    private void drawCellsClipped(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        final int n7 = n + n5 - 1;
        final int n8 = n7 / this.tileWidth;
        final int n9 = n8 - n / this.tileWidth;
        final int n10 = (n2 + n6 - 1) / this.tileHeight;
        // Map index of the bottom-right cell, where the reverse walk starts.
        int n11 = n8 + n10 * this.mapWidth;
        final int n12 = n10 - n2 / this.tileHeight;
        final int n14 = n % this.tileWidth;
        final int n15 = n2 % this.tileHeight;
        int n16 = n14;
        int n17 = n15;
        // Pixels cut from the right side of the last column. Example: tile width 16, a 5 px offset
        // into the first tile and a 40 px width give -(45) % 16 = -13, corrected to 3, so the span
        // covers exactly 3 tiles.
        int n18 = -(n14 + n5) % this.tileWidth;
        if (n18 < 0) {
            n18 += this.tileWidth;
        }
        int n19 = -(n15 + n6) % this.tileHeight;
        if (n19 < 0) {
            n19 += this.tileHeight;
        }
        // Screen corner of the bottom-right cell.
        int n20 = n3 - n14 + this.tileWidth * n9;
        int n21 = n4 - n15 + this.tileHeight * n12;
        // Walks the cells from the bottom-right corner back to the top-left one
        for (int i = n12; i >= 0; --i) {
            for (int j = n9; j >= 0; --j) {
                // Tile numbers are stored one-based; zero marks an empty cell
                final int n26 = this.mapTiles[n11--] & 0xFFF;
                if (n26 > 0) {
                    final int n27 = n26 - 1;
                    int n28 = 0;
                    int n29 = 0;
                    int n30 = 0;
                    int n31 = 0;
                    if (j == 0) {
                        n28 = n16;
                    }
                    if (j == n9) {
                        n30 = n18;
                    }
                    if (i == 0) {
                        n29 = n17;
                    }
                    if (i == n12) {
                        n31 = n19;
                    }
                    if (!this.imageless) {
                        // Clips to the visible part of the cell, then draws the whole tileset
                        // image shifted so the wanted tile lands in it; anchor 20 is TOP | LEFT.
                        graphics.setClip(n20 + n28, n21 + n29, this.tileWidth - n28 - n30, this.tileHeight - n29 - n31);
                        graphics.drawImage(this.srcImage, n20 - this.srcX[n27], n21 - this.srcY[n27], 20);
                    }
                }
                n20 -= this.tileWidth;
            }
            // After a row, the index sits one before that row's first cell; this moves it to the
            // last cell of the row above.
            n11 += 1 + n9 - this.mapWidth;
            n20 += this.tileWidth * (n9 + 1);
            n21 -= this.tileHeight;
        }
        // Restores the caller's clip, which the per-cell setClip calls changed.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Must run before any setTile or drawing. The new map is all zeros, so every cell starts
     * empty.
     */
    public void configure(final int mapWidth, final int mapHeight, final Image srcImage, final int tileWidth, final int tileHeight) {
        this.release();
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.mapTiles = new short[mapWidth * mapHeight];
        this.cache = new char[0];
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        final int width2 = srcImage.getWidth();
        final int height2 = srcImage.getHeight();
        // Tileset entry count, numbered row-major. Example: a 64x32 image with 16x16 tiles gives
        // 4*2 = 8 entries, and entry 5 sits at (16, 16).
        final int n = width2 / this.tileWidth * (height2 / this.tileHeight);
        final int n2 = width2 - this.tileWidth;
        final int n3 = height2 - this.tileHeight;
        if (!this.imageless) {
            this.srcImage = srcImage;
            final char[] srcX = new char[n];
            this.srcX = srcX;
            final char[] srcY = new char[n];
            this.srcY = srcY;
            int n4 = 0;
            for (int i = 0; i <= n3; i += this.tileHeight) {
                for (int j = 0; j <= n2; j += this.tileWidth) {
                    srcX[n4] = (char)j;
                    srcY[n4] = (char)i;
                    ++n4;
                }
            }
        }
        this.drawFlags = new boolean[0];
    }
    
    /**
     * With mapTiles null, drawCells draws nothing until configure runs again.
     */
    public void release() {
        this.mapTiles = null;
        if (!this.imageless) {
            this.srcImage = null;
            this.srcX = null;
            this.srcY = null;
        }
        this.drawFlags = null;
    }
    
    /**
     * Sets the cell at column n, row n2. The value is stored as a short, and drawing uses only its
     * low 12 bits as the tile number.
     */
    public void setTile(final int n, final int n2, final int n3) {
        this.mapTiles[n2 * this.mapWidth + n] = (short)n3;
        this.dirty = true;
    }
}
