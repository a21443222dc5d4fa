/**
 * Tile: the boss of the final stage (stage index 5), actor ids 66..72.
 * Only the body (66) is used: it hovers over its arena, casts effect 116
 * (which becomes 114 and bursts into four falling 115 shots) and drops the key when beaten.
 */
public class Tile extends Actor2 {
    /** [0]: the boss is beaten, its falling shots (effect 115) are harmless (Effects.updateFall). */
    public static boolean[] beaten = new boolean[1];

    private int castCount;

    public Tile(int type, int index, SpriteFrame[] frames) {
        super(type, index, frames);
    }

    public final void initState() {
        // no terrain, hidden and untouchable until the player comes near
        this.flags &= ~0x12;
        this.stateFlags |= 2;
        if (this.id != 66) {
            return;
        }
        this.flags &= ~0x100;
        beaten[0] = false;
        // segments[0] holds the spawn x, the centre of the patrol.
        this.segments = new int[1];
        this.segments[0] = this.x;
        this.velX = -Actor.toFixed(3);
        this.castCount = 0;
        this.spareB = 0;
        this.spareC = 0;
        this.animator.setSequence(0);
    }

    public final boolean update() {
        if (this.id != 66) {
            return false;
        }
        // spareB < 4 makes this run once; spareC becomes the 12-tick countdown of case 4.
        if (this.hp <= 0 && this.spareB < 4) {
            // beaten: stop, stop colliding, make the shots still falling harmless
            this.velX = 0;
            this.stateFlags |= 2;
            beaten[0] = true;
            this.animator.setSequence(2);
            this.spareC = 12;
            this.spareB = 4;
        }
        // Faces the player: 8 when the player is to the left.
        this.rotation = (Player2.mainPlayer.x < this.x) ? 8 : 0;
        switch (this.spareB) {
            case 0:
                // Wakes when the player is within 120 px horizontally, at any height.
                if (Math.abs(Player2.mainPlayer.x - this.x) < Actor.toFixed(120)) {
                    this.flags |= 0x10;
                    this.spareC = 20;
                    this.spareB = 1;
                    BaseScreen.setSoftKeyTarget(-1, 40960);
                    BaseScreen.resetSoftKeys();
                }
                break;
            case 1:
                // All countdowns step only on ticks where GameCanvas.tickReady is set.
                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC < 0) {
                    // The boss becomes collidable after the 20-tick wake countdown.
                    this.stateFlags &= ~2;
                    this.spareC = 30;
                    this.spareB = 2;
                }
                break;
            case 2:
                // patrol 48 px to either side of the spawn point
                move();
                if (this.x < this.segments[0] - Actor.toFixed(48)) {
                    this.x = this.segments[0] - Actor.toFixed(48);
                    this.velX = Actor.toFixed(3);
                } else if (this.x > this.segments[0] + Actor.toFixed(48)) {
                    this.x = this.segments[0] + Actor.toFixed(48);
                    this.velX = -Actor.toFixed(3);
                }
                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC < 0) {
                    this.animator.setSequence(1);
                    this.spareB = 3;
                }
                break;
            case 3:
                if (this.animator.isLastFrame()) {
                    // Every third cast (3rd, 6th, ...) drops over the player; the others are
                    // aimed.
                    castCount++;
                    if (castCount % 3 == 0) {
                        // four shots straight down over the player
                        Effects.spawn(116, this, Actor.toPixels(Player2.mainPlayer.x), Actor.toPixels(this.y), 8, 0x10);
                    } else {
                        Effects.spawn(116, this, Actor.toPixels(this.x), Actor.toPixels(this.y) + 12, 8, aimDirection());
                    }
                    this.animator.setSequence(0);
                    // The next cast follows after 25..40 ticks.
                    this.spareC = 25 + (BaseScreen.nextRandom(1) & 15);
                    this.spareB = 2;
                }
                break;
            case 4:
                spawnRubble(127, this.spareC);
                // Every fourth tick of the 12..0 countdown also calls pressKey.
                if ((this.spareC & 3) == 0) {
                    BaseScreen.pressKey(-1, 10);
                }
                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC < 0) {
                    SaveData.state = 2;
                    // the key flies to CodeTables.lengthMap[5] = (0, 0), overshooting by about a twelfth of its
                    // horizontal distance (ManagedSprite.updateSlide): drop it straight above the corner
                    ManagedSprite.spawnSprite(6, 140, CodeTables.lengthMap[SaveData.stage][0], Actor.toPixels(this.y), 8, 0, 9437184);
                    return false;
                }
                break;
        }
        return true;
    }

    /** Burst direction 0..6 of effect 114 (Effects.updateFade) closest to the line from here to the player. */
    private final int aimDirection() {
        int dx = Actor.toPixels(Player2.mainPlayer.x - this.x);
        int dy = Actor.toPixels(Player2.mainPlayer.y - this.y);
        int adx = Math.abs(dx);
        int dir;
        // Compares the slope. dx 10, dy 50 gives 0 (straight down); dx -30, dy 50 gives 1,
        // mirrored to 4. A player above gives 3 or 6.
        if (adx * 4 < dy) {
            dir = 0;
        } else if (adx * 4 < dy * 3) {
            dir = 1;
        } else if (adx * 2 < dy * 3) {
            dir = 2;
        } else {
            dir = 3;
        }
        if (dx < 0 && dir != 0) {
            dir += 3;
        }
        return dir;
    }
}
