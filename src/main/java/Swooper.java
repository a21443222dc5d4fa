/**
 * Guards its home point until the player comes within a horizontal range (216 or 120 pixels,
 * chosen by unusedU), easing its height toward home meanwhile. When the player is also within 36
 * pixels vertically, it hops toward the player and swoops: it moves until stateFlags bit 8 is set,
 * rises to 36 above home, reverses, then drops back and snaps to its origin.
 */
public class Swooper extends Actor2 {

    private int originX = 0;
    private int originY = 0;

    public Swooper(int id, int frameFlags, SpriteFrame[] sprite) {
        super(id, frameFlags, sprite);
        flags &= -3;
    }

    public final void initState() {
        animator.setSequence(0);
        originX = x;
        originY = y;
    }

    public final boolean update() {
        int xdiff;
        int ydiff;
        // Row unusedU gives the horizontal and vertical trigger ranges in pixels.
        int[][] arr2 = new int[][]{{216, 36}, {120, 36}};
        switch (spareB) {
            case 0:
                xdiff = Player2.mainPlayer.x - x;
                ydiff = Player2.mainPlayer.y - y;
                int xDist = toFixed(arr2[unusedU][0]);
                int yDist = toFixed(arr2[unusedU][1]);
                if (Math.abs(xdiff) > xDist) {
                    break;
                }
                if (GameCanvas.tickReady) {
					if (Math.abs(ydiff) < yDist + toFixed(8)) {
						// Each tick closes 10% of the gap, with integer division; a gap of 50
						// moves it 5, and a gap under 10 moves it 0.
						y = y + (originY - toFixed(8) - y) * 10 / 100;
					} else {
						y = y + (originY - y) * 10 / 100;
					}
                }
                if (Math.abs(ydiff) > yDist) {
                    break;
                }
                // Jumps 12 toward the player and 12 up, then moves at toFixed(2) facing that way.
                if (xdiff < 0) {
                    velX = -toFixed(2);
                    if (GameCanvas.tickReady) {
                        x -= toFixed(12);
                    }
                    rotation = 8;
                } else {
                    velX = toFixed(2);
                    if (GameCanvas.tickReady) {
                        x += toFixed(12);
                    }
                    rotation = 0;
                }
                if (GameCanvas.tickReady) {
                    y -= toFixed(12);
                }
                flags |= 2;
                animator.setSequence(1);
                spareB++;
                break;
            case 1:
                move();
                if ((stateFlags & 8) != 0) {
                    animator.setSequence(2);
                    spareB++;
                }
                break;
            case 2:
                move();
                // After the rise the horizontal speed is reversed, so the return heads back toward
                // the origin.
                if (y <= originY - toFixed(arr2[unusedU][1])) {
                    velX = -velX;
                    spareB++;
                }
                break;
            case 3:
                move();
                if (y >= originY) {
                    animator.setSequence(0);
                    velX = 0;
                    velY = 0;
                    x = originX;
                    y = originY;
                    spareB = 0;
                }
                break;
        }
        return true;
    }
}
