/*
 * Provides the shared base for game objects. Each object keeps its position in 8.8 fixed point and
 * takes its sizes and starting hit points from the static stats table, indexed by id. Per frame,
 * move, applyGravity, fall and landOnGround advance the object using GameCanvas.frameDelta and
 * BaseScreen floor probes. The collision methods test boxes against the shared Player2.mainPlayer,
 * Actor2.enemies and Effects.slots. drawAt draws through a depth-sorted doubly linked list. stats
 * must be assigned before any object is constructed, and sinTable and angleTable must be assigned
 * before any trig call.
 */
import javax.microedition.lcdui.Graphics;

abstract public class Actor {
	// Sprite frame codes, looked up in pairs
	public static int[] frameMap = { 8201, 8196, 8198, 8193, 8199, 8194, 8200, 8195, 8197, 8192, 14344, 14337, 1042,
			1032, 1040, 1030, 1039, 1029, 1041, 1031, 14345, 14338, 2068, 2057, 14347, 14340, 2067, 2056, 14349,
			14342, 9235, 9219, 2066, 2055, 1037, 1027, 7180, 7173, 9233, 9217, 13317, 13312, 13317, 13312, 13318,
			13313, 13318, 13313, 13318, 13313, 13317, 13312, 9235, 9219, 12291, 12288, 12291, 12288, 12291, 12288,
			-1, -1, 14348, 14341, 3082, 3072, 3082, 3072, 3082, 3072, 3089, 3079, 3089, 3079, 13321, 13316, 3088,
			3078, 1041, 1031, 13321, 13316, 4109, 4100, -1, -1, 4111, 4102, 4108, 4099, 4107, 4098, 4110, 4101,
			5134, 5125, 5134, 5125, 4106, 4097, 4105, 4096, 4105, 4096, 4105, 4096, 13320, 13315, 14344, 14337,
			14345, 14338, 14347, 14340, 14349, 14342, 14348, 14341, -1, -1, 3082, 3072, 3082, 3072, -1, -1, -1, -1,
			5136, 5127, 5135, 5126, 6148, 6144, 6148, 6144, 6148, 6144, 6148, 6144, 6148, 6144, -1, -1, -1, -1,
			4110, 4101, 13317, 13312, 13317, 13312, -1, -1, 5129, 5120, 5129, 5120, 5129, 5120, 5129, 5120, 5129,
			5120, 5129, 5120, 5129, 5120, 9241, 9225, 9239, 9223, 9238, 9222, 9240, 9224, 9236, 9220, 9242, 9226,
			9237, 9221, 9240, 9224, 9246, 9230, 9244, 9228, 9245, 9229, 9243, 9227, 9247, 9231, -1, -1, 1040, 1030,
			14346, 14339, 9233, 9217, 13317, 13312, 14349, 14342, 2068, 2057, 2066, 2055, 12291, 12288, 12291,
			12288, 13321, 13316, 4111, 4102, 14346, 14339, 14349, 14342, 4110, 4101, 4108, 4099, 4109, 4100, 6149,
			6145, 6149, 6145, 6149, 6145, 13317, 13312, 13321, 13316, 5129, 5120, 7178, 7171, 7176, 7169, 7179,
			7172, 7177, 7170, 9234, 9218, 9234, 9218, 7180, 7173, 9235, 9219, 12291, 12288, 7181, 7174, 7181, 7174,
			9232, 9216, 3082, 3072, 1041, 1031, 4105, 4096, 4107, 4098, 3082, 3072, 7180, 7173, 7180, 7173, 7180,
			7173, 7180, 7173, 7180, 7173, 9241, 9225, 9239, 9223, 9238, 9222, 9240, 9224, 9236, 9220, 9242, 9226,
			9237, 9221, 7180, 7173, 7180, 7173, 1038, 1028, 14343, 14336, 1036, 1026, 13319, 13314, 1037, 1027,
			1037, 1027, 1037, 1027, 1037, 1027, 2064, 2053, 2061, 2050, 2061, 2050, 2061, 2050, 2061, 2050, 2062,
			2051, 1034, 1024, 2059, 2048, 2063, 2052, 12293, 12290, 12292, 12289, 1035, 1025, 13320, 13315, 3090,
			3080, 3087, 3077, 3084, 3074, 3085, 3075, 3086, 3076, -1, -1, 3087, 3077, 13319, 13314, 3083, 3073, 2060,
			2049, 2065, 2054, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 5130, 5121, -1, -1, 5133, 5124,
			14343, 14336, 6150, 6146, 6150, 6146, 4112, 4103, 4112, 4103, 13319, 13314, 5132, 5123, 5131, 5122,
			4109, 4100, -1, -1 };
	/**
	 * Frames handed to BaseScreen.drawSpriteFrame for ids outside 0..4; ids 0 to 4 draw from
	 * Player2.animFrames instead.
	 */
	public SpriteFrame[] sprites;
	public SpriteAnimator animator;
	/**
	 * One row per id. The columns read here are: 0 starting hp, 1/2 draw width/height, 3/4 hit
	 * width/height, 5/6 body width/height for floor and platform checks, and 7 copied into stat7.
	 */
	public static short[][] stats;
	/**
	 * dataA and dataB are filled only by loadTables.
	 */
	public static byte[] dataA;
	public static byte[][] dataB;
	/**
	 * Read as unsigned bytes through index & 63 in sinFixed, so 64 entries cover half a turn and
	 * the other half is the same values negated.
	 */
	public static byte[] sinTable;
	/**
	 * A 64 by 64 grid indexed by (cy << 6) + cx from atanAngle, holding one quadrant's angle that
	 * angleBetween then mirrors into the other quadrants.
	 */
	public static byte[] angleTable;
	public int id;
	public int type;
	public int index;
	public int depth;
	/**
	 * x and y are fixed point, 256 units per pixel.
	 */
	public int x;
	public int y;
	/**
	 * Velocity is in fixed units per 80 units of frameDelta: at frameDelta 80, move adds velX
	 * unchanged.
	 */
	public int velX;
	public int velY;
	/**
	 * Position before the latest move; the collision code compares it with the current one to tell
	 * which side an approach came from.
	 */
	public int prevX;
	public int prevY;
	/**
	 * Values 4 and 12 turn the object sideways, so every box test swaps its width and height.
	 */
	public int rotation;
	public int state;
	/**
	 * Bits read in this class: 2 makes fall slide along walls, 16 draws, 32 stops animation
	 * advance, 128 enables findNearby, 256 enables the isInView test, 512 enables draw culling,
	 * and 64 gives type-3 hits a cooldown.
	 */
	public int flags;
	/**
	 * Bits read in this class: 1 attached, 2 excluded from hit tests, 4 set by launch and cleared
	 * on landing, 8 grounded, 32 solid for type-5 platforms, 64/128 isNear axis latches, 16384
	 * skips touchesHazard.
	 */
	public int stateFlags;
	public int unusedU;
	public int stat7;
	public int offsetX;
	public int offsetY;
	public int hitWidth;
	public int hitHeight;
	public int cooldown;
	public int spareB;
	public int spareC;
	public int[] segments;
	public int layer;
	public int hp;
	public int damage;
	/**
	 * Also overwritten by overlaps on every successful overlap, so it holds the last object hit.
	 */
	public Actor standingOn;
	public Actor carried;
	/**
	 * Platform this object rides on; the collision methods move it with that platform and release
	 * it when the boxes separate.
	 */
	public Actor ridingOn;
	public Actor linkedFrom;
	public Actor linkedTo;
	/**
	 * prevInList and nextInList link the depth-ordered draw list built by insertSorted.
	 */
	public Actor prevInList;
	public Actor nextInList;
	/**
	 * Last frameDelta seen by move, applyGravity or fall.
	 */
	public int frameTime;

