/**
 * Runs a hanging chain trap: a carrier actor (id 196) spawns a column of link actors (id 197) and
 * joins carrier and links into one list through linkTo. setGrabbed and setRange walk that list
 * through linkedFrom and linkedTo. When the player rides the leader link (unusedU -1), the list is
 * marked grabbed and the leader and followers move down to limitY at a shared speed. The leader's
 * state 3 then passes the player's position to the carrier. The carrier drags the player to
 * itself, pins them, kills them after 20 ready ticks and sets the leader to its final state.
 */
public class ChainSprite extends Actor2 {
    private boolean grabbed;
    private int limitY, targetX, targetY, speed, subStep, dirX, savedFrame;

    public ChainSprite(int index, int itemId, SpriteFrame[] arr) {
        super(index, itemId, arr);
    }

    public final void initState() {
        this.stateFlags |= 2;
        this.flags &= -3;
        this.velX = 0;
        this.velY = 0;
        this.spareC = 0;

        if (this.id == 196) {
            // n keeps the sign of unusedU to pick the speed below; its absolute value is the
            // number of links.
            int n = this.unusedU;
            this.unusedU = Math.abs(this.unusedU);
            this.segments = new int[this.unusedU];
            int y = Actor.toPixels(this.y);
            // Links n-2 down to 0 stack upward 24 pixels apart from the carrier's y, and the last
            // link goes 24 pixels above them with -1; e.g. three links sit at y, y-24 and y-48.
            for (int i = this.unusedU - 2; i >= 0; i--) {
                this.segments[i] = spawnActor(12, 197, Actor.toPixels(this.x), y, 8, i);
                y -= 24;
            }
            this.segments[this.unusedU - 1] = spawnActor(5, 197, Actor.toPixels(this.x), y, 8, -1);

            // Each link is tied to the one before it, and the carrier to the last link, so the
            // list runs carrier, last link, then link n-2 down to link 0.
            for (int i = this.segments.length - 1; i > 0; i--) {
                enemies[this.segments[i]].linkTo(enemies[this.segments[i - 1]]);
            }
            this.linkTo(enemies[this.segments[this.unusedU - 1]]);

            this.setGrabbed(false);
            // limitY is 8 pixels below the carrier; speed is 2 when unusedU was 1, 8 when it was
            // negative on loop 1, otherwise 4.
            if (n == 1) {
                this.setRange(Actor.toPixels(this.y) + 8, 2);
            } else if (n < 0 && SaveData.loop == 1) {
                this.setRange(Actor.toPixels(this.y) + 8, 8);
            } else {
                this.setRange(Actor.toPixels(this.y) + 8, 4);
            }

            this.spareB = 0;
            this.subStep = 0;
        }

        if (this.id == 197) {
            // Sequence 0 for the -1 link, 1 for even and 2 for odd link indices.
            if (this.unusedU == -1) {
                this.animator.setSequence(0);
            } else if (this.unusedU % 2 == 0) {
                this.animator.setSequence(1);
            } else {
                this.animator.setSequence(2);
            }
        }
    }

    public final boolean update() {
        switch (this.id) {
            case 196:
                this.updateCarry();
                break;
            case 197:
                return this.updateChain();
            default:
                break;
        }
        return true;
    }

    private void updateCarry() {
        switch (this.spareB) {
            case 0:
                // The carrier waits until its linked leader reaches state 3, or starts at once if
                // it has no link.
                if (this.linkedTo != null ? this.linkedTo.spareB == 3 : true) {
                    this.spareB = 1;
                    return;
                }
                return;
            case 1:
                if (this.grabbed) {
                    this.spareB = 4;
                    return;
                } else {
                    this.animator.setSequence(1);
                    return;
                }
            case 2:
                Player2.mainPlayer.spareB = 5;
                Player2.mainPlayer.x = this.x;
                Player2.mainPlayer.y = this.y;
                Player2.mainPlayer.stateFlags &= -5;

                if (this.animator.isLastFrame()) {
                    this.animator.setSequence(2);
                }

                if (GameCanvas.tickReady) {
                    this.spareC++;
                }
                // spareC counts ready ticks while the player is pinned; at 20 the player is killed
                // and the leader is told to finish.
                if (this.spareC >= 20) {
                    Player2.mainPlayer.kill();
                    this.spareB = 3;
                    this.animator.setSequence(3);
                    return;
                }
                break;
            case 3:
                // State 4 makes the leader's update return false.
                this.linkedTo.spareB = 4;
                return;
            case 4:
                this.carryPlayer();
                return;
            default:
                break;
        }
    }

