/*
 * Drives a platform that extends from its anchor by travel and draws back, stepping through spareB
 * states: start (0), pause (1), extend (2), hold (3) and retract (4). The tables indexed by
 * unusedU give speed, pause ticks and full length. update moves travel and sets velX. carryActor
 * lets the main player and its projectile stand on the extended surface, and paint draws a head
 * piece plus 12-pixel tail pieces. Some variants spawn an actor, link to it and set its spareB at
 * pause end and at full retraction.
 */
import javax.microedition.lcdui.Graphics;

public class PatrolHazard extends Actor2 {

	/**
	 * Extension in fixed-point units, from 0 up to toFixed(ranges[unusedU]); sets the collision
	 * span and how many tail pieces paint draws.
	 */
	private int travel;
	/**
	 * Pixel drop of the head: offsets[variant] times toPixels(travel / 24), so the surface slopes
	 * by offsets[variant] per 24 pixels.
	 */
	private int offsetY3;
	private int variant;

	/**
	 * Flips between 0 and 1 on each tick; paint uses frameIndex*3 as the base of a three-frame
	 * group.
	 */
	private int frameIndex = 0;

	/**
	 * speeds, pauseTimes, ranges and variants are indexed by unusedU, so it must be 0 to 5;
	 * offsets is indexed by variant, which variants keeps within 0 to 3.
	 */
	private int[] variants;
	private int[] speeds       = { 4,    4,   6,  4,   4,  4};
	private int[] pauseTimes   = { 30,   1,   30, 30,  30, 30};
	private int[] ranges       = { 204,  300, 108, 240, 156, 228};
	private int[] offsets      = { 0,   -3,  11, 5};

	public PatrolHazard(int id, int unusedU, SpriteFrame[] unusedSprites)
	{
		super(id, unusedU, unusedSprites);

		// Maps unusedU to the animation sequence and the offsets slope, e.g. unusedU 2 gives
		// variant 2 with slope 11.
		variants = new int[] { 1, 0, 2, 3, 1, 3 };
	}

	public final void initState()
	{
		spareB = 0;
		// Pause length in ticks; case 1 and case 3 count it down only when GameCanvas.tickReady is
		// set.
		spareC = pauseTimes[unusedU];

		variant = variants[unusedU];
		animator.setSequence(variant);

		depth = 0xFFFFF;
		flags &= ~2;

		stateFlags &= ~0x20;
		stateFlags |= 2;

		// These variants spawn an actor with id 0xB2 eight pixels below this one and link to it.
		if (unusedU == 0 || unusedU == 2 || unusedU == 3 || unusedU == 5)
		{
			int aid = Actor2.spawnActor(5, 0xB2, Actor.toPixels(x), Actor.toPixels(y) + 8, rotation, 0);
			linkTo(Actor2.enemies[aid]);
		}
	}

