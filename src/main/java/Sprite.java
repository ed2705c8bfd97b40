/**
 * Base of BattleUnit: a position, the offset it moves by each update, its size and the area it
 * moves in.
 */
public class Sprite {

    public int posX;

    public int posY;

    /**
     * Added to posX and posY on each update.
     */
    public int dx;

    public int dy;

    public int width;

    public int height;

    /**
     * Left bound of the area.
     */
    public int minX;

    public int areaWidth;

    public int areaHeight;

    public int currentFrame;

    /**
     * A hidden sprite is not drawn.
     */
    public boolean hidden;

    public Sprite() {
    }

    public Sprite(int layer, int order, int kind, int imageIndex, int startX, int startY,
                  int minX, int minY, int step, int areaWidth, int areaHeight, int flags) {
        posX = startX;
        posY = startY;
        this.minX = minX;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
    }
}
