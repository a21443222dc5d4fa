/*
 * Manages a fixed pool of 128 spawned actors and the generic behaviour that plain Actor2 instances
 * fall back on. When the player's zone changes, refreshSpawns calls spawnGroup, which reads
 * seven-int entries from spawnData and hands each one to spawnActor. spawnActor maps the entry's
 * type to a subclass, puts it in the first free slot and calls initState. Each frame,
 * updateEnemies runs collision, cooldown, update and gravity on every live slot, and frees slots
 * whose update returns false or that leave the view. A plain Actor2 can also act as an area
 * trigger (id 18) or a timed countdown (id 19), and the class offers helpers for hit sparks,
 * rubble, linked chains and a position history that chain members follow.
 */
import javax.microedition.lcdui.Graphics;

public class Actor2 extends Actor {
   
   /**
    * Ring buffer of {x, y, rotation} entries, filled by initHistory and pushHistory and read by
    * followHistory; it stays null until initHistory runs, so the other two need that call first.
    */
   public int[][] history = null;
	/**
	 * Next slot that pushHistory writes; it moves downward and wraps, so higher indices (mod
	 * length) hold older entries.
	 */
	public int historyIndex = 0;
	
	////// Spawning
	
	/** Spawns a new actor into the first open slot among {@link #enemies}. Returns -1 when no slot is free. */
	public final static int spawnActor(int spawnerType, int type, int px, int py, int dir, int dat) {
      // find open enemy slot
      int enemyIndex = -1;
      // Linear scan for the lowest null slot; when all slots are taken the spawn is dropped and
      // the caller gets -1.
      for(int i = 0; i < enemies.length; i++) {
         if(enemies[i] == null) {
            enemyIndex = i;
            break;
         }
      }
      if(enemyIndex == -1)
         return -1;
      
      SpriteFrame[] frames = BaseScreen.getCachedSprites(type);
      
      // Maps the spawn type to the class that drives it; several types share a class, and many
      // fall back to plain Actor2, whose initState and update then branch on id.
      switch (type)
      {
      case 5:
         enemies[enemyIndex] = new ChargingEnemy(type, enemyIndex, frames);
         break;
      case 6:
         enemies[enemyIndex] = new SwoopEnemy(type, enemyIndex, frames);
         break;
      case 7:
         enemies[enemyIndex] = new PatrollingEnemy(type, enemyIndex, frames);
         break;
      case 8:
         enemies[enemyIndex] = new Shooter2(type, enemyIndex, frames);
         break;
      case 9: case 39:
         enemies[enemyIndex] = new Serpent(type, enemyIndex, frames);
         break;
      case 10:
         enemies[enemyIndex] = new ChaseBehavior(type, enemyIndex, frames);
         break;
      case 11:
         enemies[enemyIndex] = new PatrolSprite(type, enemyIndex, frames);
         break;
      case 12: case 56:
         enemies[enemyIndex] = new EnemyBehavior(type, enemyIndex, frames);
         break;
      case 13:
         enemies[enemyIndex] = new Swooper(type, enemyIndex, frames);
         break;
      case 14:
         enemies[enemyIndex] = new ChasingEnemy(type, enemyIndex, frames);
         break;
      case 15: case 26:
         enemies[enemyIndex] = new ArcherSprite(type, enemyIndex, frames);
         break;
      case 16:
         enemies[enemyIndex] = new TurretSprite(type, enemyIndex, frames);
         break;
      case 17:
         enemies[enemyIndex] = new BounceEnemy(type, enemyIndex, frames);
         break;
      case 18:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 19:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 20: case 21: case 22: case 23: case 24: case 25:
         enemies[enemyIndex] = new BossSprite(type, enemyIndex, frames);
         break;
      case 27: case 28: case 29: case 30:
         enemies[enemyIndex] = new BossEnemy(type, enemyIndex, frames);
         break;
      case 31:
         enemies[enemyIndex] = new Drifter(type, enemyIndex, frames);
         break;
      case 32: case 33: case 34:
         enemies[enemyIndex] = new ChaserEnemy(type, enemyIndex, frames);
         break;
      case 35:
         enemies[enemyIndex] = new Charger(type, enemyIndex, frames);
         break;
      case 36:
         enemies[enemyIndex] = new Charger(type, enemyIndex, frames);
         break;
      case 37:
         enemies[enemyIndex] = new Diver(type, enemyIndex, frames);
         break;
      case 38:
         enemies[enemyIndex] = new OrbitEnemy(type, enemyIndex, frames);
         break;
      case 40:
         enemies[enemyIndex] = new Diver(type, enemyIndex, frames);
         break;
      case 41:
         enemies[enemyIndex] = new Shooter(type, enemyIndex, frames);
         break;
      case 42: case 43:
         enemies[enemyIndex] = new SegmentedWorm(type, enemyIndex, frames);
         break;
      case 44:
         enemies[enemyIndex] = new ChaseEnemy(type, enemyIndex, frames);
         break;
      case 45:
         enemies[enemyIndex] = new SpawningEnemy(type, enemyIndex, frames);
         break;
      case 46: case 73:
         enemies[enemyIndex] = new Minion(type, enemyIndex, frames);
         break;
      case 47: case 48:
         enemies[enemyIndex] = new MovingActor(type, enemyIndex, frames);
         break;
      case 49: case 50: case 51: case 52: case 53:
         enemies[enemyIndex] = new Boss(type, enemyIndex, frames);
         break;
      case 54:
         enemies[enemyIndex] = new ChargingEnemy(type, enemyIndex, frames);
         break;
      case 55:
         enemies[enemyIndex] = new ChaseBehavior(type, enemyIndex, frames);
         break;
      case 57:
         enemies[enemyIndex] = new ChasingEnemy(type, enemyIndex, frames);
         break;
      case 58:
         enemies[enemyIndex] = new Drifter(type, enemyIndex, frames);
         break;
      case 59: case 60: case 61:
         enemies[enemyIndex] = new ChaserEnemy(type, enemyIndex, frames);
         break;
      case 62: case 63: case 64: case 65:
         enemies[enemyIndex] = new WormBoss(type, enemyIndex, frames);
         break;
      case 66: case 67: case 68: case 69: case 70: case 71:
      case 72:
         enemies[enemyIndex] = new Tile(type, enemyIndex, frames);
         break;
      case 74: case 75: case 76:
         enemies[enemyIndex] = new PairedLauncher(type, enemyIndex, frames);
         break;
      case 77: case 78: case 79: case 80: case 81: case 82:
      case 83:
         enemies[enemyIndex] = new BossEnemy2(type, enemyIndex, frames);
         break;
      case 151:
         enemies[enemyIndex] = new Gate(type, enemyIndex, frames);
         break;
      case 152:
         enemies[enemyIndex] = new WaveHazard(type, enemyIndex, frames);
         break;
      case 153:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 154: case 179: case 198:
         enemies[enemyIndex] = new LeverTrigger(type, enemyIndex, frames);
         break;
      case 155: case 156: case 157: case 158:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 159:
         enemies[enemyIndex] = new WindZone(type, enemyIndex, frames);
         break;
      case 160:
         enemies[enemyIndex] = new BreakableTile(type, enemyIndex, frames);
         break;
      case 161: case 162: case 163:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 164:
         enemies[enemyIndex] = new MovingPlatform(type, enemyIndex, frames);
         break;
      case 165:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 166:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 167:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 168:
         enemies[enemyIndex] = new ScrollingBackground(enemyIndex, frames);
         break;
      case 169:
         enemies[enemyIndex] = new LeverTrigger(type, enemyIndex, frames);
         break;
      case 170:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 171:
         enemies[enemyIndex] = new Train(type, enemyIndex, frames);
         break;
      case 172:
         enemies[enemyIndex] = new PatrolHazard(type, enemyIndex, frames);
         break;
      case 173:
         enemies[enemyIndex] = new PeriodicSpitter(type, enemyIndex, frames);
         break;
      case 174:
         enemies[enemyIndex] = new Pendulum(type, enemyIndex, frames);
         break;
      case 175:
         enemies[enemyIndex] = new TargetTracker(type, enemyIndex, frames);
         break;
      case 176:
         enemies[enemyIndex] = new SpikeBehavior(type, enemyIndex, frames);
         break;
      case 177:
         enemies[enemyIndex] = new ProximityTrigger(type, enemyIndex, frames);
         break;
      case 178:
         enemies[enemyIndex] = new PressurePlate(type, enemyIndex, frames);
         break;
      case 180:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 181:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 182:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 183:
         enemies[enemyIndex] = new HitSprite(type, enemyIndex, frames);
         break;
      case 184:
         enemies[enemyIndex] = new PlayerCapture(type, enemyIndex, frames);
         break;
      case 185:
         enemies[enemyIndex] = new ProximityTrigger(type, enemyIndex, frames);
         break;
      case 186: case 187: case 188: case 189:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         // Unlike the other plain Actor2 types, these four also lose bits 1 and 4 of flags right
         // after construction, before initState sees them.
         enemies[enemyIndex].flags &= ~0x12;
         break;
      case 190:
         enemies[enemyIndex] = new DustEffect(type, enemyIndex, frames);
         break;
      case 191:
         enemies[enemyIndex] = new SpawnerRing(type, enemyIndex, frames);
         break;
      case 192:
         enemies[enemyIndex] = new GrowShrinkSprite(type, enemyIndex, frames);
         break;
      case 193: case 194: case 195:
         enemies[enemyIndex] = new RisingSpikes(type, enemyIndex, frames);
         break;
      case 196: case 197:
         enemies[enemyIndex] = new ChainSprite(type, enemyIndex, frames);
         break;
      case 199:
         enemies[enemyIndex] = new LeverTrigger(type, enemyIndex, frames);
         break;
      case 200:
         enemies[enemyIndex] = new Spawner(type, enemyIndex, frames);
         break;
      case 201:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         break;
      case 202:
         enemies[enemyIndex] = new Actor2(type, enemyIndex, frames);
         // Type 202 keeps flags bit 1 but loses bit 4.
         enemies[enemyIndex].flags &= ~0x10;
         break;
      default:
         break;
      }
      
      // From here on, type holds the spawner type rather than the spawn type passed to the
      // constructor, so the checks below and in updateEnemies test the spawner value. Both
      // coordinate pairs are pixel values converted to fixed point, and the previous position
      // starts equal to the current one.
      enemies[enemyIndex].type = spawnerType;
      enemies[enemyIndex].x = toFixed(px);
      enemies[enemyIndex].y = toFixed(py);
      enemies[enemyIndex].prevX = toFixed(px);
      enemies[enemyIndex].prevY = toFixed(py);
      enemies[enemyIndex].rotation = dir;
      // dat lands in unusedU, which the default initState uses as the animation sequence and
      // setupPath uses as the row in the stage's path table.
      enemies[enemyIndex].unusedU = dat;
      // Bit 0x800 makes updateEnemies skip this actor; nothing in this class clears it.
      enemies[enemyIndex].stateFlags |= 0x800;
      // damage mirrors hp at spawn; updateEnemies refreshes it each frame before update runs.
      enemies[enemyIndex].damage = enemies[enemyIndex].hp;
      
      
      if(enemies[enemyIndex].type == 5 || enemies[enemyIndex].type == 7)
         enemies[enemyIndex].flags &= ~0x400;
      
      if(enemies[enemyIndex].type == 5 || enemies[enemyIndex].id == 17)
         enemies[enemyIndex].flags &= ~0x800;
      
      // Spawner types 2, 5, 7, 10, 11 and 12 get a fixed draw depth; any other spawner type leaves
      // depth untouched here.
      switch(spawnerType) {
      case 2: case 12:
         enemies[enemyIndex].depth = 8 << 20;
         break;
      case 5:
         enemies[enemyIndex].depth = 6 << 20;
         break;
      case 7:
         enemies[enemyIndex].depth = 5 << 20;
         break;
      case 10:
         enemies[enemyIndex].depth = 11 << 20;
         break;
      case 11:
         enemies[enemyIndex].depth = 1 << 20;
         break;
      }
      
      // Runs last so initState sees the final position, type, rotation and unusedU.
      enemies[enemyIndex].initState();
      return enemyIndex;
   }
   
