import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws light text onto WrestleCanvas.screenGraphics with the phone's fonts. Font 1 is small, 2
 * medium and 3 large. Align 0 puts x at the left of the text, 1 at its centre and 2 at its right;
 * y is the top.
 */
public final class TextRenderer {
	// Line height and baseline of the font last drawn with
	public static int fontHeight;
	public static int textHeight;

	private static Font font(int font) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, font == 1 ? Font.SIZE_SMALL : (font == 2 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE));
	}

	public static void draw(String text, int x, int y, int font, int align) {
		drawClipped(text, x, y, font, align, 0, 0, 176, 204);
	}

	// Draws within the given clip, then leaves the clip on the whole screen.
	public static void drawClipped(String text, int x, int y, int font, int align, int clipX, int clipY, int clipW, int clipH) {
		Font face = font(font);
		fontHeight = face.getHeight();
		textHeight = face.getBaselinePosition();
		WrestleCanvas.screenGraphics.setFont(face);
		WrestleCanvas.screenGraphics.setColor(245, 245, 245);
		WrestleCanvas.screenGraphics.setClip(clipX, clipY, clipW, clipH);
		WrestleCanvas.screenGraphics.drawString(text, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : (align == 1 ? Graphics.HCENTER : Graphics.RIGHT)));
		WrestleCanvas.screenGraphics.setClip(0, 0, 176, 204);
	}

	public static int textWidth(String text, int font) {
		return font(font).stringWidth(text);
	}
}