	/**
	 * Reads a 2-byte big-endian length and that many bytes into dataA, then a 2-byte row count,
	 * then for each row a 2-byte length and its bytes. Example: 0,2,5,6,0,1,0,1,7 gives dataA
	 * {5,6} and dataB {{7}}. Input that is too short throws ArrayIndexOutOfBoundsException.
	 */
	public static void loadTables(byte[] rawData) {
		int offset = 0;
		int lenA = (((rawData[offset] & 255) << 8) + (rawData[offset + 1] & 255));
		offset += 2;
		dataA = new byte[lenA];
		for (int i = 0; i < dataA.length; i++) {
			dataA[i] = rawData[offset++];
		}
		int countB = (((rawData[offset] & 255) << 8) + (rawData[offset + 1] & 255));
		offset += 2;
		dataB = new byte[countB][];
		for (int i = 0; i < dataB.length; i++) {
			int rowLen = (((rawData[offset] & 255) << 8) + (rawData[offset + 1] & 255));
			offset += 2;
			dataB[i] = new byte[rowLen];
			for (int j = 0; j < dataB[i].length; j++) {
				dataB[i][j] = rawData[offset++];
			}
		}
	}

	/**
	 * x and y arrive in pixels and are stored in fixed point. prev matches current, so the first
	 * collision check sees no motion. 3859 sets bits 1, 2, 16, 256, 512, 1024 and 2048, so a new
	 * object draws, is culled, slides in fall, and still advances its animation. stateFlags 32
	 * makes a type-5 object a solid platform at once.
	 */
	public Actor(int type, int id, int index, int x, int y, int rotation, SpriteFrame[] sprites) {
		this.sprites = sprites;
		this.id = id;
		this.type = type;
		this.index = index;
		this.x = toFixed(x);
		this.y = toFixed(y);
		this.prevX = this.x;
		this.prevY = this.y;
		this.rotation = rotation;
		this.flags = 3859;
		this.stateFlags = 32;
		this.stat7 = stats[this.id][7];
		this.hitWidth = stats[this.id][3];
		this.hitHeight = stats[this.id][4];
		this.hp = stats[this.id][0];
	}

	// Positions are kept in 8.8 fixed point
	public static final int toFixed(int pixels) {
		return pixels << 8;
	}

	/**
	 * Arithmetic shift rounds toward negative infinity, so fixed value -1 becomes pixel -1, not 0.
	 */
	public static final int toPixels(int fixed) {
		return fixed >> 8;
	}

	/**
	 * The angle has 256 units per turn and is halved into 128 indices, with the upper 64 negated.
	 * Example: angle 130 gives index 65, which returns -sinTable[1]. The result's magnitude is
	 * 0..255, about 1.0 in 8.8.
	 */
	public static final int sinFixed(int angle) {
		int index = 0 + angle / 2 & 127;
		int value = sinTable[index & 63] & 255;
		return index >= 64 ? -value : value;
	}

	/**
	 * Cosine is the sine a quarter turn (64 units) later.
	 */
	public static final int cosFixed(int angle) {
		return sinFixed(angle + 64);
	}

	/**
	 * Signs are dropped. Each magnitude is shifted down 10 bits, so one grid cell spans 4 pixels,
	 * and distances past 63 cells clamp to the edge. Example: dx 2048 (8 px) and dy 0 read
	 * angleTable[2].
	 */
	public static final int atanAngle(int dy, int dx) {
		int absDx = Math.abs(dx) >> 2;
		int absDy = Math.abs(dy) >> 2;
		int cx = absDx >> 8 < 64 ? (absDx >> 8) : 63;
		int cy = absDy >> 8 < 64 ? (absDy >> 8) : 63;
		return angleTable[(cy << 6) + cx];
	}

