/**
 * Enemy that stays hidden until a countdown ends, then appears at a random point from its group's
 * list and crawls along the floor with a chain of linked segments trailing it. spareB holds its
 * phase. Phase 0 counts spareC down on tickReady frames and places the enemy, retrying later if
 * the point is off screen. Phase 1 waits 16 ticks before enabling the chain and setting off. Phase
 * 2 moves it by velX scaled to frameDelta while following the floor, and phase 3 reverses
 * direction and returns to phase 2. When stateFlags bit 0x01 is set outside phase 0, the enemy
 * goes back to phase 0 with a new delay, a score and a sprite. Variants with a nonzero high byte
 * in unusedU only choose an animation.
 */
public class SpawningEnemy extends Actor2 {

    /**
     * The spawnPoints row to pick from, taken from the low byte of unusedU.
     */
    private int spawnGroup;
    private int spawnX, spawnY;
    private int wobblePhase;
    /**
     * Index into ManagedSprite.pool of the sprite spawned on appearing, or -1; it is reset once
     * that pool slot becomes empty.
     */
    private int burrowId = -1;
    // candidate spawn positions per group, stored as x/y pairs
    private int[][] spawnPoints = {{2232, 180, 2106, 210}, {2252, 294, 2340, 300, 2400, 330}, {2268, 408, 2340, 372, 2388, 374}, {2244, 728, 2316, 710, 2376, 696, 2424, 684}, {2220, 804, 2292, 840}};

    public SpawningEnemy(int x, int y, SpriteFrame[] frames) {
        super(x, y, frames);
        this.stateFlags |= 0x02;
        this.flags &= ~0x112;
    }

    public final void initState() {
        spareB = 0;
        spareC = 10 + (BaseScreen.nextRandom(1) % 20);
        this.spawnX = this.x;
        this.spawnY = this.y;
        this.offsetY = -4;
        // The low byte of unusedU selects the spawn group and the high byte the variant: 0 is the
        // moving enemy with a 24-entry position history, 0x01 uses sequence 1, and every other
        // value uses sequence 2.
        this.spawnGroup = this.unusedU & 0xff;
        if ((this.unusedU & 0xff00) == 0x0000) {
            this.animator.setSequence(0);
            initHistory(24, this.x, this.y, this.rotation);
        } else if ((this.unusedU & 0xff00) == 0x0100) {
            this.animator.setSequence(1);
        } else {
            this.animator.setSequence(2);
        }

    }

