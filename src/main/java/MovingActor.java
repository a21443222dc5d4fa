/**
 * Runs a segmented creature in which an actor with id 47 is the head and builds a chain of linked
 * actors through spawnChain. The head hides and waits a random time, then appears at a random
 * marker point and swims along a sine/cosine path while the other segments replay its position
 * history. Any other id acts as a follower: it waits until the head sets flag 256 on the chain,
 * which happens when the head is killed, leaves the screen or is removed, and then it either ends
 * or spawns an effect sprite after a short delay. On each tick propagateFacing shifts the head's
 * facing down the chain through two shared static temporaries, so each segment takes the pose its
 * predecessor had.
 */
public class MovingActor extends Actor2
{

	/**
	 * moveX and moveY are angles in steps of 256 per turn, masked with 255 and fed to sinFixed and
	 * cosFixed to form the velocity.
	 */
	public int moveX;
	public int moveY;
	public int moveStep;
	/**
	 * Main-axis angle at which the current sweep ends, 128 past its start.
	 */
	public int moveTarget;
	public int scaleX;
	public int scaleY;
	public int facing;
	public int horizontal;
	/**
	 * Set to 1 when the chain is removed without a kill and copied to every segment, so followers
	 * then end without spawning their effect.
	 */
	public int aborted;
	public static int tempFacing;
	public static int tempSwap;

	public MovingActor( int p_x, int p_y, SpriteFrame[] p_stats )
	{
		super( p_x, p_y, p_stats );
	}

	public final void initState()
	{
		if ( id == 47 )
		{
			initEntry();
		}
		else
		{
			resetState2();
		}
	}

	public final boolean update()
	{
		boolean keepRunning = false;
		if ( id == 47 )
		{
			keepRunning = updateMove();
		}
		else
		{
			keepRunning = updateWait();
		}
		updateFrame();
		return keepRunning;
	}

	public final void initEntry()
	{
		int[] frameMap = new int[] {0, 1, 0, 0, 2, 0, 3};
		resetChain();
		spawnChain( 48, 7, frameMap );
		flags &= ~0x112;
		stateFlags |= 2;
		aborted = 0;
		// One chance in four, when the two low random bits are both zero, of a vertical swimmer.
		horizontal = (BaseScreen.nextRandom( 1 ) & 3) != 0 ? 0 : 1;
		spareB = 0;
		// Hidden wait: 10 to 25 ticks on loop 0, and 4 to 19 ticks on later loops.
		spareC = SaveData.loop == 0 ? 10 + (BaseScreen.nextRandom( 1 ) & 15) : 4 + (BaseScreen.nextRandom( 1 ) & 15);
		if ( SaveData.loop == 1 )
		{
			hp = 2;
		}
	}