   /**
    * One row per zone; each entry takes seven ints: spawner type, spawn type, pixel x, pixel y,
    * direction, data, and a respawn flag that spawnGroup reads.
    */
   public static int[][] spawnData = null;
   /**
    * Number of seven-int entries in each spawnData row.
    */
   public static int[] spawnCounts = null;
   /** Per zone: set to 1 once the zone's group has been spawned. */
   public static int[] spawned = null;
   
   /**
    * Spawns all the data in the given spawn group.
    * @param spawnIndex spawn grouping index
    */
   public final static void spawnGroup(int stage, int spawnIndex) {
      // While spawnData is still null, a stage-specific loadSpriteData call runs first; stages
      // outside 0 to 5 return without spawning anything.
      if(spawnData == null) {
         switch(stage) {
         case 0:
            BaseScreen.gameCanvas.loadSpriteData(1033);
            break;
         case 1:
            BaseScreen.gameCanvas.loadSpriteData(2058);
            break;
         case 2:
            BaseScreen.gameCanvas.loadSpriteData(3081);
            break;
         case 3:
            BaseScreen.gameCanvas.loadSpriteData(4104);
            break;
         case 4:
            BaseScreen.gameCanvas.loadSpriteData(5128);
            break;
         case 5:
            BaseScreen.gameCanvas.loadSpriteData(6147);
            break;
         default:
            return;
         }
      }
      // Entry i occupies spawnData[spawnIndex][i*7] through [i*7+6]; for example, entry 2 starts
      // at offset 14.
      for(int i = 0; i < spawnCounts[spawnIndex]; i++) {
         // once the group has spawned, only entries flagged in column 6 spawn again
         if(spawned[spawnIndex] != 0 && spawnData[spawnIndex][i*7+6] == 0)
            continue;
         spawnActor(
            spawnData[spawnIndex][i*7+0], spawnData[spawnIndex][i*7+1],
            spawnData[spawnIndex][i*7+2], spawnData[spawnIndex][i*7+3],
            spawnData[spawnIndex][i*7+4], spawnData[spawnIndex][i*7+5]
         );
      }
   }
   /**
    * Refresh the spawn list for the current room.
    */
   public final static void refreshSpawns(int stage) {
      // Called every frame from updateEnemies, but it only acts on a frame where the player's zone
      // differs from prevZone.
      if(Player2.mainPlayer.zone == Player2.mainPlayer.prevZone)
         return;    // spawn list zone has not changed
      if(Player2.mainPlayer.prevZone != -1) {
         // flag existing spawns
         for(int i = 0; i < enemies.length; i++) {
            // Actors from the zone being left are marked with stateFlags bit 0x10 instead of being
            // removed here.
            if(enemies[i] != null)
               enemies[i].stateFlags |= 0x10;
         }
      }
      if(Player2.mainPlayer.zone != -1) {
         // spawn new spawns
         spawnGroup(stage, Player2.mainPlayer.zone);
         // Marking the zone means a later visit respawns only the entries whose column 6 is
         // non-zero.
         spawned[Player2.mainPlayer.zone] = 1;
      }
   }
   ////// Spawning end
	
