import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the sequences of one animation. The art is missing, so every frame is a blank outlined
 * placeholder: 16 pixels square, 64 for animations from id 32 on. Sequence s shows the frames
 * s * 4 to s * 4 + 3, one every 100 ms at speed 100.
 */
public class AnimSprite {
   private static Image[] blanks = new Image[2];
   int size;
   int sequence;
   int step;
   int steps;
   int time;
   int speed = 100;
   boolean loop = true;
   int x;
   int y;

   public static AnimSprite create(int id) {
      AnimSprite anim = new AnimSprite();
      anim.size = id >= 32 ? 64 : 16;
      return anim;
   }

   public final void setSequence(int sequence) {
      this.sequence = sequence;
   }

   public final void playAnim(int sequence) {
      this.setSequence(sequence);
      this.reset();
   }

   public final void reset() {
      this.step = 0;
      this.steps = 0;
      this.time = 0;
   }

   public final void free() {
      this.speed = 0;
   }

   public final void setSpeed(int speed) {
      this.speed = speed;
   }

   public final void setLoop(boolean loop) {
      this.loop = loop;
   }

   public final void setLocation(int x, int y) {
      this.x = x;
      this.y = y;
   }

   /** Moves on by dt ms at the speed in percent; without loop it stays on the last frame. */
   public final void advance(long dt, boolean loop) {
      this.time += (int)(dt * Math.abs(this.speed) / 100);
      for(; this.time >= 100; this.time -= 100) {
         if(this.step < 3 || loop) {
            this.step = (this.step + 1) & 3;
            ++this.steps;
         }
      }
   }

   /** The sequence that plays. */
   public final int getState() {
      return this.sequence;
   }

   /** How many frames the sequence has shown since it started. */
   public final int frameCount() {
      return this.steps;
   }

   public final int currentFrame() {
      return this.sequence * 4 + this.step;
   }

   public final void paint(Graphics g, int x, int y) {
      this.setLocation(x, y);
      int index = this.size == 16 ? 0 : 1;
      if(blanks[index] == null) {
         // a clear frame with a black outline
         int[] rgb = new int[this.size * this.size];
         for(int i = 0; i < rgb.length; ++i) {
            int px = i % this.size;
            int py = i / this.size;
            if(px == 0 || py == 0 || px == this.size - 1 || py == this.size - 1) {
               rgb[i] = 0xFF000000;
            }
         }
         blanks[index] = Image.createRGBImage(rgb, this.size, this.size, true);
      }
      g.drawImage(blanks[index], x, y, Graphics.HCENTER | Graphics.VCENTER);
   }
}