	public final boolean update()
	{
		// update returns false once the linked actor's first segments entry is nonzero.
		if(linkedTo != null && linkedTo.segments[0] != 0) return false;

		// Carrying runs before the freeze check, so riders keep their place on the surface while
		// the platform is frozen.
		carryActor(Player2.mainPlayer);
		if(Player2.projectile != null) carryActor(Player2.projectile);

		// While the main player's flags2 bit 0x08 is set in mode 0, the platform halts with zero
		// velocity and travel unchanged.
		if((Player2.mainPlayer.flags2 & 0x08) != 0 && Player2.mode == 0)
		{
			velX = 0;
			return true;
		}

		if(GameCanvas.tickReady) frameIndex ^= 1;

		switch(spareB)
		{
		case 0:
			// Variant 0 waits until the player passes right of x, and variant 2 goes straight to
			// the pause. The others show their extension and wait until the player rides them.
			switch(unusedU)
			{
			case 0:
				if(Player2.mainPlayer.x > x)
					spareB = 2;
				break;

			case 1:
				travel = Actor.toFixed(ranges[unusedU]);
				offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));
				frameIndex = 0;
				if(Player2.mainPlayer.ridingOn != this) break;
				spareB = 3;
				break;

			case 2:
				spareB++;
				break;

			case 3:
				travel = Actor.toFixed(ranges[unusedU]);
				offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));
				if(Player2.mainPlayer.ridingOn != this) break;
				spareB = 3;
				break;

			case 4:
				// Variant 4 starts one third out (156 / 3 = 52 pixels) and keeps extending instead
				// of holding.
				travel = Actor.toFixed(ranges[unusedU])/3;
				offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));
				if(Player2.mainPlayer.ridingOn != this) break;
				spareB = 2;
				break;

			case 5:
				travel = Actor.toFixed(ranges[unusedU]);
				offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));
				if(Player2.mainPlayer.ridingOn != this) break;
				spareB = 3;
				break;
			}
			break;

		case 1:
			velX = 0;
			if(GameCanvas.tickReady) spareC--;
			if(spareC == 0)
			{
				// The pause end sends 2 to the linked actor; the early return starts extending on
				// the next update.
				if(linkedTo != null)
					linkedTo.spareB = 2;

				if(isOnScreen())
					BaseScreen.pressKey(-1, 4);
				spareB++;
				return true;
			}
			else
				break;

		case 2:
			// The step scales speed by frameDelta / 80, e.g. speed 4 with frameDelta 40 adds 2
			// pixels.
			travel += Actor.toFixed(speeds[unusedU] * GameCanvas.frameDelta) / 80;
			offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));
			// velX takes the sign of the motion, and rotation 8 mirrors it, so carryActor can move
			// riders along.
			if(rotation == 8)
				velX = -Actor.toFixed(speeds[unusedU]);
			else
				velX = Actor.toFixed(speeds[unusedU]);

			// travel is clamped to full length, and the pause is reloaded for the hold state.
			if(travel >= Actor.toFixed(ranges[unusedU]))
			{
				travel = Actor.toFixed(ranges[unusedU]);
				spareC = pauseTimes[unusedU];
				spareB++;
			}
			break;

		case 3:
			velX = 0;
			if(GameCanvas.tickReady) spareC--;
			if(spareC == 0)
				spareB++;
			break;

		case 4:
			travel -= Actor.toFixed(speeds[unusedU] * GameCanvas.frameDelta) / 80;
			offsetY3 = offsets[variant] * Actor.toPixels(((travel) / 24));

			if(rotation == 8)
				velX = Actor.toFixed(speeds[unusedU]);
			else
				velX = -Actor.toFixed(speeds[unusedU]);

			// For variant 1 only, the main player's flags2 bit 0x100 is set while its x lies
			// between 1594 and 1624 pixels and cleared outside that range.
			if(unusedU == 1)
			{
				if(Player2.mainPlayer.x > Actor.toFixed(1594) && Player2.mainPlayer.x < Actor.toFixed(1624))
					Player2.mainPlayer.flags2 |= 0x100;
				else
					Player2.mainPlayer.flags2 &= ~0x100;
			}

			// At full retraction travel is clamped to 0, the pause reloads, the state returns to 1
			// and the linked actor gets 3; variants 0, 1 and 4 then return false instead of
			// repeating.
			if(travel <= 0)
			{
				travel = 0;
				spareC = pauseTimes[unusedU];
				spareB = 1;

				if(linkedTo != null)
					linkedTo.spareB = 3;

				if(unusedU == 0 || unusedU == 1 || unusedU == 4)
					return false;
			}
			break;

		}
		return true;
	}

	// Lets an actor stand on the extended part and carries it along with the platform
	public void carryActor(Actor actor)
	{
		int offset = 0;
		boolean collided = false;

		// Half of the actor's stats column 6, in pixels; used as the vertical landing tolerance.
		int h = ((Actor.stats[actor.id][6])/2);

		// Only actors moving down or standing still (velY >= 0) can land or stay on.
		if(actor.velY >= 0)
		{
			int checkX = travel;

			if(actor.ridingOn == this)
			{
				// A rider moves by the platform's velX scaled by frameDelta / 80, like the travel
				// step.
				actor.x += Actor.toFixed(Actor.toPixels(velX) * GameCanvas.frameDelta) / 80;
			}
			else
			{
				// For a type 1 actor with stateFlags 0x0C clear, the landing span shrinks by two
				// speed steps.
				if(actor.type == 1 && (actor.stateFlags & 0x0C) == 0)
					checkX -= Actor.toFixed(speeds[unusedU] * 2 * GameCanvas.frameDelta) / 80;
			}

			// With rotation 0 the span runs from 6 pixels behind x to x + checkX; other rotations
			// mirror it to the left.
			if(rotation == 0)
			{
				if((x - Actor.toFixed(6)) <= actor.x && actor.x < (x + checkX))
				{
					offset = offsets[variant] * Actor.toPixels(actor.x - x) / 24;
					collided = true;
				}
			}
			else
			{
				if((x - Actor.toFixed(6) - checkX) <= actor.x && actor.x < x)
				{
					offset = offsets[variant] * Actor.toPixels(x - actor.x) / 24;
					collided = true;
				}
			}

			if(collided)
			{
				// Surface height under the actor, 4 pixels below the sloped offset.
				int checkY = y + Actor.toFixed(offset + 4);

				// The actor lands if it is within h of the surface, crossed it since prevY, or
				// already rides. It is snapped h-5 pixels above the surface with velY zeroed.
				if(Math.abs(checkY - actor.y) <= Actor.toFixed(h) || ((actor.y >= checkY) && (actor.prevY < checkY)) || actor.ridingOn == this)
				{

					actor.ridingOn = this;
					actor.y = checkY - Actor.toFixed(h-5);
					actor.velY = 0;
					actor.stateFlags |= 8;
					actor.stateFlags &= ~4;
				}
				else
				{
					collided = false;
				}
			}
		}

		if(!collided)
		{
			// Only a link to this platform is dropped, so a ride on another actor stays.
			if(actor.ridingOn == this)
				actor.ridingOn = null;
		}
	}

	public void paint(Graphics g)
	{
		// Nothing is drawn while fully retracted.
		if(travel <= 0 ) return;
		// One tail piece for each 12 pixels of travel.
		int numTails = Actor.toPixels((travel / 12));

		animator.setFrame(frameIndex*3);

		int posX;
		// The head sits at the tip, x plus or minus travel, shifted back 6 pixels.
		if(rotation == 8)
			posX = x - travel - Actor.toFixed(6);
		else
			posX = x + travel - Actor.toFixed(6);


		int posY = y + Actor.toFixed(offsetY3) + Actor.toFixed(7);

		this.drawAt(g, posX, posY, rotation);


		// The pre-add cancels the first subtraction, so the rise of offsets[variant] happens on
		// every second piece; frames alternate between base+1 and base+2.
		posY += Actor.toFixed(offsets[variant]);
		for(int i = 0; i < numTails; i++)
		{
			if((i & 1) == 0)
				posY -= Actor.toFixed(offsets[variant]);

			animator.setFrame((frameIndex*3) + ((i&1) + 1));

			if(rotation == 8)
				posX += Actor.toFixed(12);
			else
				posX -= Actor.toFixed(12);

			// only draw segments near the visible area
			if(BaseScreen.viewState.cameraX <= Actor.toPixels(posX) + 12){

				if(BaseScreen.viewState.cameraX >= Actor.toPixels(posX) - 204){
					this.drawAt(g, posX, posY, rotation);
				}
			}
		}

	}
}