   /** Array of spawned actors. */
	public static Actor2[] enemies = null;
	
	/**
	 * Must run before updateEnemies or any spawn call, since both index enemies and spawned.
	 */
	public static final void init() {
		enemies = new Actor2[128];
		// One spawned flag per four positionMap values of the stage; for example, a map of 40
		// values gives 10 zones.
		spawned = new int[CodeTables.positionMap[SaveData.stage].length >> 2];
	}
	/**
	 * Updates all spawned enemies.
	 * @return always 1
	 */
	public final static int updateEnemies() {
		// Zone changes are handled before the loop, so freshly spawned actors, which carry bit
		// 0x800, are skipped in this pass.
		refreshSpawns(SaveData.stage);
		for(int i = 0; i < enemies.length; i++) {
			if(enemies[i] == null)
				continue;
			// Actors still carrying the spawn bit 0x800 get no collision, update or removal here.
			if((enemies[i].stateFlags & 0x800) != 0)
				continue;
         // Snapshots hp into damage before collision and update can change it.
         enemies[i].damage = enemies[i].hp;
         // Spawner type 2 actors look for an attack target and attach the player when one is
         // found. All other types except 10, 11 and 12 run overhead collision only while
         // stateFlags bit 0x20 is set, with a second check when a player projectile exists.
         if(enemies[i].type != 2) {
            if(enemies[i].type != 10 && enemies[i].type != 11 && enemies[i].type != 12) {
               if((enemies[i].stateFlags & 0x20) != 0) {
                  enemies[i].collideAbove();
                  if(Player2.projectile != null)
                     enemies[i].collideAboveSecond();
               }
            }
         } else {
            if(enemies[i].findAttackTarget() != -1) {
               /// Attach player to enemy.
               Player2.mainPlayer.attach(enemies[i]);
            }
         }
			
         // Counts cooldown down by one per frame and holds it at zero.
         if(enemies[i].cooldown != 0) {
            enemies[i].cooldown--;
         } else {
            enemies[i].cooldown = 0;
         }
				
			// A false return frees the slot at once; the player's ridingOn is cleared first so it
			// does not keep pointing at the removed actor.
			if(!enemies[i].update()) {
			   /// update() returns false when the object shall be destroyed.
				enemies[i].resetState();
				if(Player2.mainPlayer.ridingOn == enemies[i])
					Player2.mainPlayer.ridingOn = null;
				enemies[i] = null;
				continue;
			}
			// flags bit 1 opts the actor into wall sliding, followed by two gravity steps of 8
			// each frame.
			if((enemies[i].flags & 2) != 0) {
				enemies[i].slideOnWall();
				enemies[i].applyGravity(8);
				enemies[i].applyGravity(8);
			}
			
			// Actors outside the view are dropped even when update returned true; the rest call
			// detach instead.
			if(!enemies[i].isInView()) {
				/// Actor was updated. Remove it if offscreen.
				enemies[i].resetState();
				enemies[i] = null;
			} else {
				enemies[i].detach();
			}
		}
		return 1;
	}
	
