/*
 * Draws one rectangle of a shared image, optionally flipped. load fills the geometry from ten
 * shorts. draw offsets by the origin and clips to width by height, then shifts the whole image by
 * the anchor so the wanted rectangle falls inside the clip. It restores the caller's clip
 * afterwards.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame {
    public short originX;
    public short originY;
    public short width;
    public short height;
    public short anchorX;
    public short anchorY;
    public short clipX;
    public short clipY;
    public short uOffset;
    public short vOffset;
    private Image image;
    /**
     * DirectGraphics flip flags indexed by rotation 0 to 3: none, vertical, horizontal, both. This
     * matches bit 2 of rotation mirroring x and bit 1 mirroring y.
     */
    private static final short[] FLIP_FLAGS = new short[]{0, 16384, 8192, 24576};

    public SpriteFrame(Image image) {
        this.image = image;
    }

    public void load(short[] data) {
        this.originX = data[0];
        this.originY = data[1];
        this.anchorX = data[2];
        this.anchorY = data[3];
        this.width = data[4];
        this.height = data[5];
        this.clipX = data[6];
        this.clipY = data[7];
        this.uOffset = data[8];
        this.vOffset = data[9];
    }

    public void draw(Graphics gc, int x, int y, int rotation) {
        // When flipped, the box is mirrored about the draw point, starting at -(origin + size)
        // instead of at origin.
        x += (rotation & 2) == 0 ? this.originX : -(this.originX + this.width);
        y += (rotation & 1) == 0 ? this.originY : -(this.originY + this.height);
        int clipX = gc.getClipX();
        int clipY = gc.getClipY();
        int clipW = gc.getClipWidth();
        int clipH = gc.getClipHeight();
        int tx = 0;
        int ty = 0;
        // For a flipped draw, the Graphics translation is removed and added to the coordinates and
        // clip instead, then put back after drawing.
        if (rotation != 0) {
            tx = gc.getTranslateX();
            ty = gc.getTranslateY();
            if (tx != 0 || ty != 0) {
                gc.translate(-tx, -ty);
                x += tx;
                y += ty;
                gc.setClip(clipX + tx, clipY + ty, clipW, clipH);
            }
        }

        gc.clipRect(x, y, this.width, this.height);

        // A flipped image is shifted so the anchored region lands at the mirrored spot; anchor 20
        // is TOP | LEFT.
        x += (rotation & 2) == 0 ? -this.anchorX : this.anchorX + this.width - this.image.getWidth();
        y += (rotation & 1) == 0 ? -this.anchorY : this.anchorY + this.height - this.image.getHeight();
        if (rotation == 0) {
            gc.drawImage(this.image, x, y, 20);
        } else {
            DirectUtils.getDirectGraphics(gc).drawImage(this.image, x, y, 20, FLIP_FLAGS[rotation]);
        }

        if (rotation != 0 && (tx != 0 || ty != 0)) {
            gc.translate(tx, ty);
        }

        gc.setClip(clipX, clipY, clipW, clipH);
    }
}
