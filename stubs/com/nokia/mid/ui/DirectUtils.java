// Stand-in for the Nokia UI API's DirectUtils, which is not served anywhere.
// It draws flipped images through MIDP 2.0 Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int t = Sprite.TRANS_NONE;
                // Only the flip bits are read here, so rotation bits are ignored, unlike Nokia's
                // DirectGraphics, which also rotates the image.
                switch (manipulation & (FLIP_HORIZONTAL | FLIP_VERTICAL)) {
                case FLIP_VERTICAL:
                    t = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case FLIP_HORIZONTAL:
                    t = Sprite.TRANS_MIRROR;
                    break;
                case FLIP_HORIZONTAL | FLIP_VERTICAL:
                    t = Sprite.TRANS_ROT180;
                    break;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), t, x, y, anchor);
            }
        };
    }
}
