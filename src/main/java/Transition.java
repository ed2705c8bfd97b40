import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Covers an area with black bands, even bands growing from the left and odd ones from the right,
 * or uncovers it again when target is 0. update() advances it once per timer tick.
 */
public final class Transition {
	public int target;
	public int duration;
	private int x;
	private int y;
	private int width;
	private int height;
	private int bands;
	private int step;
	private int tick;
	private boolean running;
	// True from the end of a cover-up until the next start
	private boolean covered;

	public final void start(int x, int y, int width, int height, int bands, int target, int duration, int step) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.bands = bands;
		this.target = target;
		this.duration = duration;
		this.step = step;
		tick = 0;
		running = true;
		covered = false;
	}

	/**
	 * Returns 1 on the tick the transition ends and 0 on every other tick.
	 */
	public final int update() {
		if (!running) {
			return 0;
		}

		tick += step;
		if (tick < duration) {
			return 0;
		}

		running = false;
		covered = target != 0;
		return 1;
	}

	public final void draw(Graphics g, Image image) {
		int amount;
		if (running) {
			amount = target != 0 ? tick : duration - tick;
		} else if (covered) {
			amount = duration;
		} else {
			return;
		}

		int bandHeight = (height + bands - 1) / bands;
		int bandWidth = width * amount / duration;
		g.setColor(0, 0, 0);

		for (int band = 0; band < bands; ++band) {
			g.fillRect(band % 2 == 0 ? x : x + width - bandWidth, y + band * bandHeight, bandWidth, bandHeight);
		}

		// A fully covered area shows the image, where there is one, in its centre.
		if (amount == duration && image != null) {
			g.drawImage(image, x + width / 2, y + height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}

	}
}
