public interface GameCallback {

    public abstract void setSoundEnabled(boolean enabled);

    public abstract void setViewport(int x, int y, int w, int h);

    public abstract void setLevel(int level);

    public abstract void setPosition(int x, int y);

    public abstract void setState(int state);
}