    private void carryPlayer() {
        switch (this.subStep) {
            case 0:
                // dirX points from targetX toward the carrier, because the player starts at
                // targetX and moves by dirX each ready tick.
                if (this.targetX > this.x) {
                    this.dirX = -1;
                } else {
                    this.dirX = 1;
                }

                this.savedFrame = Player2.mainPlayer.rotation;
                // Ticks needed at 4 pixels per ready tick, e.g. 80 pixels gives 20.
                this.spareC = Math.abs(Actor.toPixels(this.targetX - this.x)) / 4;
                this.subStep++;
                break;
            case 1:
                // Input is cleared on every step, so player keys have no effect while dragged.
                BaseScreen.keyDown = 0;
                BaseScreen.resetKeys();
                Player2.mainPlayer.stateFlags &= -5;

                if (GameCanvas.tickReady) {
                    this.spareC--;
                }
                if (this.spareC <= 0) {
                    this.spareB = 2;
                    this.animator.setSequence(3);
                    this.spareC = 0;
                    this.subStep = 0;
                }
                break;
            default:
                break;
        }

        // drags the player horizontally toward the chain
        if (GameCanvas.tickReady) {
            Player2.mainPlayer.x += this.dirX * Actor.toFixed(4);
            Player2.mainPlayer.y = this.targetY;
            Player2.mainPlayer.rotation = this.savedFrame;
            Player2.mainPlayer.animator.setSequence(0);

        }
    }

    private boolean updateChain() {
        if (this.unusedU == -1) {
            return this.updateLeader();
        } else {
            return this.updateFollower();
        }
    }

    private boolean updateLeader() {
        switch (this.spareB) {
            case 0:
                // The first ride on the leader grabs the whole list and starts the descent.
                if (!this.grabbed ? Player2.mainPlayer.ridingOn == this : false) {
                    this.setGrabbed(true);
                    this.spareB = 1;
                    BaseScreen.pressKey(-1, 4);
                }
                return true;
            case 1:
                // limitY is checked before moving, so the leader can pass it by one step before
                // state 2.
                if (Actor.toPixels(this.y) >= this.limitY) {
                    this.flags &= -17;
                    this.spareB = 2;
                }
                this.velY = Actor.toFixed(this.speed);
                this.move();
                this.holdPlayer();
                return true;
            case 2:
                if (GameCanvas.tickReady) {
                    this.spareC++;
                }
                // spareC starts at 0, so the leader keeps moving for 16 / speed + 1 ready ticks,
                // e.g. 9 at speed 2 and 3 at speed 8.
                if (this.spareC > 16 / this.speed) {
                    this.velY = 0;
                    this.spareB = 3;
                    return true;
                } else {
                    this.velY = Actor.toFixed(this.speed);
                    this.move();
                    if (GameCanvas.tickReady) {
                        this.holdPlayer();
                    }
                    return true;
                }
            case 3:
                // Hands the player's current position and the grabbed flag to the node linked
                // before the leader, which carryPlayer uses as its start point.
                if (Player2.mainPlayer.ridingOn == this) {
                    ((ChainSprite) this.linkedFrom).targetX = Player2.mainPlayer.x;
                    ((ChainSprite) this.linkedFrom).targetY = Player2.mainPlayer.y;
                    ((ChainSprite) this.linkedFrom).grabbed = true;
                } else {
                    ((ChainSprite) this.linkedFrom).grabbed = false;
                }
                return true;
            case 4:
                return false;
            default:
                break;
        }
        return true;
    }

    private boolean updateFollower() {
        if (!this.grabbed)
            return true;
        // A follower stops at limitY and returns false once its linkedFrom node is within 16
        // pixels of that row.
        if (Actor.toPixels(this.y) >= this.limitY) {
            this.velY = 0;
            if (Actor.toPixels(this.linkedFrom.y) >= this.limitY - 16) {
                return false;
            }
        } else {
            this.velY = Actor.toFixed(this.speed);
            this.move();
        }
        return true;
    }

    public void holdPlayer() {
        if (Player2.mainPlayer.ridingOn == this) {
            // Places the player above the link by half the sum of both actors' stats column 6
            // values.
            Player2.mainPlayer.y = this.y
                    - (Actor.toFixed(Actor.stats[this.id][6] + Actor.stats[Player2.mainPlayer.id][6]) / 2);
        }
    }

    private void setGrabbed(boolean grabbed) {
        ChainSprite node = this;
        // Both list walkers first go back to the head through linkedFrom, then forward through
        // linkedTo, so every node gets the value whichever node calls.
        while (node.linkedFrom != null) {
            node = (ChainSprite) node.linkedFrom;
        }

        do {
            node.grabbed = grabbed;
            node = (ChainSprite) node.linkedTo;
        } while (node != null);
    }

    private void setRange(int limitY, int speed) {
        ChainSprite node = this;
        while (node.linkedFrom != null) {
            node = (ChainSprite) node.linkedFrom;
        }

        do {
            node.limitY = limitY;
            node.speed = speed;
            node = (ChainSprite) node.linkedTo;
        } while (node != null);
    }
}