	/**
	 * id 18 becomes an area trigger and id 19 a countdown. Any other id takes unusedU as its
	 * animation sequence and, unless its type is 2, clears flags bit 1, so updateEnemies skips
	 * wall sliding and gravity for it.
	 */
	public void initState() {
	   switch(id) {
      case 18:
         setupPath();
         break;
      case 19:
         startCountdown();
         break;
      default:
         if(type != 2)
            flags &= ~(1 << 1);
         animator.setSequence(unusedU);
	   }
	}
	/**
	 * Plain actors only clear stateFlags bit 0 and stay alive until they leave the view; ids 18
	 * and 19 can return false to request removal.
	 */
	public boolean update() {
	   switch(id) {
      case 18:
         return updatePath();
      case 19:
         return updateCountdown();
      default:
         stateFlags &= ~1;
	   }
	   return true;
	}
	@Override
   public void paint(Graphics g) {
      // While blinkTimer is positive, the sprite is drawn only on even values, and the timer drops
      // by one per game tick when animation is not paused; startCountdown's value of 600 therefore
      // gives 600 ticks of blinking.
      if(blinkTimer > 0) {
         if((blinkTimer & 1) == 0)
            drawAt(g, x, y, rotation);
         if(!SpriteAnimator.paused && GameCanvas.tickReady)
            blinkTimer--;
      } else
         drawAt(g, x, y, rotation);
   }
	
