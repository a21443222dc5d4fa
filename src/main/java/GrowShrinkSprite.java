/*
 * Animates a bar that grows out from its anchor and then retracts. A cycle starts when this
 * sprite's slot in the linked owner's segments array becomes nonzero. update steps through a
 * five-stage state kept in spareB and writes the current length into the shared stats table and
 * the hit offset. paint draws the clipped sprite at that length, extending right for rotation 0
 * and left otherwise.
 */
import javax.microedition.lcdui.Graphics;

public class GrowShrinkSprite extends Actor2
{

	/**
	 * Current drawn length in pixels: 12 at the trigger, at most 72, and 0 while idle.
	 */
	private int height;

	public GrowShrinkSprite( int p_x, int p_y, SpriteFrame[] p_stats )
	{
		super( p_x, p_y, p_stats );
		flags &= ~2;
		flags &= ~0x10;
	}

	public final void initState()
	{
		spareB = 0;
		flags |= 0x20;
		animator.setSequence( 0 );
	}

	public final boolean update()
	{
		if ( (stateFlags & 0x10) != 0 )
		{
			return false;
		}
		try
		{
			switch ( spareB )
			{
				case 0:
					stateFlags |= 2;
					// Stage 0 consumes the trigger and clears the slot, so each nonzero write
					// starts exactly one cycle.
					if ( linkedFrom.segments[unusedU] == 0 )
					{
						break;
					}
					if ( isOnScreen() )
					{
						BaseScreen.pressKey( -1, 6 );
					}
					linkedFrom.segments[unusedU] = 0;
					stateFlags &= ~2;
					height = 12;
					// Waits 4 ticks before growing; stage 1 falls through into stage 2 on the tick
					// its countdown reaches zero.
					spareC = 4;
					spareB++;
					break;
				case 1:
					if ( GameCanvas.tickReady )
					{
						spareC--;
					}
					if ( spareC != 0 )
					{
						break;
					}
					spareB++;
				case 2:
					// The step is 12 per 80 of frameDelta, taken through the fixed-point
					// conversion, so growth follows elapsed time rather than frame count.
					height += Actor.toPixels( 12 * Actor.toFixed( GameCanvas.frameDelta ) / 80 );
					if ( height >= 72 )
					{
						height = 72;
						// Holds at full length for 6 ticks before retracting.
						spareC = 6;
						spareB++;
					}
					break;
				case 3:
					if ( GameCanvas.tickReady )
					{
						spareC--;
					}
					if ( spareC != 0 )
					{
						break;
					}
					spareB++;
					break;
				case 4:
					height -= Actor.toPixels( 12 * Actor.toFixed( GameCanvas.frameDelta ) / 80 );
					if ( height > 12 )
					{
						break;
					}
					// Once the length is at or below 12 the bar disappears and stage 0 waits for
					// the next trigger.
					height = 0;
					spareB = 0;
					break;
			}
			stats[id][1] = (short)height;
			hitWidth = 12;
			if ( rotation == 0 )
			{
				// The hit centre sits 6 pixels back from the tip: at length 72 the offset is 66,
				// or -66 when mirrored.
				offsetX = height - 6;
			}
			else
			{
				offsetX = -height + 6;
			}
			if ( (stateFlags & 1) != 0 )
			{
				hp = -1;
				if ( rotation == 0 )
				{
					spawnHitSpark( x + Actor.toFixed( offsetX ) - 4, y + Actor.toFixed( 6 ), standingOn.rotation );
				}
				else
				{
					spawnHitSpark( x + Actor.toFixed( offsetX ) + 4, y + Actor.toFixed( 6 ), standingOn.rotation );
				}
				stateFlags &= ~1;
			}
			hp = 1;
		}
		catch ( Exception ex )
		{
			//	 empty catch block
		}
		return true;
	}

	public void paint( Graphics g )
	{
		// Nothing is drawn while idle.
		if ( spareB == 0 )
		{
			return;
		}
		flags |= 48;
		short layer = stats[id][2];
		int btmX = Actor.toPixels( x ) - BaseScreen.viewState.cameraX + 0;
		int btmY = Actor.toPixels( y ) - 6 - BaseScreen.viewState.cameraY + 40;
		if ( rotation == 0 )
		{
			BaseScreen.drawClippedSprite( g, id, sprites, 0, btmX, btmY, 2, height, layer );
		}
		else
		{
			BaseScreen.drawClippedSprite( g, id, sprites, 0, btmX - height, btmY, 0, height, layer );
		}
	}

}
