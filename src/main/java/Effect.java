import javax.microedition.lcdui.Graphics;

/**
 * A short-lived strike: on its first tick it hits every object but the player that its box meets,
 * knocking each 4 pixels away from its centre; it lives time ms and ends on event 2001.
 */
public class Effect extends GameObject {
   /** The kind of the shots that the player fires; kind 4 knocks cars. */
   public static int kind = 4;
   int hitKind;
   int life;
   boolean struck;

   public Effect(int x, int y, int size, int time) {
      this.placeAt(x, y);
      this.hitBox = new short[]{(short)-(size >> 1), (short)-(size >> 1), (short)size, (short)size, -1};
      this.life = time;
      this.setEventFlags(-1L);
      this.setKind((byte)0);
   }

   public final void onTick() {
      if(!this.struck) {
         this.struck = true;
         short[] area = this.worldBox();
         for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
            if(object != this && object != GameUtil.getPlayer() && GameObject.overlaps(object, area)) {
               object.onHit(new short[]{(short)this.hitKind}, object.posX < this.posX ? -4 : 4, 0, 0, 0);
            }
         }
      }
   }

   public final void onTimer(long dt) {
      super.onTimer(dt);
      this.life -= (int)dt;
      if(this.life <= 0) {
         this.kill();
      }
   }

   public final void onEvent(short event) {
      if(event == 2001) {
         this.kill();
      }
   }

   public final void paintFrame(Graphics g, int x, int y) {
      g.setColor(0xFF8000);
      g.drawArc(x - (this.hitBox[2] >> 1), y - (this.hitBox[3] >> 1), this.hitBox[2], this.hitBox[3], 0, 360);
   }
}