	/**
	 * Measures the direction of point 1 relative to point 2 and mirrors the quadrant-one table
	 * angle by the signs of dx and dy. Example: dx < 0, dy >= 0 and a table angle of 10 give 64 +
	 * 54 = 118.
	 */
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int dx = x1 - x2;
		int dy = y1 - y2;
		int ang = atanAngle(dy, dx);
		if (dx < 0 || dy < 0) {
			if (dx < 0 && dy >= 0) {
				ang = 64 + (64 - ang);
			} else if (dx < 0 && dy < 0) {
				ang = 128 + ang;
			} else {
				ang = 192 + (64 - ang);
			}
		}
		return ang;
	}

	/**
	 * angleBetween measures this position relative to the target, so both components are negated
	 * to point toward it. targetX and targetY must be fixed point, and the speed is scaled by a
	 * trig value of up to 255.
	 */
	public final void aimAt(int targetX, int targetY, int speed) {
		int ang = angleBetween(this.x, this.y, targetX, targetY);
		this.velX = -cosFixed(ang) * speed;
		this.velY = -sinFixed(ang) * speed;
	}

	/**
	 * Targets are in pixels. The 64 and 128 bits latch separately when x or y comes within 10
	 * pixels, so the axes may be reached on different calls. Both bits clear when the method
	 * returns true.
	 */
	public final boolean isNear(int targetX, int targetY) {
		if (Math.abs(this.x - toFixed(targetX)) < toFixed(10)) {
			this.stateFlags |= 64;
		}
		if (Math.abs(this.y - toFixed(targetY)) < toFixed(10)) {
			this.stateFlags |= 128;
		}
		if ((this.stateFlags & 64) != 0 && (this.stateFlags & 128) != 0) {
			this.stateFlags &= ~192;
			return true;
		}
		return false;
	}

	/**
	 * Bit 1 takes this out of findAttackTarget, findCollision, findNearby and the enemy scan in
	 * findCollision.
	 */
	public final void attach(Actor parent) {
		this.standingOn = parent;
		this.stateFlags |= 1;
	}

	public final void detach() {
		this.standingOn = null;
		this.stateFlags &= ~1;
	}

	/**
	 * Removes this from the draw list by joining its neighbours, then drops every reference it
	 * holds to other objects.
	 */
	public void reset() {
		this.segments = null;
		this.standingOn = null;
		this.carried = null;
		this.linkedFrom = null;
		this.linkedTo = null;
		this.animator = null;
		if (this.prevInList != null) {
			this.prevInList.nextInList = this.nextInList;
		}
		if (this.nextInList != null) {
			this.nextInList.prevInList = this.prevInList;
			this.nextInList = null;
		}
		this.prevInList = null;
	}

	/**
	 * Example: frameDelta 40 gives deltaFixed 128, and velX 512 then adds 512 * 128 >> 8 = 256,
	 * one pixel. Ids below 5 are clamped at the right map edge, (mapX - 1) * 12 pixels.
	 */
	public final void move() {
		this.frameTime = GameCanvas.frameDelta;
		int deltaFixed = toFixed(this.frameTime) / 80;
		this.prevX = this.x;
		this.prevY = this.y;
		int newX = this.x + toPixels(this.velX * deltaFixed);
		if (this.id < 5) {
			newX = Math.min(newX, toFixed((BaseScreen.gameCanvas.mapX - 1) * 12));
		}
		this.x = newX;
		this.y += toPixels(this.velY * deltaFixed);
	}

	/**
	 * Returns 0 when this may hit and overlaps the main player, else -1. Neither may be attached,
	 * and the player's bit 2 blocks everything but type 6. With showDebug, the box test is
	 * skipped: type 6 always hits and others never do.
	 */
	public final int findAttackTarget() {
		if (Player2.mainPlayer != null && Player2.mainPlayer.hp != 0 && (this.stateFlags & 1) == 0
				&& (Player2.mainPlayer.stateFlags & 1) == 0 && (this.stateFlags & 2) == 0
				&& ((Player2.mainPlayer.stateFlags & 2) == 0 || this.type == 6)) {
			if (GameCanvas.showDebug) {
				return this.type == 6 ? 0 : -1;
			}
			if (this.type == 3 && this.carried != null) {
				return -1;
			}
			return this.overlaps(Player2.mainPlayer) ? 0 : -1;
		}
		return -1;
	}

	/**
	 * Scans enemies in index order and stops at the first eligible overlap, returning its index or
	 * -1. Damage is subtracted and hp is clamped at 0. An enemy whose hp is -1 takes no damage but
	 * still counts as the target.
	 */
	public final int findCollision() {
		int target = -1;
		if ((this.stateFlags & 1) != 0 || (this.stateFlags & 2) != 0
				|| (this.type == 4 && this.carried != null)) {
			return -1;
		}
		for (int i = 0; i < Actor2.enemies.length; i++) {
			// Skips empty slots, enemies on cooldown, attached enemies and types 10 to 12. Id 93
			// only hits targets with flags bit 1024, and id 95 only those with 2048. Enemies with
			// stateFlags bit 2 can be hit only by type 3, and only when they carry bit 8192.
			if (Actor2.enemies[i] == null || Actor2.enemies[i].cooldown != 0
					|| (Actor2.enemies[i].stateFlags & 1) != 0
					|| (this.id == 93 && (Actor2.enemies[i].flags & 1024) == 0)
					|| ((Actor2.enemies[i].stateFlags & 2) != 0
							&& ((Actor2.enemies[i].stateFlags & 8192) == 0
									|| this.type != 3))
					|| (this.id == 95 && (Actor2.enemies[i].flags & 2048) == 0)
					|| Actor2.enemies[i].type == 12
					|| Actor2.enemies[i].type == 10
					|| Actor2.enemies[i].type == 11
					|| !this.overlaps(Actor2.enemies[i])) {
				continue;
			}
			target = i;
			if (Actor2.enemies[i].hp != -1) {
				Actor2.enemies[i].hp -= this.damage;
				if (Actor2.enemies[i].hp < 0) {
					Actor2.enemies[i].hp = 0;
				}
				if (this.type == 3 && (this.flags & 64) != 0) {
					Actor2.enemies[i].cooldown = 5;
				}
			}
			break;
		}
		return target;
	}

	/**
	 * Returns the first effect slot that overlaps this, skipping slots whose carried matches
	 * this.carried; this includes both being null. Returns -1 when none overlaps.
	 */
	public final int findNearby() {
		if ((this.stateFlags & 1) != 0 || (this.stateFlags & 2) != 0
				|| (this.flags & 128) == 0) {
			return -1;
		}
		for (int i = 0; i < Effects.slots.length; i++) {
			if (Effects.slots[i] != null && this.carried != Effects.slots[i].carried
					&& (Effects.slots[i].stateFlags & 1) == 0
					&& (Effects.slots[i].stateFlags & 2) == 0 && this.overlaps(Effects.slots[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each box is centred on the position plus the pixel offset. The left and top edges are strict
	 * and the right and bottom inclusive, so touching counts. Example: width 10 at x 0 and width
	 * 10 at x 10 give myLeft + myW = 1280 >= otherLeft = 1280, an overlap.
	 */
	public final boolean overlaps(Actor other) {
		int myW = toFixed(this.hitWidth);
		int myH = toFixed(this.hitHeight);
		int otherW = toFixed(other.hitWidth);
		int otherH = toFixed(other.hitHeight);
		if (this.rotation == 12 || this.rotation == 4) {
			int temp = myW;
			myW = myH;
			myH = temp;
		}
		if (other.rotation == 12 || other.rotation == 4) {
			int temp = otherW;
			otherW = otherH;
			otherH = temp;
		}
		int myLeft = this.x + toFixed(this.offsetX) - myW / 2;
		int myTop = this.y + toFixed(this.offsetY) - myH / 2;
		int otherLeft = other.x + toFixed(other.offsetX) - otherW / 2;
		int otherTop = other.y + toFixed(other.offsetY) - otherH / 2;
		if (myLeft < otherLeft + otherW && myLeft + myW >= otherLeft && myTop < otherTop + otherH
				&& myTop + myH >= otherTop) {
			this.standingOn = other;
			return true;
		}
		return false;
	}

	/**
	 * Treats this as a solid block for the main player. Returns 1 when the player is placed on
	 * top, -1 when pushed aside or blocked, and 0 when apart. A current rider is first carried by
	 * this velocity scaled by frameDelta, unless it has bit 4, which releases it.
	 */
	public final int collideAbove() {
		if (Player2.mainPlayer == null) {
			return 0;
		}
		if (Player2.mainPlayer.ridingOn == this) {
			if ((Player2.mainPlayer.stateFlags & 4) == 0) {
				int deltaFixed = toFixed(GameCanvas.frameDelta) / 80;
				Player2.mainPlayer.x += toPixels(this.velX * deltaFixed);
				Player2.mainPlayer.y += toPixels(this.velY * deltaFixed);
			} else {
				Player2.mainPlayer.ridingOn = null;
			}
		}
		// With no offsetY, the player box starts 4 pixels down and its height is column 6 less 8.
		// Otherwise the offset and hit height (column 4) are used.
		int yOffset = 4;
		int playerH;
		if (Player2.mainPlayer.offsetY == 0) {
			playerH = stats[Player2.mainPlayer.id][6] - yOffset * 2;
		} else {
			yOffset = Player2.mainPlayer.offsetY;
			playerH = stats[Player2.mainPlayer.id][4];
		}
		int dx = Math.abs(Player2.mainPlayer.x - this.x);
		int dy = Math.abs(Player2.mainPlayer.y + toFixed(yOffset) - this.y);
		int halfW = 0;
		int halfH = 0;
		// Half extents are the sum of both bodies halved; a sideways rotation swaps this object's
		// width and height.
		if (this.rotation != 12 && this.rotation != 4) {
			halfW = toFixed(stats[Player2.mainPlayer.id][5] + stats[this.id][5]) / 2;
			halfH = toFixed(playerH + stats[this.id][6]) / 2;
		} else {
			halfW = toFixed(stats[Player2.mainPlayer.id][5] + stats[this.id][6]) / 2;
			halfH = toFixed(playerH + stats[this.id][5]) / 2;
		}
		if (dx < halfW && dy <= halfH) {
			// Side contact needs over one pixel (256) of vertical overlap, the player not already
			// riding, id 18 or 202 special cases, and the previous foot below the top or upward
			// motion.
			if (dy < halfH - 256 && Player2.mainPlayer.ridingOn != this
					&& (this.id != 18 || Player2.mainPlayer.ridingOn != null
							&& Player2.mainPlayer.ridingOn.id == 174
							|| this.id != 18 && this.id != 202
							|| Math.abs(((Actor) Player2.mainPlayer).prevX - this.x) >= halfW)
					&& (((Actor) Player2.mainPlayer).prevY + toFixed(yOffset) > this.prevY - halfH
							|| Player2.mainPlayer.velY < 0)) {
				// Pushes the player out to whichever side of the centre it is on.
				if (Player2.mainPlayer.x < this.x) {
					Player2.mainPlayer.x = this.x - halfW;
				} else {
					Player2.mainPlayer.x = this.x + halfW;
				}
				// If the player was grounded last frame and not launched, its y is restored so the
				// push does not also drop it.
				if ((Player2.mainPlayer.prevStateFlags & 8) != 0
						&& (Player2.mainPlayer.stateFlags & 4) == 0) {
					Player2.mainPlayer.y = ((Actor) Player2.mainPlayer).prevY;
				}
				return -1;
			}
			// Landing needs the previous y at or above this centre. For id 18 the player must also
			// be falling without flags2 bit 2, or already riding.
			if ((this.id != 18
					|| (Player2.mainPlayer.flags2 & 2) == 0 && Player2.mainPlayer.y > ((Actor) Player2.mainPlayer).prevY
					|| Player2.mainPlayer.ridingOn == this)
					&& ((Actor) Player2.mainPlayer).prevY <= this.y) {
				Player2.mainPlayer.ridingOn = this;
				Player2.mainPlayer.y = this.y - halfH - toFixed(yOffset);
				Player2.mainPlayer.velY = 0;
				Player2.mainPlayer.stateFlags |= 8;
				Player2.mainPlayer.stateFlags &= ~4;
				Player2.mainPlayer.layer = this.layer;
				return 1;
			}
			return -1;
		}
		if (Player2.mainPlayer.ridingOn == this) {
			Player2.mainPlayer.ridingOn = null;
		}
		return 0;
	}

	/**
	 * Reuses collideAbove for Player2.projectile by swapping it into mainPlayer; the original is
	 * put back before returning.
	 */
	public final int collideAboveSecond() {
		if (Player2.projectile == null) {
			return 0;
		}
		Player2 savedPlayer = Player2.mainPlayer;
		Player2.mainPlayer = Player2.projectile;
		int result = this.collideAbove();
		Player2.mainPlayer = savedPlayer;
		return result;
	}

	/**
	 * Checks the first 128 enemy slots. Ids 172 and 171 run their own carry logic first, and
	 * type-5 enemies with bit 32 act as solid boxes. Returns 0 on the first contact, with
	 * standingOn set, and -1 when nothing touches.
	 */
	public final int collideSolid() {
		for (int i = 0; i < 128; i++) {
			if (Actor2.enemies[i] != null) {
				if (Actor2.enemies[i].id == 172) {
					((PatrolHazard) Actor2.enemies[i]).carryActor(this);
					if (this.ridingOn == Actor2.enemies[i]) {
						this.standingOn = Actor2.enemies[i];
						return 0;
					}
				}
				if (Actor2.enemies[i].id == 171) {
					((Train) Actor2.enemies[i]).attachRider(this);
					if (this.ridingOn == Actor2.enemies[i]) {
						this.standingOn = Actor2.enemies[i];
						return 0;
					}
				}
				if (Actor2.enemies[i].type == 5 && (Actor2.enemies[i].stateFlags & 32) != 0) {
					if (this.ridingOn == Actor2.enemies[i]) {
						if ((this.stateFlags & 4) == 0) {
							// Riding here adds the platform's raw velocity, not scaled by
							// frameDelta as in collideAbove.
							this.x += Actor2.enemies[i].velX;
							this.y += Actor2.enemies[i].velY;
						} else {
							this.ridingOn = null;
						}
					}
					// Id 91 passes through solids 153 and 166.
					if (this.id != 91
							|| (Actor2.enemies[i].id != 153 && Actor2.enemies[i].id != 166)) {
						int halfW = 0;
						int halfH = 0;
						short w;
						short h;
						if (Actor2.enemies[i].rotation == 12 || Actor2.enemies[i].rotation == 4) {
							w = stats[Actor2.enemies[i].id][6];
							h = stats[Actor2.enemies[i].id][5];
						} else {
							w = stats[Actor2.enemies[i].id][5];
							h = stats[Actor2.enemies[i].id][6];
						}
						if (this.rotation == 12 || this.rotation == 4) {
							halfW = toFixed(w + stats[this.id][6]) / 2;
							halfH = toFixed(h + stats[this.id][5]) / 2;
						} else {
							halfW = toFixed(w + stats[this.id][5]) / 2;
							halfH = toFixed(h + stats[this.id][6]) / 2;
						}
						if (Math.abs(Actor2.enemies[i].x - this.x) < halfW) {
							int dy = Actor2.enemies[i].y - this.y;
							// Contact is a vertical overlap now, or crossing the platform centre
							// since last frame while aligned horizontally. Example: y gap -300 now
							// and 200 from prevY multiply to a negative value, so a crossing is
							// caught even with no overlap.
							if (Math.abs(dy) <= halfH
									|| dy * (Actor2.enemies[i].y - this.prevY) < 0
											&& Math.abs(Actor2.enemies[i].prevX - this.prevX) < halfW) {
								// If the previous y was already within the box, the approach was
								// from the side, so x is pushed out; otherwise the object lands on
								// top and is grounded.
								if (Math.abs(Actor2.enemies[i].y - this.prevY) < halfH
										&& this.ridingOn != Actor2.enemies[i]) {
									if (this.x < Actor2.enemies[i].x) {
										this.x = Actor2.enemies[i].x - halfW;
									} else {
										this.x = Actor2.enemies[i].x + halfW;
									}
								} else {
									this.y = Actor2.enemies[i].y - halfH;
									this.velY = 0;
									this.ridingOn = Actor2.enemies[i];
									this.stateFlags |= 8;
								}
								this.standingOn = Actor2.enemies[i];
								return 0;
							}
						}
						// Releases the platform once the boxes separate.
						if (this.ridingOn == Actor2.enemies[i]) {
							this.ridingOn = null;
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * The 171 and 172 handlers get the first chance to carry this object. Otherwise every solid
	 * type-5 platform whose horizontal range covers it snaps y onto its top, so the last match in
	 * index order wins. Vertical distance is not checked.
	 */
	public final void snapToPlatform() {
		for (int i = 0; i < 128; i++) {
			if (Actor2.enemies[i] != null) {
				if (Actor2.enemies[i].id == 172) {
					((PatrolHazard) Actor2.enemies[i]).carryActor(this);
					if (this.ridingOn == Actor2.enemies[i]) {
						return;
					}
				}
				if (Actor2.enemies[i].id == 171) {
					((Train) Actor2.enemies[i]).attachRider(this);
					if (this.ridingOn == Actor2.enemies[i]) {
						return;
					}
				}
			}
		}
		int snapY = this.y;
		for (int i = 0; i < 128; i++) {
			if (Actor2.enemies[i] != null
					&& Actor2.enemies[i].type == 5
					&& (Actor2.enemies[i].stateFlags & 32) != 0) {
				int dx = Math.abs(Actor2.enemies[i].x - this.x);
				int dy = Math.abs(Actor2.enemies[i].y - this.y);
				int halfW = 0;
				int halfH = 0;
				short w;
				short h;
				if (Actor2.enemies[i].rotation != 12 && Actor2.enemies[i].rotation != 4) {
					w = stats[Actor2.enemies[i].id][5];
					h = stats[Actor2.enemies[i].id][6];
				} else {
					w = stats[Actor2.enemies[i].id][6];
					h = stats[Actor2.enemies[i].id][5];
				}
				if (this.rotation == 12 || this.rotation == 4) {
					halfW = toFixed(w + stats[this.id][6]) / 2;
					halfH = toFixed(h + stats[this.id][5]) / 2;
				} else {
					halfW = toFixed(w + stats[this.id][5]) / 2;
					halfH = toFixed(h + stats[this.id][6]) / 2;
				}
				if (dx <= halfW) {
					this.ridingOn = Actor2.enemies[i];
					this.stateFlags |= 8;
					this.stateFlags &= ~4;
					this.y = Actor2.enemies[i].y - halfH;
				}
			}
		}
	}

	/**
	 * One link each way; target's earlier linkedFrom is overwritten.
	 */
	public final void linkTo(Actor target) {
		this.linkedTo = target;
		target.linkedFrom = this;
	}

	/**
	 * Same list removal as reset, but only the two link fields are cleared.
	 */
	public void unlink() {
		this.linkedFrom = null;
		this.linkedTo = null;
		if (this.prevInList != null) {
			this.prevInList.nextInList = this.nextInList;
		}
		if (this.nextInList != null) {
			this.nextInList.prevInList = this.prevInList;
			this.nextInList = null;
		}
		this.prevInList = null;
	}

	/**
	 * worldX and worldY are pixels. Samples the floor at the centre and at four corners spanning
	 * half a velocity behind to half ahead, and returns true if any offset lies strictly between
	 * -24 and 0. Example: velX 1024 (4 px) samples cx - 2 and cx + 2.
	 */
	public final boolean touchesHazard(int worldX, int worldY) {
		if ((Player2.mainPlayer.stateFlags & 512) != 0 && this.type != 2) {
			return false;
		}
		if ((this.stateFlags & 16384) != 0) {
			return false;
		}
		int cx = worldX + this.offsetX;
		int cy = worldY + this.offsetY;
		int dirX = -toPixels(this.velX / 2);
		int dirY = -toPixels(this.velY / 2);
		int spanX = dirX + toPixels(this.velX);
		int spanY = dirY + toPixels(this.velY);
		int mid = BaseScreen.getFloorOffset(cx, cy, this.layer);
		if (mid < 0 && mid > -24) {
			return true;
		}
		int s0 = BaseScreen.getFloorOffset(cx + dirX, cy + dirY, this.layer);
		if (s0 < 0 && s0 > -24) {
			return true;
		}
		int s1 = BaseScreen.getFloorOffset(cx + dirX, cy + spanY, this.layer);
		if (s1 < 0 && s1 > -24) {
			return true;
		}
		int s2 = BaseScreen.getFloorOffset(cx + spanX, cy + dirY, this.layer);
		if (s2 < 0 && s2 > -24) {
			return true;
		}
		int s3 = BaseScreen.getFloorOffset(cx + spanX, cy + spanY, this.layer);
		if (s3 < 0 && s3 > -24) {
			return true;
		}
		return false;
	}

	/**
	 * Tests the draw box against a 204 by 168 viewport at the camera; edges that touch count.
	 */
	public final boolean isOnScreen() {
		int left = toPixels(this.x) - stats[this.id][1] / 2;
		int top = toPixels(this.y) - stats[this.id][2] / 2;
		if (left + stats[this.id][1] >= BaseScreen.viewState.cameraX
				&& left <= BaseScreen.viewState.cameraX + 204
				&& top + stats[this.id][2] >= BaseScreen.viewState.cameraY
				&& top <= BaseScreen.viewState.cameraY + 168) {
			return true;
		}
		return false;
	}

	/**
	 * x and y are fixed point, width and height are pixels; the test uses the same viewport as
	 * isOnScreen.
	 */
	public static final boolean isVisible(int x, int y, int width, int height) {
		int left = toPixels(x) - (width >> 1);
		int top = toPixels(y) - (height >> 1);
		if (left >= BaseScreen.viewState.cameraX - width && left <= BaseScreen.viewState.cameraX + 204
				&& top >= BaseScreen.viewState.cameraY - height
				&& top <= BaseScreen.viewState.cameraY + 168) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only while not grounded. The velocity is capped at 20 pixels (5120). Example: accelY 8
	 * at frameDelta 80 adds 8 * 256 >> 1 = 1024.
	 */
	public final void applyGravity(int accelY) {
		if ((this.stateFlags & 8) == 0) {
			this.frameTime = GameCanvas.frameDelta;
			int deltaFixed = toFixed(this.frameTime) / 80;
			this.velY = Math.min(this.velY + (accelY * deltaFixed >> 1), toFixed(20));
		}
	}

	/**
	 * Works in two passes. The first walks x one pixel at a time from one velocity step back and
	 * stops a pixel short of a wall ahead. The second checks the floor under both feet and either
	 * lands or backs off a pixel to retry.
	 */
	public final void slideOnWall() {
		int dx = this.velX;
		int dy = this.velY;
		int adx = Math.abs(toPixels(dx));
		int nx = this.x - dx;
		int ny = 0;
		int checkLayer = this.layer;
		int steps;
		// Step along the horizontal motion until a wall tile blocks it
		for (steps = 0; steps < adx; steps++) {
			if (toPixels(dx) < 0) {
				nx -= toFixed(1);
			} else if (toPixels(dx) > 0) {
				nx += toFixed(1);
			}
			checkLayer = this.layer;
			// While falling, the floor is probed on layer 2.
			if (toPixels(dy) > 0) {
				checkLayer = 2;
			}
			int px = toPixels(nx);
			int py = toPixels(this.y) + stats[this.id][6] / 2;
			int xProbe = 0;
			if (dx < 0) {
				xProbe = px - stats[this.id][5] / 2;
			} else {
				xProbe = px + stats[this.id][5] / 2;
			}
			ny = BaseScreen.getFloorOffset(xProbe, py, checkLayer);
			int tile = BaseScreen.getTileFlags(xProbe, py + ny);
			int newLayer = 0;
			// Tile bit 128 places the ground on layer 1.
			if ((tile & 128) != 0) {
				newLayer = 1;
			}
			// Steps on when there is no wall: the floor ahead rises at most 4 pixels on level
			// motion, or not above the foot when moving vertically; the layer changes while not
			// falling; or none of the three probed tiles has bit 2.
			if ((dy != 0 || ny >= -4) && (dy == 0 || ny >= 0)
					|| (newLayer != this.layer && dy <= 0)
					|| ((tile | BaseScreen.getTileFlags(xProbe - toPixels(dx), py)
							| BaseScreen.getTileFlags(xProbe, py + ny + 2)) & 2) == 0) {
				continue;
			}
			if (dx < 0) {
				nx += toFixed(1);
			} else {
				nx -= toFixed(1);
			}
			this.x = nx;
			break;
		}
		// Runs steps + 1 times so each backed-off pixel gets another floor check.
		for (int i = 0; i <= steps; i++) {
			checkLayer = this.layer;
			if (toPixels(dy) > 0) {
				checkLayer = 2;
			}
			int px = toPixels(nx);
			int py = toPixels(this.y) + (stats[this.id][6] >> 1);
			int leftDist = BaseScreen.getFloorOffset(px - stats[this.id][5] / 2, py, checkLayer);
			int rightDist = BaseScreen.getFloorOffset(px + stats[this.id][5] / 2, py, checkLayer);
			int xProbe;
			int minDist;
			int altDist;
			// Normally takes the foot with the smaller offset, but if either is below -24 it takes
			// the larger.
			if (leftDist < -24 || rightDist < -24) {
				if (leftDist > rightDist) {
					minDist = leftDist;
					altDist = rightDist;
					xProbe = px - stats[this.id][5] / 2;
				} else {
					minDist = rightDist;
					altDist = leftDist;
					xProbe = px + stats[this.id][5] / 2;
				}
			} else if (leftDist < rightDist) {
				minDist = leftDist;
				altDist = rightDist;
				xProbe = px - stats[this.id][5] / 2;
			} else {
				minDist = rightDist;
				altDist = leftDist;
				xProbe = px + stats[this.id][5] / 2;
			}
			int newLayer = 0;
			if ((BaseScreen.getTileFlags(xProbe, py + minDist) & 128) != 0) {
				newLayer = 1;
			}
			// Outside the landing case, grounding clears. An offset under 6 steps x back a pixel
			// and retries, and 6 or more stops. The landing case snaps y to the nearer floor,
			// grounds the object and commits x and the layer.
			if ((minDist < -toPixels(dy) - 6 || minDist > 0 || dy <= 0)
					&& (minDist <= -8 || altDist <= -2 || altDist == 36 || dy != 0)
					&& (minDist < -4 || minDist >= 6 || dy != 0)) {
				this.stateFlags &= ~8;
				if (minDist < 6) {
					if (dx < 0) {
						nx += toFixed(1);
					} else {
						nx -= toFixed(1);
					}
				} else {
					break;
				}
			} else {
				leftDist = BaseScreen.getFloorOffset(toPixels(nx), py, newLayer);
				if (leftDist < minDist) {
					this.y += toFixed(leftDist);
				} else {
					this.y += toFixed(minDist);
				}
				this.velY = 0;
				this.stateFlags |= 8;
				this.stateFlags &= ~4;
				this.x = nx;
				this.layer = newLayer;
				break;
			}
		}
	}

	/**
	 * Flags bit 2 sends movement through slideOnWall. Otherwise it falls freely: at frameDelta 80
	 * this adds 2048 (8 px), capped at 5120.
	 */
	public final void fall() {
		if ((this.flags & 2) == 0) {
			this.stateFlags &= ~8;
			this.frameTime = GameCanvas.frameDelta;
			int deltaFixed = toFixed(this.frameTime) / 80;
			this.velY = Math.min(this.velY + 8 * deltaFixed, toFixed(20));
		} else {
			this.slideOnWall();
		}
	}

	/**
	 * Drops y 24 pixels at a time until either foot finds floor. Leaving bounds restores the
	 * starting y and, if not grounded, tries platforms instead. On a hit, the nearer foot sets y
	 * and the layer, both velocities zero, and the object is grounded.
	 */
	public final void landOnGround() {
		int originalY = this.y;
		while (true) {
			if (!BaseScreen.isInBounds(this)) {
				this.y = originalY;
				if ((this.stateFlags & 8) == 0) {
					this.snapToPlatform();
				}
				return;
			}
			int leftX = toPixels(this.x) - (stats[this.id][5] >> 1);
			int rightX = toPixels(this.x) + (stats[this.id][5] >> 1);
			int bottomY = toPixels(this.y) + (stats[this.id][6] >> 1);
			int leftDist = BaseScreen.getFloorOffset(leftX, bottomY, this.layer);
			int rightDist = BaseScreen.getFloorOffset(rightX, bottomY, this.layer);
			int dist = 0;
			int fallX = 0;
			// An offset of 36 at both feet is treated as no floor here.
			if (leftDist != 36 || rightDist != 36) {
				if (leftDist < rightDist) {
					dist = leftDist;
					fallX = leftX;
				} else {
					dist = rightDist;
					fallX = rightX;
				}
				int tile = BaseScreen.getTileFlags(fallX, bottomY + dist);
				if ((tile & 128) == 0) {
					this.layer = 0;
				} else {
					this.layer = 1;
				}
				this.y += toFixed(dist);
				this.velY = 0;
				this.velX = 0;
				this.stateFlags |= 8;
				this.stateFlags &= ~4;
				return;
			}
			this.y += toFixed(24);
		}
	}

	/**
	 * Refuses while bit 4 is already set. Before launching, the layer is updated from the floor
	 * under the feet, probed on layer 2.
	 */
	public boolean launch(int vx, int vy) {
		if ((this.stateFlags & 4) != 0) {
			return false;
		}
		int mapX = toPixels(this.x);
		int mapY = toPixels(this.y) + (stats[this.id][6] >> 1);
		int dist = BaseScreen.getFloorOffset(mapX, mapY, 2);
		if (dist != 36) {
			mapY += dist;
			int tile = BaseScreen.getTileFlags(mapX, mapY);
			if ((tile & 128) == 0) {
				this.layer = 0;
			} else {
				this.layer = 1;
			}
		}
		this.velX = vx;
		this.velY = vy;
		this.stateFlags |= 4;
		return true;
	}

	/**
	 * Without flags bit 256 the result is always true. Otherwise it uses the larger of the draw
	 * and hit sizes, swapped when sideways, and one edge must lie strictly inside the camera range
	 * plus the viewport. A nonzero lengthMap column 2 or 3 for the stage waives that axis.
	 */
	public final boolean isInView() {
		if ((this.flags & 256) == 0) {
			return true;
		}
		short w = 0;
		short h = 0;
		if (stats[this.id][1] < stats[this.id][3]) {
			w = stats[this.id][3];
		} else {
			w = stats[this.id][1];
		}
		if (stats[this.id][2] < stats[this.id][4]) {
			h = stats[this.id][4];
		} else {
			h = stats[this.id][2];
		}
		int halfW = w / 2;
		int halfH = h / 2;
		if (this.rotation == 12 || this.rotation == 4) {
			int temp = halfW;
			halfW = halfH;
			halfH = temp;
		}
		int left = toPixels(this.x) - halfW;
		int right = toPixels(this.x) + halfW;
		if ((BaseScreen.viewState.cameraMinX < left && left < BaseScreen.viewState.cameraMaxX + 204)
				|| (BaseScreen.viewState.cameraMinX < right
						&& right < BaseScreen.viewState.cameraMaxX + 204)
				|| CodeTables.lengthMap[SaveData.stage][2] != 0) {
			int top = toPixels(this.y) - halfH;
			int bottom = toPixels(this.y) + halfH;
			if ((BaseScreen.viewState.cameraMinY < top
					&& top < BaseScreen.viewState.cameraMaxY + 168)
					|| (BaseScreen.viewState.cameraMinY < bottom
							&& bottom < BaseScreen.viewState.cameraMaxY + 168)
					|| CodeTables.lengthMap[SaveData.stage][3] != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * other is the current head, and the returned value is the new head. Equal depths go after the
	 * existing ones. Example: inserting depth 3 into 1,3,5 puts it before 5. Expects this to be
	 * unlinked, since old neighbours are not updated.
	 */
	public final Actor insertSorted(Actor other) {
		if (other.depth > this.depth) {
			this.prevInList = null;
			this.nextInList = other;
			other.prevInList = this;
			return this;
		}
		Actor cursor = other;
		while (cursor.nextInList != null && cursor.nextInList.depth <= this.depth) {
			cursor = cursor.nextInList;
		}
		if (cursor.nextInList != null) {
			cursor.nextInList.prevInList = this;
		}
		this.nextInList = cursor.nextInList;
		cursor.nextInList = this;
		this.prevInList = cursor;
		return other;
	}

	public void paint(Graphics g) {
		this.drawAt(g, this.x, this.y, this.rotation);
	}

	public void resetState() {
		this.reset();
	}

	/**
	 * Maps 0 to 2, 4 and 255 to 1, 254 to 3, and 8, 12 and any other value to 0; the result is the
	 * facing passed to drawSpriteFrame.
	 */
	public static int toFacingFlag(int rotation) {
		int flags = 0;
		switch (rotation) {
			case 0:
				flags |= 2;
				break;
			case 4:
			case 255:
				flags |= 1;
				break;
			case 8:
			case 12:
				flags |= 0;
				break;
			case 254:
				flags |= 3;
		}
		return flags;
	}

	/**
	 * Skipped when flags bit 16 is clear. For listed ids, a sideways rotation shifts the frame
	 * index; id 88 steps back with a wrap to 3. The frame is drawn centred, with a 40-pixel
	 * vertical screen offset.
	 */
	public final void drawAt(Graphics g, int x, int y, int rotation) {
		if ((this.flags & 16) == 0) {
			return;
		}
		int facing = toFacingFlag(rotation);
		int anim = this.animator.getFrameValue();
		if (rotation == 4 || rotation == 12) {
			if (this.id == 84 || this.id == 85) {
				anim += 3;
			} else if (this.id == 88) {
				anim--;
				if (anim < 0) {
					anim = 3;
				}
			} else if (this.id == 89) {
				anim += 5;
			} else if (this.id == 90) {
				anim += 8;
			} else if (this.id == 92) {
				anim += 5;
			} else if (this.id == 51 && anim >= 21 && anim <= 24) {
				anim += 11;
			}
		}
		int w = stats[this.id][1];
		int h = stats[this.id][2];
		if ((this.flags & 32) == 0) {
			// Flags bit 512 turns on culling through isVisible; without it the frame is always
			// drawn.
			if ((this.flags & 512) == 0 || isVisible(x, y, stats[this.id][1], stats[this.id][2])) {
				drawFrame(g, anim, toPixels(x) - (w >> 1) - BaseScreen.viewState.cameraX + 0,
						toPixels(y) - (h >> 1) - BaseScreen.viewState.cameraY + 40,
						facing);
			}
			// The animation advances even when culled. Other objects pause while the player has
			// flags2 bit 2048.
			if (this == Player2.mainPlayer || (Player2.mainPlayer.flags2 & 2048) == 0) {
				this.animator.advance();
			}
		} else if ((this.flags & 512) == 0
				|| isVisible(x, y, stats[this.id][1], stats[this.id][2])) {
			drawFrame(g, anim, toPixels(x) - (w >> 1) - BaseScreen.viewState.cameraX + 0,
					toPixels(y) - (h >> 1) - BaseScreen.viewState.cameraY + 40,
					facing);
		}
	}

	/**
	 * Ids 0 to 4 use the player's current form set; the projectile always uses set 1.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, int facing) {
		if (this.id >= 0 && this.id <= 4) {
			int index = Player2.form;
			if (this == Player2.projectile) {
				index = 1;
			}
			BaseScreen.drawSpriteFrame(g, this.id, Player2.animFrames[index], frame, x, y, facing);
		} else {
			BaseScreen.drawSpriteFrame(g, this.id, this.sprites, frame, x, y, facing);
		}
	}
}
