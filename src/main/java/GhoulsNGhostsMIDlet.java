/*
 * Creates the game canvas and shows it on the first start, while later starts only resume it.
 * Pausing hides the canvas, and destroying the app shuts it down.
 */
import com.movaya.M123456;

import javax.microedition.lcdui.Display;

public class GhoulsNGhostsMIDlet extends M123456 {

    private BaseCanvas canvas;

    @Override
    public void startApp_123456() {
	if (canvas == null) {
	    canvas = new GameCanvas(this);
	    Display.getDisplay(this).setCurrent(canvas);
	} else {
	    canvas.showNotify();
	}
    }

    public void destroyApp(boolean unconditional) {
	canvas.shutdown(3);
    }

    public void pauseApp() {
	canvas.hideNotify();
    }

    @Override
    public void constructor_123456() {
    }

    
    protected final void startApp() {
        super.tryNBuy_123456();
    }
}
