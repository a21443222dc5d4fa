/**
 * Steps through frame sequences stored in Actor.dataB. Each sequence is a row of stride unsigned
 * bytes, with stride taken from Actor.dataA for the id. The first byte holds the frame duration
 * plus one, the rest hold frame values plus one, and trailing zero bytes are not counted as
 * frames. advance counts ready ticks, moves one frame per duration, then loops or holds the last
 * frame and reports the end. isLastFrame lets actors wait for a sequence to finish. frame is
 * stored one higher than getFrame/setFrame expose, since slot 0 is the duration.
 */
public final class SpriteAnimator {
	public static boolean paused = false;
	private int width;
	private int height;
	private int scale;
	private int frameDuration;
	private int count;
	private int index;
	private int frame;
	private boolean frozen;
	public boolean looping;
	private int id;
	private int stride;
	private int frameCount;

	public SpriteAnimator( int id, int width, int height ) {
		this.width = width;
		this.height = height;
		this.id = id;
		int rawStride = Actor.dataA[ id ];
		this.stride = rawStride < 0 ? rawStride + 256 : rawStride;
		loadSequence( 0 );
	}

	private void loadSequence( int index ) {
		this.index = index;
		this.count = 0;
		this.frame = 1;
		this.looping = true;
		// first entry of a sequence is its frame duration, stored plus one as an unsigned byte
		int duration = Actor.dataB[ this.id ][ index * this.stride ];
		if( duration < 0 ) {
			duration += 256;
		}
		this.frameDuration = duration - 1;
		this.frozen = this.frameDuration == 0;
		this.frameCount = this.stride;
		// Scanning from the end, each trailing byte that stored 0 lowers frameCount, and the first
		// real frame stops the scan. Example: stride 5 with bytes d,3,4,0,0 gives frameCount 3, so
		// frames are slots 1–2.
		for( int i = this.stride - 1; i >= 1; i-- ) {
			int i2 = Actor.dataB[ this.id ][ ( index * this.stride ) + i ];
			if( i2 < 0 ) {
				i2 += 256;
			}
			if( i2 - 1 >= 0 ) {
				return;
			}
			this.frameCount--;
		}
	}

	public final boolean advance() {
		if( paused ) {
			return false;
		}
		// count rises only on ready ticks, so the frame steps once per frameDuration ready ticks.
		if( !GameCanvas.tickReady || ( this.count = this.count + 1 ) < this.frameDuration ) {
			return false;
		}
		this.count = 0;
		if( !this.frozen ) {
			this.frame++;
		}
		if( this.frame < this.frameCount ) {
			return false;
		}
		if( this.looping ) {
			this.frame = 1;
			return true;
		}
		this.frame = this.frameCount - 1;
		return true;
	}

	public final boolean isLastFrame() {
		// True when the next ready tick would step past the final frame; the count test looks one
		// tick ahead.
		return this.count + 1 >= this.frameDuration && this.frame + 1 >= this.frameCount;
	}

	public final int getFrameValue() {
		int value = Actor.dataB[ this.id ][ ( this.index * this.stride ) + this.frame ];
		if( value < 0 ) {
			value += 256;
		}
		return value - 1;
	}

	public final void setSequence( int i ) {
		// Reselecting the current sequence is ignored, so calling it every update does not restart
		// the animation.
		if( this.index == i ) {
			return;
		}
		loadSequence( i );
	}

	public final int getSequence() {
		return this.index;
	}

	public final int getFrame() {
		return this.frame - 1;
	}

	public final void setFrame( int i ) {
		this.frame = i + 1;
	}

	public final void setFrameDelay( int i ) {
		this.frameDuration = i;
		this.frozen = this.frameDuration == 0;
	}

	public final void setWidth( int i ) {
		this.width = i;
		// A width of 0 makes this division throw ArithmeticException.
		this.scale = 288 / this.width;
	}
}
