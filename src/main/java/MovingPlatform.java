/**
 * Drives platforms configured by a row of moveParams chosen by unusedU: column 0 is the vertical
 * speed, 1 the animation, 2 the length of the moving phase, 3 the start delay and 4 the trigger
 * distance. Each platform waits in state 2 until the player is in range and the delay has run out,
 * then moves vertically in state 0 until it passes below the view. Two static flags shared by all
 * instances set GameScreen.moveHeld while the player is between x 2916 and 3630 pixels.
 */
public class MovingPlatform extends Actor2 {
    public static final int[][] moveParams = new int[][]{{2, 1, 0, 0, 45}, {5, 1, 0, 0, 45}, {4, 0, 6, 5, 82}, {3, 0, 0, 7, 118}, {-3, 2, 8, 0, 75}, {-3, 0, 16, 0, 147}, {-6, 0, 12, 0, 80}};
    /**
     * Shared by all platforms and reset by each initState.
     */
    private static boolean movingRight;
    private static boolean triggered;

    public MovingPlatform(int id, int unusedU, SpriteFrame[] frames) {
        super(id, unusedU, frames);
        this.flags &= -3;
    }

    public final void initState() {
        this.stateFlags |= 2;
        movingRight = false;
        triggered = false;
        this.depth = 3145728;
        this.spareC = moveParams[this.unusedU][3];
        this.spareB = 2;
        this.animator.setSequence(moveParams[this.unusedU][1]);
    }

    public final boolean update() {
        if (Player2.mainPlayer.x > Actor.toFixed(2916) && !triggered) {
            movingRight = true;
            triggered = true;
        }

        if (Player2.mainPlayer.x > Actor.toFixed(3630) && movingRight) {
            movingRight = false;
        }

        GameScreen.moveHeld = movingRight;
        switch (this.spareB) {
            case 0:
                this.velY = Actor.toFixed(moveParams[this.unusedU][0]);
                if (moveParams[this.unusedU][2] != 0) {
                    // With a nonzero phase length the platform stops once spareC runs out; with 0
                    // it keeps moving.
                    if (this.spareC <= 0) {
                        this.velY = 0;
                        this.spareC = 0;
                    }

                    if (GameCanvas.tickReady) {
                        --this.spareC;
                    }
                }

                if (this.y > Actor.toFixed(BaseScreen.viewState.cameraY + 240)) {
                    return false;
                }
                break;
            case 1:
            default:
                break;
            case 2:
                // Most variants keep waiting while the player is at least column 4 pixels to their
                // left. Variant 6 waits until the player is more than that distance to its right,
                // so with 80 the player needs x over the platform's x + 80 pixels.
                if ((this.x - Player2.mainPlayer.x >= Actor.toFixed(moveParams[this.unusedU][4]) || this.unusedU == 6) && Player2.mainPlayer.x - this.x <= Actor.toFixed(moveParams[this.unusedU][4])) {
                    break;
                }

                if (this.spareC <= 0) {
                    this.spareC = moveParams[this.unusedU][2];
                    this.spareB = 0;
                    if (this.unusedU == 6) {
                        // Variant 6 clears four map cells in row 12 around its column (x in pixels
                        // divided by 12); tileMap is indexed as column * mapRows + row.
                        int i = Actor.toPixels(this.x) / 12;
                        int j = 12;
                        GameScreen.tileMap[(i - 2) * GameScreen.mapRows + j] = 0;
                        GameScreen.tileMap[(i - 1) * GameScreen.mapRows + j] = 0;
                        GameScreen.tileMap[i * GameScreen.mapRows + j] = 0;
                        GameScreen.tileMap[(i + 1) * GameScreen.mapRows + j] = 0;
                    }
                }

                if (GameCanvas.tickReady) {
                    --this.spareC;
                }
        }

        this.move();
        return true;
    }
}
