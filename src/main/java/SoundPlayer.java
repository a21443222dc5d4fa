/*
 * Plays short audio clips through MIDP Player objects, one per channel. register decodes a
 * resource into a prefetched Player, and play only records which channel should sound next, chosen
 * by priority. run, synchronized with the other mutators, stops whatever is playing and starts
 * that pending channel. stop and unregister clear the pending and current indices, and shutdown
 * closes all channels once. The on/off state lives in the shared BaseCanvas, which holds two flags
 * chosen by altSoundActive.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements SoundOutput, Runnable
{

	private BaseCanvas soundBank;

	private int channelCount;

	private volatile boolean closed;

	private int pendingIndex;

	private int currentIndex;

	private int[] loopCounts;

	/**
	 * In play, a higher value wins over a lower one.
	 */
	private int[] priorities;

	/**
	 * Level handed to VolumeControl, whose scale runs from 0 to 100.
	 */
	private int volume = 50;

	private int lastRequest = -1;

	private int lastVolumeIndex = -1;

	private Player[] players;

	private Player currentPlayer;

	public synchronized void shutdown()
	{
		if ( !closed )
		{
			closed = true;
			// -1 selects every channel.
			unregister( -1 );
		}
	}

	public boolean isEnabled()
	{
		soundBank.syncSettings( false );
		// Reads altSoundOn when altSoundActive is set, and soundOn otherwise.
		if ( !closed && (soundBank.altSoundActive ? soundBank.altSoundOn : soundBank.soundOn) )
		{
			return true;
		}
		return false;
	}

	public void setSoundEnabled( boolean p_value )
	{
		if ( isEnabled() != p_value )
		{
			// In alternate mode only the flag changes; playback is not stopped and the settings
			// are not synced.
			if ( soundBank.altSoundActive )
			{
				soundBank.altSoundOn = p_value;
			}
			else
			{
				stop( -1 );
				if ( soundBank.altSoundActive )
				{
					soundBank.altSoundOn = p_value;
				}
				else
				{
					soundBank.soundOn = p_value;
				}
				soundBank.syncSettings( true );
			}
		}
	}

	public String mimeTypeOf( byte p_file )
	{
		// Codes 1, 2 and 3 map to WAV, MP3 and AMR; any other code is treated as MIDI.
		return p_file == 1 ? "audio/x-wav" : (p_file == 2 ? "audio/mpeg" : (p_file == 3 ? "audio/amr" : "audio/midi"));
	}

	public synchronized void run()
	{
		// Passes only if soundOn is also set, even in alternate mode.
		if ( isEnabled() && soundBank.soundOn )
		{
			int p = pendingIndex;
			if ( p >= 0 )
			{
				if ( currentIndex >= 0 )
				{
					stop( 0 );
				}
				pendingIndex = -1;
				Player pl = players[p];
				try
				{
					pl.prefetch();
				}
				catch ( Throwable t )
				{
					// If prefetch fails the request is dropped, because pendingIndex was already
					// cleared.
					return;
				}
				try
				{
					pl.setMediaTime( 0 );
				}
				catch ( Throwable t )
				{
					//	 empty catch block
				}
				try
				{
					pl.setLoopCount( loopCounts[p] );
				}
				catch ( Throwable t )
				{
					//	 empty catch block
				}
				VolumeControl vc = (VolumeControl) ((Controllable)pl).getControl( "VolumeControl" );
				if ( vc != null )
				{
					vc.setLevel( volume );
				}
				try
				{
					pl.start();
				}
				catch ( Throwable t )
				{
					return;
				}
				currentIndex = p;
				currentPlayer = pl;
			}
		}
	}

	public synchronized void register( int p_index, int p_file, int p_loopCount, int p_priority )
	{
		if ( !closed )
		{
			if ( players[p_index] != null )
			{
				unregister( p_index );
			}
			loopCounts[p_index] = p_loopCount;
			priorities[p_index] = p_priority;
			// Failures are ignored; a slot left without a Player makes play ignore that channel.
			try
			{
				byte[] data = soundBank.loadBytes( p_file );
				// Only the low 10 bits of the file id select its type entry.
				players[p_index] = Manager.createPlayer( new ByteArrayInputStream( data ), mimeTypeOf( soundBank.resourceTypes[p_file & 1023] ) );
				players[p_index].realize();
				players[p_index].prefetch();
			}
			catch ( Throwable t )
			{
				//	 empty catch block
			}
		}
	}

	public synchronized void unregister( int p_channel )
	{
		if ( p_channel == -1 )
		{
			for ( int i = 0 ; i < channelCount ; i++ )
			{
				unregister( i );
			}
			return;
		}
		// A channel being closed must not remain current or pending.
		if ( currentIndex == p_channel || pendingIndex == p_channel )
		{
			stop( 0 );
		}
		if ( players[p_channel] == null )
		{
			return;
		}
		players[p_channel].close();
		players[p_channel] = null;
	}

	public void play( int p_x, int p_channel )
	{
		if ( isEnabled() && soundBank.soundOn )
		{
			if ( players[p_channel] == null )
			{
				return;
			}
			// The pending channel is replaced when none is set or the new priority is at least as
			// high: with pending priority 3, a request at 2 is ignored and one at 3 replaces it.
			if ( pendingIndex < 0 || priorities[pendingIndex] <= priorities[p_channel] )
			{
				int current = currentIndex;
				Player p = currentPlayer;
				// A clip with higher priority that is still playing blocks the request.
				if ( p != null && p.getState() == Player.STARTED && priorities[current] > priorities[p_channel] )
				{
					return;
				}
				pendingIndex = p_channel;
			}
		}
	}

	public synchronized void stop( int p_new )
	{
		if ( currentPlayer != null )
		{
			try
			{
				if ( currentPlayer.getState() == Player.STARTED )
				{
					currentPlayer.stop();
				}
			}
			catch ( Throwable t )
			{
				//	 empty catch block
			}
			currentPlayer = null;
		}
		// Clears both indices even when nothing was playing.
		pendingIndex = -1;
		currentIndex = -1;
	}

	public SoundPlayer( BaseCanvas p_soundBank, int p_channelCount )
	{
		soundBank = p_soundBank;
		pendingIndex = -1;
		currentIndex = -1;
		channelCount = p_channelCount;
		loopCounts = new int[channelCount];
		priorities = new int[channelCount];
		players = new Player[channelCount];
		// Registers itself as the bank's sound output.
		soundBank.soundPlayer = this;
	}

}