    public final boolean update() {
        // Bit 0x01 on any segment is copied to the head of its linkedFrom chain.
        if ((this.stateFlags & 0x01) != 0) {
            Actor root = this;
            while (root.linkedFrom != null) {
                root = root.linkedFrom;
            }
            root.stateFlags |= 0x01;
        }
        if ((this.stateFlags & 0x100) != 0) {
            return false;
        }
        if ((this.unusedU & 0xff00) != 0) {
            return true;
        }
        // Once the camera's top edge lies below the enemy, update returns false after flag 0x0100
        // is applied to the chain.
        if (BaseScreen.viewState.cameraMinY > Actor.toPixels(this.y)) {
            if (this.linkedTo != null) {
                applyChainFlags(1, 1, 0x0100);
            }
            return false;
        }
        if (this.burrowId != -1 && ManagedSprite.pool[this.burrowId] == null) {
            this.burrowId = -1;
        }
        // hit while emerged: drop back underground and schedule the next appearance
        if (this.spareB != 0 && (this.stateFlags & 0x01) != 0) {
            if (this.burrowId != -1) {
                ManagedSprite.pool[this.burrowId].resetState();
                ManagedSprite.pool[this.burrowId] = null;
                this.burrowId = -1;
            }
            ManagedSprite.spawnSprite(9, 123, Actor.toPixels(this.x), Actor.toPixels(this.y) - 4, this.rotation, 0, 0x700000);
            BaseScreen.pressKey(-1, 5);
            this.flags &= ~0x10;
            this.stateFlags |= 0x02;
            this.stateFlags &= ~0x2000;
            if (this.linkedTo != null) {
                applyChainFlags(1, 1, 0x0100);
            }
            this.linkedTo = null;
            this.spareB = 0;
            // Later delays add a random remainder to 20 in loop 0 and to 10 afterwards, so
            // reappearance is quicker after the first loop.
            this.spareC = SaveData.loop == 0 ? 20 + (BaseScreen.nextRandom(1) % 20) : 10 + (BaseScreen.nextRandom(1) % 20);
            this.hp = 1;
            BaseScreen.pressKey(-1, 5);
            SaveData.addScaledScore(200);
        }
        switch (this.spareB) {
            case 0:
                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC <= 0) {
                    // i selects the pair at indices 2i and 2i+1; row 1, for example, holds three
                    // pairs. y is then moved by the floor offset at that point.
                    int i = BaseScreen.nextRandom(1) % (this.spawnPoints[this.spawnGroup].length >> 1);
                    this.spawnX = Actor.toFixed(this.spawnPoints[this.spawnGroup][(i << 1) + 0]);
                    this.spawnY = Actor.toFixed(this.spawnPoints[this.spawnGroup][(i << 1) + 1]);
                    this.spawnY += Actor.toFixed(BaseScreen.getFloorOffset(Actor.toPixels(this.spawnX), Actor.toPixels(this.spawnY), 2));
                    this.x = this.spawnX;
                    this.y = this.spawnY;
                    if (!isOnScreen()) {
                        this.spareC = 10 + (BaseScreen.nextRandom(1) % 20);
                    } else {
                        this.burrowId = ManagedSprite.spawnSprite(9, 135, Actor.toPixels(this.spawnX), Actor.toPixels(this.spawnY) - 4, 8, 0, 0x900000);
                        // Every history entry starts at the spawn point.
                        for (int i1 = 0; i1 < 24; i1++) {
                            pushHistory(this.spawnX, this.spawnY, this.rotation);
                        }
                        int[] is = {1 << 8, 1 << 8, 1 << 8, 1 << 8, 1 << 8, 1 << 8, 1 << 9};
                        resetChain();
                        spawnChain(45, 7, is);
                        applyChainFlags(0, 0, 0x0010);
                        applyChainFlags(1, 1, 0x0002);
                        stateFlags |= 2 << 12;
                        this.offsetY = 0;
                        this.spareC = 16;
                        this.spareB++;
                    }
                }
                break;
            case 1:
                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC <= 0) {
                    applyChainFlags(0, 1, 0x0010);
                    applyChainFlags(1, 0, 0x0002);
                    this.stateFlags &= ~0x2002;
                    this.flags |= 0x10;
                    this.rotation = 8;
                    this.offsetY = -4;
                    this.velX = -(1 << 8);
                    this.spareB++;
                }
                break;
            case 2:
                // i is toFixed(frameDelta) / 80, so velX is applied per 80 ms of frame time; a 40
                // ms frame moves half as far.
                int i = Actor.toFixed(GameCanvas.frameDelta) / 80;
                this.spawnX += Actor.toPixels(this.velX * i);
                this.spawnY += Actor.toPixels(Actor.toFixed(BaseScreen.getFloorOffset(Actor.toPixels(this.spawnX), Actor.toPixels(this.spawnY), 2)) * i);
                // turn around when the floor ahead rises or drops too steeply
                int k = BaseScreen.getFloorOffset(Actor.toPixels(this.spawnX + (this.velX * 6)), Actor.toPixels(this.spawnY), 2);
                // The floor offset is checked six velX steps ahead, and anything beyond 16 in
                // either direction leads to phase 3.
                if ((k < -(1 << 4)) || (k > (1 << 4))) {
                    this.spareB++;
                }
                this.x = this.spawnX;
                // The drawn y bobs around 8 above the path by up to 4, following
                // sinFixed(wobblePhase) / 255.
                this.y = this.spawnY + Actor.toFixed(-(1 << 3) + 4 * Actor.sinFixed(this.wobblePhase) / 255);
                if (GameCanvas.tickReady) {
                    this.wobblePhase += (1 << 4);
                }
                break;
            case 3:
                if (this.rotation == 8) {
                    this.rotation = 0;
                } else {
                    this.rotation = 8;
                }
                this.velX = -this.velX;
                this.spareB = 2;
                break;
        }
        // A new history point is recorded and the chain moved along it only on tickReady frames,
        // so the spacing does not depend on frame rate.
        if (this.linkedTo != null && GameCanvas.tickReady) {
            pushHistory(this.x, this.y, this.rotation);
            followHistory(3);
        }
        return true;
    }
}
