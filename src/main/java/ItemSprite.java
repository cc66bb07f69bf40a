/**
 * Pushes other objects out of an item on contact. initialize() places it from tile coordinates, 8
 * below the tile's y, consumes the event flags itemDef[0], copies a speed from itemDef[1] into
 * both trails, and takes subtype from the decoded definition. A collision matters only when the
 * other object carries mark 64, which is cleared. If dy reaches subtype and the object's delay is
 * zero, it is moved to its own position. Otherwise it is moved by -dy vertically when dy is
 * negative, or else by -dx sideways, unless |dx| exceeds 16.
 */
public class ItemSprite extends Actor {
    public final void collide(GameObject other, int dx, int dy) {
        super.collide(other, dx, dy);
        if (other.hasFlag(64L)) {
            other.clearFlag(64L);
            if (dy >= this.startIndex && other.delay == 0) {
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
        this.trailY = this.trailX = itemDef[1];
        this.startIndex = (byte)GameUtil.toIndex(definition[0]);
        this.setFacing((byte)0);
        this.initBody();
        this.setSide((byte)0);
        this.setCollisionMask(8);
        return 1;
    }
}
