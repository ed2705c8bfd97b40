import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the loading screen while the canvas starts up on a
 * thread of its own.
 */
public final class MainMidlet extends MIDlet {
	public Display display;
	public WrestleCanvas canvas;
	public LoadingScreen loader;
	// The score and name sent to the score server
	public int scoreValue;
	public String playerName = "";

	public final void startApp() {
		if (canvas != null) {
			display.setCurrent(canvas);
			return;
		}

		display = Display.getDisplay(this);
		canvas = new WrestleCanvas(this);
		loader = new LoadingScreen();
		display.setCurrent(loader);
		(new Thread() {
			public final void run() {
				canvas.enterScreen(11);
			}
		}).start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		canvas.timer.cancel();
		WrestleCanvas.stopAllSounds();
	}
}
