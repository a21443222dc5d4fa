/**
 * Hazard that slides sideways at 4 per step, with its direction set by rotation, and is removed
 * once its travel exceeds 400 or 456 pixels, chosen by unusedU. While the main player has bit 8 of
 * flags2 set in mode 0 it holds still, and it resumes its saved speed afterward.
 */
public class Pendulum extends Actor2 {

    private int[] limits;
    private int drift;
    private int savedSpeed;

    public Pendulum(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        limits = new int[] { 400, 456 };
    }

    public final void initState() {
        spareB = 0;
        flags &= 0xFFFFFFFD;
        stateFlags |= 2;
        animator.setSequence(0);

        if (rotation == 8) {
            velX = -toFixed(4);
        } else {
            velX = toFixed(4);
        }

        savedSpeed = velX;
        move();
        move();
        move();
        move();
    }

    public final boolean update() {
        // drift adds velX scaled by frameDelta / 80, so the distance follows elapsed time, not the
        // frame count.
        int steps = toFixed(GameCanvas.frameDelta) / 80;
        stateFlags &= 0xFFFFFFFE;
        drift += toPixels(steps * velX);

        if (Math.abs(drift) > toFixed(limits[unusedU])) {
            return false;
        }

        boolean blocked = (Player2.mainPlayer.flags2 & 8) != 0
                && Player2.mode == 0;

        if (blocked) {
            velX = 0;
            return true;
        }
        velX = savedSpeed;

        move();
        return true;
    }
}