	// area trigger: rectangle and bit index come from the path table
	public final void setupPath() {
		// Clears flags bits 1 and 4, sets stateFlags bit 1, and clears 0x20 so that updateEnemies
		// does no overhead collision until the trigger opens.
		flags &= ~((1 << 4) | (1 << 1));
		stateFlags |= 2;
		stateFlags &= ~0x20;
		// spareB is the phase; spareC stays -1 until the trigger fires, which spawnIcon reads as
		// no drop.
		spareB = 0;
		spareC = -1;
		// Row unusedU of the stage's path table gives five ints: left, top, right and bottom in
		// pixels, then a bit index used in the load counters. For example, unusedU 3 copies
		// offsets 15 to 19.
		if(CodeTables.pathTables[SaveData.stage].length > 0) {
			segments = new int[5];
			System.arraycopy(CodeTables.pathTables[SaveData.stage], unusedU*5, segments, 0, 5);
		} else
			segments = new int[0];
	}
	
	/** Steps the state kept in {@link #spareB}; returns false once finished. */
	public final boolean updatePath() {
		switch(spareB) {
		case 0:
			// Fires once per bit, only when neither loadCounterF nor loadCounterE has bit
			// segments[4] set and the player's pixel x and offset-adjusted y fall inside the
			// half-open rectangle.
			if((BaseScreen.loadCounterF & (1 << segments[4])) == 0 && 
					(BaseScreen.loadCounterE & (1 << segments[4])) == 0 && 
					Actor.toPixels(Player2.mainPlayer.x) >= segments[0] && 
					Actor.toPixels(Player2.mainPlayer.y) + Player2.mainPlayer.offsetY >= segments[1] && 
					Actor.toPixels(Player2.mainPlayer.x) < segments[2] && 
					Actor.toPixels(Player2.mainPlayer.y) + Player2.mainPlayer.offsetY < segments[3]) {
				BaseScreen.loadCounterF |= (1 << segments[4]);
				flags |= 1 << 4;
				stateFlags &= ~(1 << 1);
				// Takes a drop slot from loadCounterD and advances it modulo 4, so slots cycle 0,
				// 1, 2, 3, 0; with D at 3, this trigger gets slot 3 and D becomes 0.
				spareC = BaseScreen.loadCounterD;
				BaseScreen.loadCounterD = (BaseScreen.loadCounterD + 1) & 3;
				animator.setSequence(2);
				spareB++;
			}
			break;
		case 1:
			// Once the opening animation ends, bit 0x20 lets updateEnemies run overhead collision
			// against this actor.
			if(animator.isLastFrame()) {
				animator.setSequence(0);
				spareB++;
				stateFlags |= (1 << 5);
			}
			break;
		case 2: case 3: case 4:
			// Each contact with a type 3 actor adds that actor's damage to the phase, capped at 5.
			// From phase 2, a damage of 1 gives 3, and a damage of 3 jumps straight to 5.
			if((stateFlags & 1) != 0 && ((Actor)standingOn).type == 3) {
		      spareB += standingOn.damage;
		      if(spareB > 5)
		         spareB = 5;
				// Phase 4 switches to sequence 1. Phase 5 sets the bit in loadCounterE so the
				// trigger cannot fire again, drops the icon, spawns a burst and requests removal.
				if(spareB == 4) {
					animator.setSequence(1);
				} else if(spareB == 5) {
					BaseScreen.loadCounterE |= (1 << segments[4]);
					spawnIcon();
					ManagedSprite.spawnSprite(9, 124, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 7340032);
					return false;
				}
			}
			break;
		}
		return true;
	}
	public final void spawnIcon() {
	   // No drop is made when the trigger never fired.
	   if(spareC == -1)
	      return;
	   // Row choice: form 3 always uses row 4, form 1 on loop 1 uses row 3, and every other case
	   // uses form % 3; the column is the slot taken from loadCounterD.
	   int formIndex = (SaveData.loop == 1 && Player2.form == 1) ? 3 : (Player2.form % 3);
	   if(Player2.form == 3)
	      formIndex = 4;
	   // Worked example: form 2 on loop 0 gives row 2, and slot 1 yields drop type 2, which is
	   // sprite 149. Row 4 is all zeros, so form 3 always gets drop type 0.
	   final int[][] dropTable = new int[][] {
	      {0, 3, 1, 3},
	      {0, 1, 1, 1},
	      {0, 2, 1, 2},
         {0, 4, 4, 4},
	      {0, 0, 0, 0},
	   };
	   final int dropType = dropTable[formIndex][spareC];
	   switch(dropType) {
	   case 0:
         // Drop type 0 spawns a type 19 actor 10 pixels above, with direction 0 when the player is
         // to the right and 8 when to the left, the same facing rule TurretSprite uses.
         if(x < Player2.mainPlayer.x) {
            spawnActor(2, 19, Actor.toPixels(x), Actor.toPixels(y)-10, 0, 0);
         } else {
            spawnActor(2, 19, Actor.toPixels(x), Actor.toPixels(y)-10, 8, 0);
         }
	      break;
	   case 1:
	   {
	      int data = 0;
	      // Rerolls until the value differs from Player2.mode, so the chosen sprite, 142 to 147,
	      // never matches the current mode.
	      do {
	         data = BaseScreen.nextRandom(1) % 6; 
	      } while(Player2.mode == data);
	      ManagedSprite.spawnSprite(6, 142+data, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 9437184);
	   }
	      break;
	   case 2:
	      ManagedSprite.spawnSprite(6, 149, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 9437184);
	      break;
      case 3:
         ManagedSprite.spawnSprite(6, 150, Actor.toPixels(x), Actor.toPixels(y), 8, 0, 9437184);
         break;
	   case 4:
	      // Type 4 spawns 4 pixels higher than the others, and its last argument is one above
	      // theirs.
	      ManagedSprite.spawnSprite(6, 148, Actor.toPixels(x), Actor.toPixels(y)-4, 8, 0, 9437185);
	      break;
	   }
	}
	private int blinkTimer = 0;
	
