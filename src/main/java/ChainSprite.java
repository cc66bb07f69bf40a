/*
 * Draws a horizontal run of 16-pixel pieces and carries objects standing on it sideways. onTimer
 * turns speed and elapsed time into a whole-pixel offset for the tick. collide either moves a
 * touching object by that offset or pushes it back out of the chain. init sizes the run, its box
 * and the animation rate from level data. The three piece sprites are created in the constructor
 * and freed in release.
 */
import javax.microedition.lcdui.Graphics;

public class ChainSprite extends Actor {
   /**
    * Number of columns spanned; paintFrame draws the tail, segmentCount - 1 body pieces and the
    * head, so 4 gives 5 pieces over 80 pixels.
    */
   private byte segmentCount;
   private short speed;
   private short phase;
   private short offset;
   private AnimSprite tailSprite;
   private AnimSprite headSprite;
   private AnimSprite bodySprite = AnimSprite.create(23);

   public ChainSprite() {

      this.bodySprite.setSequence(1);
      this.bodySprite.reset();

      this.tailSprite= AnimSprite.create(23);
      this.tailSprite.setSequence(0);
      this.tailSprite.reset();

      this.headSprite= AnimSprite.create(23);
      this.headSprite.setSequence(2);
      this.headSprite.reset();
   }

   @Override
   public final void release() {
      super.release();
      // Each sprite is nulled after it is freed, so a second release skips it.
      if(this.bodySprite != null) {
         this.bodySprite.free();
         this.bodySprite = null;
      }

      if(this.tailSprite != null) {
         this.tailSprite.free();
         this.tailSprite = null;
      }

      if(this.headSprite != null) {
         this.headSprite.free();
         this.headSprite = null;
      }

   }

   public final void paintFrame(Graphics g, int x, int y) {
      this.tailSprite.paint(g, x, y);
      x += 16;
      for(int segment = 1; segment < this.segmentCount; ++segment) {
         this.bodySprite.paint(g, x, y);
         x += 16;
      }

      this.headSprite.paint(g, x, y);
   }

   public final void onTimer(long dt) {
      // phase keeps a 10-bit fraction; the whole part becomes the offset
      this.phase = (short)(this.phase + (int)(this.speed * dt));
      // The offset is replaced each tick, not summed: speed 3 and dt 500 from phase 0 give phase
      // 1500, offset 1 and a carried phase of 476.
      this.offset = (short)(this.phase >> 10);
      this.phase &= 1023;
      this.bodySprite.advance(dt, true);
      this.tailSprite.advance(dt, true);
      this.headSprite.advance(dt, true);
      super.onTimer(dt);
   }

   public final void collide(GameObject other, int dx, int dy) {
      super.collide(other, dx, dy);
      // If the spot the object would be carried to is blocked, it is neither carried nor pushed,
      // and flag 64 stays set.
      if(GameObject.blockedAt((short)(other.posX + this.offset), other.posY, other.hitBox)) {
         return;
      }

      if(other.hasFlag(64L)) {
         other.clearFlag(64L);
         // An object at least standDepth into the chain with no vertical speed rides along by this
         // tick's offset.
         if(dy >= this.standDepth && other.velocityY == 0) {
            other.moveTo(other.posX + this.offset, other.posY);
            return;
         }

         int pushX;
         int pushY;
         // An object coming from above whose drawn y is not above posY is pushed up by -dy;
         // otherwise it is pushed back sideways, unless it is more than 16 pixels in.
         if(dy < 0 && other.drawY >= other.posY) {
            pushX = 0;
            pushY = -dy;
         } else {
            if(GameUtil.magnitude(dx) > 16) {
               return;
            }
            pushX = -dx;
            pushY = 0;
         }
         GameUtil.moveBy(other, pushX, pushY, 0, 0);
      }
   }

   public final int init(int cellX, int cellY, int col, int row, short[] info) {
      this.setLayer(17);
      this.setMask(671);
      this.setKind((byte)2);
      this.standDepth = (byte)GameUtil.toIndex(GameUtil.cellsAt(cellX, cellY)[0]);
      short endCol = info[0];
      // col 5 and endCol 9 give 4 segments, and the chain is placed from the smaller column, 5.
      this.segmentCount = (byte)GameUtil.magnitude(col - endCol);
      this.speed = GameUtil.toIndex(info[2]);
      if(endCol < col) {
         col = endCol;
      }

      this.placeAt(GameUtil.toX(col), GameUtil.toY(row));
      // The box is one piece short of the drawn run: 4 segments give a width of 48.
      short chainWidth = (short)(16 * (this.segmentCount - 1));
      this.setSegments(new short[]{8, -8, chainWidth, 16, -1});
      this.initBody();
      this.setMode((byte)0);
      this.setCollisionMask(4194304);
      // Speed 8 gives an animation speed of 50.
      int animSpeed = this.speed * 100 / 16;
      this.bodySprite.setSpeed(animSpeed);
      this.tailSprite.setSpeed(animSpeed);
      this.headSprite.setSpeed(animSpeed);
      return 1;
   }
}
