/**
 * Sound back end: switches sound, registers files on channels with loop count and priority, plays
 * and stops.
 */
public interface SoundOutput {

    public abstract void setSoundEnabled(boolean enabled);

    public abstract void register(int channel, int file, int loopCount, int priority);

    public abstract void unregister(int channel);

    public abstract void play(int unused, int channel);

    public abstract void stop(int unused);
}