   public final void startCountdown() {
      animator.setSequence(0);
      spareB = 0;
      spareC = 0;
      // 30 * 20 = 600 ticks of blinking in paint, running independently of the phases in
      // updateCountdown.
      blinkTimer = 30*20;
      stateFlags |= 2;
   }
   /** Steps the state kept in {@link #spareB}; returns false once finished. */
   public final boolean updateCountdown() {
      // A contact with a type 3 actor jumps straight to phase 3 from any phase, plays sequence 3
      // and ends when that sequence finishes.
      if((stateFlags & 1) != 0) {
         if(((Actor)standingOn).type == 3) {
            stateFlags |= 2;
            animator.setSequence(3);
            spareB = 3;
         }
      }
      switch(spareB) {
      case 0:
         // Phases 0 to 2 each wait for the last frame of the current sequence; phase 1 also spawns
         // effect 100 16 pixels above before moving on.
         if(animator.isLastFrame()) {
            animator.setSequence(4);
            // stateFlags bit 1 is off only during the sequence 4 stretch and is set again in phase
            // 1.
            stateFlags &= ~2;
            spareB++;
         }
         break;
      case 1:
         if(animator.isLastFrame()) {
            Effects.spawnWithState(100, this, Actor.toPixels(x), Actor.toPixels(y)-16, 8, 8 + 1, 16);
            animator.setSequence(1);
            stateFlags |= 2;
            spareB++;
         }
         break;
      case 2:
         if(animator.isLastFrame()) {
            animator.setSequence(2);
            spareB++;
         }
         break;
      case 3:
         // Returning false makes updateEnemies free the slot.
         if(animator.isLastFrame())
            return false;
         break;
      }
      return true;
   }
   