	public final boolean updateMove()
	{
		if ( spareB != 0 )
		{
			// On loop 0, a head using marker set 2 ends as soon as it has surfaced.
			if ( SaveData.loop == 0 && unusedU == 2 )
			{
				aborted = 1;
				propagateFacing();
				applyChainFlags( 1, 1, 256 );
				return false;
			}
			if ( chainOffScreen() )
			{
				// If stateFlags bit 0x10 is set, leaving the screen removes the creature;
				// otherwise it hides again and restarts the wait.
				if ( (stateFlags & 0x10) != 0 )
				{
					aborted = 1;
					propagateFacing();
					applyChainFlags( 1, 1, 256 );
					return false;
				}
				flags &= ~0x10;
				applyChainFlags( 0, 0, 16 );
				spareC = SaveData.loop == 0 ? 10 + (BaseScreen.nextRandom( 1 ) & 15) : 4 + (BaseScreen.nextRandom( 1 ) & 15);
				stateFlags |= 2;
				applyChainFlags( 1, 1, 2 );
				spareB = 0;
			}
			// On a kill, followers get aborted 0, a score of 200 is added and announce passes
			// control to a new head.
			if ( (stateFlags & 1) != 0 && hp <= 0 )
			{
				aborted = 0;
				propagateFacing();
				SaveData.addScaledScore( 200 );
				announce();
				return false;
			}
		}
		switch ( spareB )
		{
			case 0:
				if ( GameCanvas.tickReady )
				{
					spareC--;
				}
				if ( spareC < 0 )
				{
					pickSpawn();
					// Restarts the position history at the new spawn point, so the followers do
					// not trail from the old spot.
					initHistory( 14, x, y, rotation );
					followHistory( 2 );
					stateFlags &= ~2;
					applyChainFlags( 1, 0, 2 );
					flags |= 0x10;
					applyChainFlags( 0, 1, 16 );
					spareB = 1;
				}
				return true;
			case 1:
				int edge;
				if ( horizontal == 0 )
				{
					edge = x >= Player2.mainPlayer.x ? 8 : 0;
				}
				else
				{
					edge = y >= Player2.mainPlayer.y ? 12 : 4;
				}
				// The start angle is 128 or 0 (edge 8 or 0 times 16) for horizontal swimmers,
				// chosen by which side of the player they are on; vertical swimmers get 192 or 64.
				moveX = edge << 4;
				moveY = edge << 4;
				spareB = 2;
			case 2:
				spareB = 3;
				// The holding phase lasts 4 to 35 ticks, and the cross-axis angle advances 32 per
				// tick so the creature wobbles.
				spareC = 4 + (BaseScreen.nextRandom( 1 ) & 31);
			case 3:
				if ( horizontal == 0 )
				{
					// facing is the angle's octant, 0 to 7, and indexes the eight-entry frame
					// maps.
					facing = (moveX & 255) >> 5;
					rotation = velX > 0 ? 0 : 8;
					scaleX = 4;
					scaleY = 3;
					if ( GameCanvas.tickReady )
					{
						moveY += 32;
					}
				}
				else
				{
					facing = (moveY & 255) >> 5;
					scaleX = 3;
					scaleY = 4;
					if ( GameCanvas.tickReady )
					{
						moveX += 32;
					}
				}
				if ( GameCanvas.tickReady )
				{
					spareC--;
				}
				if ( spareC < 0 )
				{
					if ( horizontal == 0 )
					{
						if ( (BaseScreen.frameCounter & 1) == 0 )
						{
							// The cross-axis angle becomes 0 or 128, steering toward the player on
							// even frames and chosen at random on odd ones.
							moveY = y < Player2.mainPlayer.y ? 0 : 128;
							moveTarget = moveX + 128;
						}
						else
						{
							moveY = (BaseScreen.nextRandom( 1 ) & 1) == 0 ? 0 : 128;
						}
						moveTarget = moveX + 128;
					}
					else
					{
						if ( (BaseScreen.frameCounter & 1) == 0 )
						{
							moveX = x < Player2.mainPlayer.x ? 64 : 192;
						}
						else
						{
							moveX = (BaseScreen.nextRandom( 1 ) & 1) == 0 ? 64 : 192;
						}
						moveTarget = moveY + 128;
					}
					// Three times in four the sweep is fast; otherwise it is slower and wider.
					if ( (BaseScreen.nextRandom( 1 ) & 3) != 0 )
					{
						scaleX = 4;
						scaleY = 4;
						// With step 16 a 128 sweep ends after 8 ticks; with step 6 it ends after
						// 22 ticks (6 × 22 = 132, clamped to 128).
						moveStep = 16;
					}
					else
					{
						scaleX = 5;
						scaleY = 5;
						moveStep = 6;
					}
					spareB = 4;
				}
				break;
			case 4:
				boolean done = false;
				if ( GameCanvas.tickReady )
				{
					moveX += moveStep;
					moveY += moveStep;
				}
				if ( horizontal == 0 )
				{
					facing = (moveY & 255) >> 5;
					rotation = velX > 0 ? 0 : 8;
					if ( moveX >= moveTarget )
					{
						moveX = moveTarget;
						done = true;
					}
				}
				else
				{
					facing = (moveX & 255) >> 5;
					rotation = velX > 0 ? 0 : 8;
					if ( moveY >= moveTarget )
					{
						moveY = moveTarget;
						done = true;
					}
				}
				if ( done )
				{
					// Masking keeps both angles in 0 to 255, and the next cycle restarts at stage
					// 2.
					moveX &= 255;
					moveY &= 255;
					spareB = 2;
				}
		}
		// Velocity is the sine or cosine of each angle times its scale factor, so a larger scale
		// widens the path.
		velX = Actor.sinFixed( moveX & 255 ) * scaleX;
		velY = Actor.cosFixed( moveY & 255 ) * scaleY;
		move();
		if ( GameCanvas.tickReady )
		{
			// Facing is shifted and the position recorded only on tick frames, so the history
			// holds one entry per tick.
			propagateFacing();
			pushHistory( x, y, rotation );
			followHistory( 2 );
		}
		return true;
	}

