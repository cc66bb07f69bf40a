/**
 * Records whether an object has been pushed. onHit() moves it by the given offsets and sets moved
 * when dx or dy is nonzero. resetPosition() clears moved and sets posX, posY and the hitBox from bounds,
 * copying bounds into extra only when extra is first allocated. setPosition() always overwrites
 * drawX, drawY and all four extra values.
 */
public class TrailSprite extends GameObject {
   boolean moved;

   public TrailSprite() {
      this.setCollisionMask(262144);
      this.setMask(512);
      this.setKind((byte)2);
   }

   public final void onHit(short[] hitInfo, int dx, int dy, int extraX, int extraY) {
      if (dx != 0 || dy != 0) {
         this.moved = true;
      }

      GameUtil.moveBy(this, dx, dy, extraX, extraY);
   }

   public final void setPosition(short drawX, short drawY, short[] bounds) {
      this.drawX = drawX;
      this.drawY = drawY;
      if (this.extra == null) {
         this.extra = new short[4];
      }

      this.extra[0] = bounds[0];
      this.extra[1] = bounds[1];
      this.extra[2] = bounds[2];
      this.extra[3] = bounds[3];
   }

   public final void resetPosition(short x, short y, short[] bounds) {
      if (this.extra == null) {
         this.extra = new short[4];
         this.extra[0] = bounds[0];
         this.extra[1] = bounds[1];
         this.extra[2] = bounds[2];
         this.extra[3] = bounds[3];
      }

      this.moved = false;
      this.posX = x;
      this.posY = y;
      this.setSegments(bounds);
   }

}