   /**
    * stat7 picks a pair of sprites. While the actor has hp, odd values 1 to 11 use 121 and even
    * values 2 to 10 use 120. At zero hp, values 1 and 2 give nothing, and 3 to 11 give 122, 123,
    * 124 or 133. stat7 0, or any value outside 0 to 11, spawns nothing.
    */
   public final void spawnHitSpark(int px, int py, int dir) {
      int spriteIndex = -1;
      switch(stat7) {
      case 0:
   	  spriteIndex = -1;
   	  break;
   	case 1:
   	  spriteIndex = hp == 0 ? -1 : 121;
   	  break;
   	case 2:
  	  spriteIndex = hp == 0 ? -1 : 120;
  	  break;
   	case 3:
     	spriteIndex = hp == 0 ? 122 : 121;
     	break;
   	case 4:
      spriteIndex = hp == 0 ? 122 : 120;
      break;
   	case 5:
      spriteIndex = hp == 0 ? 123 : 121;
      break;
   	case 6:
   	  spriteIndex = hp == 0 ? 123 : 120;
   	  break;
   	case 7:
   	  spriteIndex = hp == 0 ? 124 : 121;
   	  break;
   	case 8:
   	  spriteIndex = hp == 0 ? 124 : 120;
   	  break;
   	case 9:
   	  spriteIndex = hp == 0 ? 133 : 121;
   	  break;
   	case 10:
   	  spriteIndex = hp == 0 ? 133 : 120;
   	  break;
	  case 11:
        spriteIndex = hp == 0 ? 122 : 121;
        break;
      }
      if(spriteIndex == -1)
   	  return;
      // A killed actor spawns the kill sprite at its own position, facing its own rotation except
      // for stat7 11, which uses the reversed hit direction, and calls pressKey unless id is 5 or
      // 33.
      if(hp == 0) {
   	  if(stat7 == 11) {
   		  // (dir + 8) & 0xF reverses a 16-step direction: dir 3 gives 11, and dir 12 gives 4.
   		  ManagedSprite.spawnSprite(9, spriteIndex, toPixels(x), toPixels(y), (dir+8)&0xF, 0, 7340032);
   	  } else
   	     ManagedSprite.spawnSprite(9, spriteIndex, toPixels(x), toPixels(y), rotation, 0, 7340032);
   	  if(id != 5 && id != 33)
   	     BaseScreen.pressKey(-1, 5);
      } else {
   	  // On a live hit, nothing happens when standingOn's id is 0x5C to 0x60; otherwise the spark
   	  // goes at px, py, which are fixed-point like x and y.
   	  if(standingOn.id >= 0x5C && standingOn.id <= 0x60)
   	     return;
   	  ManagedSprite.spawnSprite(9, spriteIndex, toPixels(px), toPixels(py), (dir+8)&0xF, 0, 9437184);
   	  // Net effect: pressKey runs for every live hit except a sprite 120 hit whose standingOn id
   	  // is 87, 90 or 91.
   	  if(spriteIndex == 121)
   		  BaseScreen.pressKey(-1, 5);
   	  else if(standingOn.id != 85 && standingOn.id != 89) {
   	     if(standingOn.id != 91 && standingOn.id != 87 && standingOn.id != 90)
   	        BaseScreen.pressKey(-1, 5);
   	  } else
   		  BaseScreen.pressKey(-1, 5);
   	}
   }
   