	public final void resetState2()
	{
		flags &= ~0x112;
		stateFlags |= 2;
		spareB = 0;
	}

	public final boolean updateWait()
	{
		switch ( spareB )
		{
			case 0:
				// Followers stay idle until the head raises flag 256 on the chain.
				if ( (stateFlags & 256) != 0 )
				{
					if ( aborted == 1 )
					{
						return false;
					}
					// Marker set 1 waits 2 and set 2 waits 4, and any other set ends at once; the
					// effect appears when spareC drops below zero, after 3 or 5 ticks.
					if ( unusedU == 1 )
					{
						spareC = 2;
					}
					else
					{
						if ( unusedU != 2 )
						{
							return false;
						}
						spareC = 4;
					}
					flags &= ~0x10;
					++spareB;
				}
				break;
			case 1:
				if ( GameCanvas.tickReady )
				{
					--spareC;
				}
				if ( spareC < 0 )
				{
					ManagedSprite.spawnSprite( 9, 123, Actor.toPixels( x ), Actor.toPixels( y ), 8, 0, 7340032 );
					return false;
				}
		}
		return true;
	}

	public final void propagateFacing()
	{
		// Expects at least one linked follower; each segment takes the facing its predecessor
		// held, like a shift register.
		tempFacing = facing;
		MovingActor next = (MovingActor)linkedTo;
		while ( true )
		{
			tempSwap = next.facing;
			next.facing = tempFacing;
			tempFacing = tempSwap;
			next.aborted = aborted;
			if ( next.linkedTo == null )
			{
				break;
			}
			next = (MovingActor)next.linkedTo;
		}
	}

	// true when no part of the chain is on screen
	public final boolean chainOffScreen()
	{
		// The scan stops at the first visible segment.
		MovingActor current = this;
		while ( !current.isOnScreen() )
		{
			if ( current.linkedTo == null )
			{
				return true;
			}
			current = (MovingActor)current.linkedTo;
		}
		return false;
	}

	public final void updateFrame()
	{
		int[] frameMap4dir = new int[] {0, 1, 2, 1, 0, 3, 4, 3};
		int[] segment14 = new int[] {1, 0, 3, 0, 1, 2, 3, 2};
		int[] segment15 = new int[] {10, 11, 12, 11, 10, 9, 8, 9};
		// Frame selection is skipped while the actor is hidden, with flag 0x10 clear.
		if ( (flags & 0x10) == 0 )
		{
			return;
		}
		switch ( id )
		{
			case 47:
				animator.setSequence( frameMap4dir[facing] );
				break;
			case 48:
				if ( unusedU == 0 )
				{
					// Set 0 uses sequences 4 to 7, while sets 1 and 2 use 0 to 3 of the same map.
					animator.setSequence( segment14[facing] + 3 + 1 );
				}
				else if ( unusedU == 1 || unusedU == 2 )
				{
					animator.setSequence( segment14[facing] );
				}
				else
				{
					// The + binds before &, so this is (angle + 15) & 255; the segment gets
					// rotation 0 for values 64 to 191 and 8 otherwise.
					rotation = Actor.angleBetween( x, y, linkedFrom.x, linkedFrom.y ) + 15 & 255;
					rotation = rotation >= 64 && rotation < 192 ? 0 : 8;
					animator.setSequence( segment15[facing] );
				}
		}
	}

	public final boolean pickSpawn()
	{
		// Marker tables hold flat x,y pairs: with 6 entries there are 3 pairs, and index i reads
		// entries 2i and 2i+1.
		int randomIndex = BaseScreen.nextRandom( 1 ) % (CodeTables.markerTables[unusedU].length >> 1);
		x = Actor.toFixed( CodeTables.markerTables[unusedU][(randomIndex << 1) + 0] );
		y = Actor.toFixed( CodeTables.markerTables[unusedU][(randomIndex << 1) + 1] );
		if ( isOnScreen() )
		{
			return true;
		}
		return false;
	}

	public final void announce()
	{
		// Flag 256 releases every follower into updateWait, and then spawnActor is called with 47,
		// the head id, at this position.
		applyChainFlags( 1, 1, 256 );
		Actor2.spawnActor( 2, 47, Actor.toPixels( x ), Actor.toPixels( y ), 8, unusedU );
	}

}
