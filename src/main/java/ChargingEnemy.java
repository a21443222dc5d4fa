/**
 * A charging enemy driven by the phase in spareB, with spareC as its tick counter. Phase 0 counts
 * down, then spawns an item carrier and starts an appear animation. Phase 1 waits for that
 * animation. Phase 2 moves horizontally at state pixels per update toward its facing. Phase 3
 * plays a closing animation, then repositions and waits again. Phase 4 is a knock-back that falls
 * through into phase 3. A defeat by an actor of type 3 scores 100 and jumps to phase 4.
 * homeX/homeY hold the point captured by initState, and prevX lets phase 2 notice stalled
 * movement.
 */
public class ChargingEnemy extends Actor2 {
	private int homeX;
	private int homeY;
	private int prevX = 0;

	public ChargingEnemy( int i, int i2, SpriteFrame[] spriteFrameArr ) {
		super( i, i2, spriteFrameArr );
		this.homeX = 0;
		this.homeY = 0;
	}

	public final void initState() {
		if( this.layer == 0 ) {
			this.animator.setSequence( 0 );
		}
		else {
			this.animator.setSequence( 1 );
		}
		// On loop 1, bit 4 of unusedU is forced on, which sets the charge speed in state to 2
		// instead of 1.
		if( SaveData.loop == 1 ) {
			this.unusedU |= 4;
		}
		if( ( this.unusedU & 4 ) != 0 ) {
			this.state = 2;
		}
		else {
			this.state = 1;
		}
		// rotation 8 faces toward smaller x and 0 toward larger x. Phase 2 uses negative velX for
		// 8.
		this.rotation = Player2.mainPlayer.x < this.x ? 8 : 0;
		this.standingOn = null;
		this.stateFlags &= -2;
		this.flags &= -17;
		this.hp = 1;
		// Random wait below 40 ticks before the first charge.
		this.spareC = BaseScreen.nextRandom( 1 ) % 40;
		this.spareB = 0;
		this.prevX = 0;
		this.homeX = this.x;
		this.homeY = this.y;
		this.offsetY = 3;
	}

	public final boolean update() {
		// A defeat needs state flag 1, hp at or below 0, and standingOn being an actor of type 3.
		// The enemy then faces opposite to that actor's rotation.
		if( ( this.stateFlags & 1 ) != 0 && this.hp <= 0 && ( ( Actor ) this.standingOn ).type == 3 ) {
			BaseScreen.pressKey( -1, 5 );
			SaveData.addScaledScore( 100 );
			this.rotation = this.standingOn.rotation == 8 ? 0 : 8;
			this.standingOn = null;
			this.stateFlags &= -2;
			this.animator.setSequence( 4 );
			this.spareB = 4;
			this.stateFlags |= 2;
			this.stateFlags &= -8193;
		}
		switch( this.spareB ) {
			case 0:
				this.stateFlags |= 2;
				this.velX = 0;
				move();
				if( GameCanvas.tickReady ) {
					this.spareC--;
				}
				if( this.spareC < 0 && ( this.stateFlags & 8 ) != 0 ) {
					// initState is rerun to reset facing, hp and home. The phase and spareC set
					// after it override its values.
					initState();
					// The carrier appears 12 pixels on the side opposite the facing.
					if( this.rotation == 8 ) {
						spawnItemCarrier( this.x + Actor.toFixed( 12 ), this.y, 0 );
					}
					else {
						spawnItemCarrier( this.x - Actor.toFixed( 12 ), this.y, 0 );
					}
					if( isOnScreen() ) {
						BaseScreen.pressKey( -1, 4 );
					}
					this.spareB = 1;
					this.flags |= 16;
					this.spareC = 0;
					break;
				}
				break;
			case 1:
				if( GameCanvas.tickReady ) {
					this.spareC++;
				}
				// For the first 12 ticks state flag 2 is set; from then on flag 8192 is set
				// instead.
				if( this.spareC < 12 ) {
					this.stateFlags |= 2;
				}
				else {
					this.stateFlags |= 8192;
				}
				if( this.animator.isLastFrame() ) {
					this.stateFlags &= -8195;
					this.animator.setSequence( 2 );
					this.spareB = 2;
					this.stateFlags &= -8195;
					this.spareC = 0;
					break;
				}
				break;
			case 2:
				if( this.rotation == 8 ) {
					this.velX = -Actor.toFixed( this.state );
				}
				else {
					this.velX = Actor.toFixed( this.state );
				}
				// Once the player is behind the charger, spareC is raised to at least 60, leaving
				// about 20 ticks before the 80 limit.
				if( ( Player2.mainPlayer.x > this.x && this.rotation == 8 ) || ( Player2.mainPlayer.x < this.x && this.rotation == 0 ) ) {
					if( this.spareC < 60 ) {
						this.spareC = 60;
					}
				}
				// An unchanged x means the charge is blocked. With bit 8 of unusedU it jumps
				// upward; otherwise spareC 80 ends the charge on the next ready tick.
				if( this.prevX == this.x ) {
					if( ( this.unusedU & 8 ) != 0 ) {
						launch( this.velX, -Actor.toFixed( 24 ) );
					}
					else {
						this.spareC = 80;
					}
				}
				this.prevX = this.x;
				move();
				if( GameCanvas.tickReady ) {
					this.spareC++;
				}
				// The charge stops only while state flag 8 is set; otherwise it keeps moving and
				// counting.
				if( this.x < 0 || this.spareC > 80 ) {
					if( ( this.stateFlags & 8 ) != 0 ) {
						this.animator.setSequence( 3 );
						this.spareB = 3;
						this.velX = 0;
						break;
					}
				}
				break;
			case 4:
				if( this.rotation == 8 ) {
					this.velX = Actor.toFixed( 4 );
				}
				else {
					this.velX = -Actor.toFixed( 4 );
				}
				move();
				// knocked back, then finishes like the end of a charge
			case 3:
				this.velX = 0;
				this.velY = 0;
				releaseLink();
				this.stateFlags |= 2;
				this.animator.looping = false;
				if( this.animator.isLastFrame() ) {
					// With state flag 16 set, update returns false to remove the actor instead of
					// repositioning it.
					if( ( this.stateFlags & 16 ) != 0 ) {
						return false;
					}
					this.flags &= -17;
					// Bit 1 of unusedU returns it home. Otherwise it goes 144 pixels right of the
					// player three times in four, else left (forced right if that is below pixel
					// 0), and 88 pixels above the player's y.
					if( ( this.unusedU & 1 ) != 0 ) {
						this.x = this.homeX;
						this.y = this.homeY;
					}
					else {
						if( ( BaseScreen.nextRandom( 1 ) % 100 ) < 75 ) {
							this.x = Player2.mainPlayer.x + Actor.toFixed( 144 );
						}
						else {
							this.x = Player2.mainPlayer.x - Actor.toFixed( 144 );
						}
						if( Actor.toPixels( this.x ) < 0 ) {
							this.x = Player2.mainPlayer.x + Actor.toFixed( 144 );
						}
						this.y = Player2.mainPlayer.y - Actor.toFixed( 88 );
					}
					this.spareB = 0;
					this.spareC = BaseScreen.nextRandom( 1 ) & 15;
					// The next wait is 0–15 random ticks plus 40 on loop 0 or 20 on loop 1 (40 >>
					// loop).
					this.spareC += 40 >> SaveData.loop;
					break;
				}
				break;
		}
		return true;
	}
}