   public final void spawnItemCarrier(int px, int py, int type) {
	   // Only calls where loadCounterC's low two bits are zero can spawn, and only while
	   // loadCounterB is below 3; type must be 0 or 1 to index attackTable.
	   if((BaseScreen.loadCounterC & 3) == 0) {
		   // Returning here skips the increment below, so the counter stays on the spawning value
		   // until loadCounterB drops.
		   if(BaseScreen.loadCounterB >= 3)
			   return;
		   // spawn burst sprite
		   int[] attackTable = new int[] { 0x700000, 0x900000 };
		   int spriteIndex = ManagedSprite.spawnSprite(8, 141, Actor.toPixels(px), Actor.toPixels(py), 8, 0, attackTable[type]);
		   linkTo(ManagedSprite.pool[spriteIndex]);
	   }
	   // Wrapping at 128, a multiple of 4, keeps the every-fourth-call cadence across the wrap.
	   BaseScreen.loadCounterC++;
	   BaseScreen.loadCounterC %= 128;
   }
   public final void releaseLink() {
	   // The linked object gets stateFlags bit 10 only when this actor's hp is 0 or less; the link
	   // is dropped either way.
	   if(linkedTo != null && hp <= 0)
		   linkedTo.stateFlags |= (1 << 10);
	   unlink();
   }
   public final void spawnRubble(int iconID, int type) {
      int rx = 0;
      int ry = 0;
      // Even type scatters to the right of x and odd type to the left, by nextRandom modulo half
      // of stats column 1; y is offset from half of column 2 above by nextRandom modulo column 2.
      // Column 1 must be at least 2 and column 2 at least 1, or the modulo throws
      // ArithmeticException.
      if((type & 1) == 0) {
         rx = Actor.toPixels(x) + (BaseScreen.nextRandom(1) % (Actor.stats[id][1]/2));
         ry = Actor.toPixels(y) - (Actor.stats[id][2]/2) + (BaseScreen.nextRandom(1) % (Actor.stats[id][2]));
         ManagedSprite.spawnSprite(9, iconID, rx, ry, 8, 0, 9437184);
      } else {
         rx = Actor.toPixels(x) - (BaseScreen.nextRandom(1) % (Actor.stats[id][1]/2));
         ry = Actor.toPixels(y) - (Actor.stats[id][2]/2) + (BaseScreen.nextRandom(1) % (Actor.stats[id][2]));
         ManagedSprite.spawnSprite(9, iconID, rx, ry, 8, 0, 9437184);
      }
   }
   /**
    * Fills every slot with the start position so followers do not jump to zero before enough
    * pushes have happened.
    */
   public final void initHistory(int length, int x, int y, int rotation) {
      history = new int[length][3];
      for(int i = 0; i < history.length; i++) {
         history[i][0] = x;
         history[i][1] = y;
         history[i][2] = rotation;
      }
      historyIndex = 0;
   }
   public final void pushHistory(int x, int y, int rotation) {
      history[historyIndex][0] = x;
      history[historyIndex][1] = y;
      history[historyIndex][2] = rotation;
      // Writing moves backward, so after a push the slot just above the index holds the newest
      // entry.
      historyIndex--;
      if(historyIndex < 0)
         historyIndex = history.length-1;
   }
   /**
    * Needs a non-null linkedTo and a filled history. Each link steps rate more slots from
    * historyIndex, which goes further into the past: with length 8, historyIndex 5 and rate 2, the
    * first link reads slot 7 (two pushes ago) and the second reads slot 1 (four pushes ago).
    * Chains longer than length / rate wrap back to recent entries.
    */
   public final void followHistory(int rate) {
      int hi = historyIndex;
      if(rate <= 0)
         return;
      Actor link = linkedTo;
      do {
         hi = (hi+rate) % history.length;
         link.x = history[hi][0];
         link.y = history[hi][1];
         link.rotation = history[hi][2];
      } while(link.linkedTo != null && (link = link.linkedTo) != null);
   }
   /**
    * Walks from linkedTo to the end of the chain. flags 0 targets each link's flags field and any
    * other value its stateFlags; set 0 clears the clr bits and any other value sets them. linkedTo
    * must be non-null.
    */
   public final void applyChainFlags(int flags, int set, int clr) {
      Actor link = linkedTo;
      do {
         if(flags == 0) {
            if(set == 0)
               link.flags &= ~clr;
            else
               link.flags |= clr;
         } else {
            if(set == 0)
               link.stateFlags &= ~clr;
            else
               link.stateFlags |= clr;
         }
      } while(link.linkedTo != null && (link = link.linkedTo) != null);
   }
   
   /**
    * Shared by every chain spawn, so resetChain must run before each spawnChain from the head.
    */
   public static int chainIndex = 0;
   public final void resetChain() {
      chainIndex = 0;
   }
   public final void spawnChain(int type, int length, int[] data) {
      // Each new member starts at this actor's pixel position with direction 8 and takes
      // data[chainIndex] as its spawn data, so data needs at least length entries.
      int spawnIndex = spawnActor(2, type, toPixels(x), toPixels(y), 8, data[chainIndex]);
      if(spawnIndex == -1)
         return;
      linkTo(enemies[spawnIndex]);
      chainIndex++;
      // Each member sits one depth step behind the actor that spawned it. Recursion continues from
      // the new member, so length 3 yields head, then A with data[0], B with data[1] and C with
      // data[2]; a full pool ends the chain early.
      enemies[spawnIndex].depth = this.depth - 1;
      if(chainIndex < length)
         enemies[spawnIndex].spawnChain(type, length, data);
   }
   
	
	public Actor2(int type, int id, SpriteFrame[] frames) {
		// Passes 2 to Actor ahead of type and id; the animator is sized from stats columns 1 and 2
		// of this.id, so it must be built after super.
		super(2, type, id, 0, 0, 0, frames);
		animator = new SpriteAnimator(type, stats[this.id][1], stats[this.id][2]);
	}
}
