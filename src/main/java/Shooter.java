/**
 * Turret enemy with two roles set by unusedU. With 0 it spawns and links an id 41 actor, passing
 * 1, then faces the player when within 140 pixels and fires effect 113 when its countdown ends and
 * fewer than two such effects exist. With 1 it stays idle in state 0 and gains one hp on each
 * frame that bit 0 of stateFlags is set.
 */
public class Shooter extends Actor2 {

    private int spawnedId;

    public Shooter(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
    }

    public final void initState() {
        flags |= 0x10;
        flags &= 0xFFFFFEFD;
        spareB = 0;
        animator.setSequence(0);

        if (SaveData.loop == 1) {
            hp = 3;
        }

        if (unusedU == 0) {
            spawnedId = spawnActor(2, 41, toPixels(x), toPixels(y),
                    rotation, 1);
            linkTo(Actor2.enemies[spawnedId]);
        } else {
            flags &= 0xFFFFFFEF;
            offsetY = 10;
            stat7 = 2;
        }
    }

    public final boolean update() {
        // Removed when off screen and more than 500 pixels behind the main player.
        if (!isOnScreen()
                && Player2.mainPlayer.x - x > toFixed(500)) return false;

        if (unusedU == 0) {
            if ((stateFlags & 1) != 0 && hp <= 0
                    && ((Actor) standingOn).type == 3) {
                SaveData.addScaledScore(500);
                int child = spawnActor(5, 201,
                        toPixels(x), toPixels(y) + 8, rotation, 0);
                Actor2.enemies[child].depth = 0x100000;
                // State 2 makes this class's update return false, so a linked actor of this class
                // is removed as well.
                linkedTo.spareB = 2;
                return false;
            }
        } else if ((stateFlags & 1) != 0) {
            hp++;
        }

        switch (spareB) {
            case 0:
                if (unusedU == 1) {
                    return true;
                }

                if (x - Player2.mainPlayer.x <= toFixed(140)
                        && Player2.mainPlayer.x - x <= toFixed(140)) {

                    if (Player2.mainPlayer.x < x) {
                        rotation = 8;
                    } else {
                        rotation = 0;
                    }

                    if (GameCanvas.tickReady) spareC--;

                    if (spareC <= 0
                            && Effects.countOf(113) < 2) {
                        spareB = 1;
                        animator.setSequence(1);
                    }
                }
                break;

            case 1:
                Effects.spawnWithState(113, this, toPixels(x), toPixels(y),
                        rotation, 8, 16);
                BaseScreen.pressKey(-1, 6);
                spareB = 0;
                animator.setSequence(0);
                // Next delay: on loop 1, rolls 0 to 3 give 8 ticks; otherwise it is 24 plus the
                // roll, from 24 to 31.
                int roll = BaseScreen.nextRandom(1) & 7;

                if (roll < 4
                        && SaveData.loop == 1) {
                    spareC = 8;
                } else {
                    spareC = 24 + roll;
                }
                break;

            case 2:
                return false;
        }

        return true;
    }
}
