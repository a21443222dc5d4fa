/**
 * Runs an actor that starts with 1 hp and faces the main player (rotation 8 when the player's x is
 * smaller, else 0), then steps through spareB. State 0 sets a velocity once from unusedU and
 * moves, state 1 keeps moving for the one tick spareC starts with, state 2 stands for 7 ticks, and
 * state 3 moves on. A fatal hit while touching a type-3 actor spawns a sprite and jumps to state
 * 5, so update returns false on that same call.
 */
public class Drifter extends Actor2 {

    public Drifter(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
    }

    public final void initState() {
        hp = 1;
        flags |= 16;
        flags &= -3;
        spareB = 0;
        animator.setSequence(0);
        if (Player2.mainPlayer.x < x) {
            rotation = 8;
        } else {
            rotation = 0;
        }
        spareC = 1;

        stat7 = 1;
    }

    public final boolean update() {
        if ((stateFlags & 1) != 0 && hp <= 0
            && (((Actor) standingOn).type == 3)) {
            standingOn = null;
            stateFlags &= -2;
            ManagedSprite.spawnSprite(9, 121,
                toPixels(x), toPixels(y),
                rotation, 0, 144 << 16);

            spareB = 5;
        }
        switch (spareB) {
            case 0:
                // The angle is unusedU scaled by 16, and both axes use speed factor 12.
                int angle = unusedU * 16;
                velX = Actor.cosFixed(angle) * 12;
                velY = Actor.sinFixed(angle) * 12;
                move();
                spareB = 1;
                break;
            case 1:
                move();
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC <= 0) {
                    spareC = 7;
                    spareB = 2;
                }
                break;
            case 2:
                if (GameCanvas.tickReady) {
                    spareC--;
                }
                if (spareC <= 0) {
                    spareB = 3;
                }
                break;
            case 3:
                move();
                break;
            case 4:
                ++spareB;
                break;
            case 5:
                return false;
        }
        return true;
    }
}
