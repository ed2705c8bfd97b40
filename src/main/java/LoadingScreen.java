import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown while the canvas starts up. Each step() fills one more of the bar's ten parts. Its timer
 * repaints it until the canvas clears the field.
 */
public final class LoadingScreen extends Canvas {
	public Timer timer;
	private int progress;

	public LoadingScreen() {
		setFullScreenMode(true);
		final Timer own = new Timer();
		timer = own;
		own.schedule(new TimerTask() {
			public final void run() {
				if (timer == null) {
					own.cancel();
				} else {
					repaint();
				}
			}
		}, 0L, 100L);
	}

	public final void step() {
		++progress;
		repaint();
	}

	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(245, 245, 245);
		g.drawRect(37, 96, 101, 11);
		g.fillRect(39, 98, Math.min(progress, 10) * 10, 8);
	}
}
