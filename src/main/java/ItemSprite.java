/**
 * Pushes other objects out of an item on contact. init() places it from tile coordinates, 8
 * below the tile's y, clears the flags itemDef[0], copies a speed from itemDef[1] into both
 * launch speeds, and takes standDepth from the definition. A collision matters only when the
 * other object carries flag 64, which is cleared. If dy reaches standDepth and the object's
 * velocityY is zero, it is moved to its own position. Otherwise it is moved by -dy vertically when
 * dy is negative, or else by -dx sideways, unless |dx| exceeds 16.
 */
public class ItemSprite extends Actor {
    public final void collide(GameObject other, int dx, int dy) {
        super.collide(other, dx, dy);
        if (other.hasFlag(64L)) {
            other.clearFlag(64L);
            if (dy >= this.standDepth && other.velocityY == 0) {
                other.moveTo(other.posX, other.posY);
            } else {
                int moveX;
                int moveY;
                if (dy < 0) {
                    moveX = 0;
                    moveY = -dy;
                } else {
                    if (GameUtil.magnitude(dx) > 16) {
                        return;
                    }

                    moveX = -dx;
                    moveY = 0;
                }

                GameUtil.moveBy(other, moveX, moveY, 0, 0);
            }
        }

    }

    public final int init(int group, int index, int tileX, int tileY, short[] itemDef) {
        this.placeAt(GameUtil.toX(tileX), GameUtil.toY(tileY) + 8);
        this.setLayer(1);
        this.setMask(9095);
        this.setKind((byte)1);
        short[] definition = GameUtil.cellsAt(group, index);
        this.clearFlag(itemDef[0]);
        this.launchSpeedY = this.launchSpeedX = itemDef[1];
        this.standDepth = (byte)GameUtil.toIndex(definition[0]);
        this.setFacing((byte)0);
        this.initBody();
        this.setSide((byte)0);
        this.setCollisionMask(8);
        return 1;
    }
}
