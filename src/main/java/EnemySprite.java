/*
 * Runs an enemy through a timed cycle of states, driven by events it sends to itself. Event 500
 * picks either the strike path (states 2, 3, then 4 when it is exposed) or the idle path (1, then
 * back to 0), with delays taken from level data. Touching it, blocking it or its falling past
 * deathY calls retreat, which returns it to its start in state 5 and either kills it or spends a
 * shot. The static alarm is shared, so after disarm only the first contact by any enemy broadcasts
 * it.
 */
import javax.microedition.lcdui.Graphics;

public class EnemySprite extends GameObject {
   private byte strikeChance;
   private short start;
   private short strike;
   private short idle;
   private short shots;
   private short freeze;
   private short startX;
   private short startY;
   private byte side;
   /**
    * Static, so one contact sets it for every enemy until disarm clears it.
    */
   private static boolean alarmed = false;
   private static long[] flagMasks = new long[]{1L, 2L, 16L, 40L, 192L, 4L};

   public static void arm() {
      alarmed = true;
   }

   public static void disarm() {
      alarmed = false;
   }

   /**
    * Puts the enemy inside the rectangle, which becomes the start it retreats to.
    */
   public final void setBounds(short[] bounds) {
      this.setBox(bounds);
      this.commit();
      this.startX = this.posX;
      this.startY = this.posY;
   }

   public final void onEvent(short event) {
      switch(event) {
      case 500:
         short nextEvent;
         short delay;
         // strikeChance is the threshold for the strike path: state 2, then 1900 after start;
         // otherwise state 1, then 1901 after idle.
         if(GameUtil.randomInt(1, 101) - 1 < this.strikeChance) {
            this.setState((byte)2);
            nextEvent = 1900;
            delay = this.start;
         } else {
            this.setState((byte)1);
            nextEvent = 1901;
            delay = this.idle;
         }

         // The chosen event comes after the chosen delay, so the state set here lasts for the
         // start or idle delay.
         GameUtil.sendEvent(nextEvent, delay, this);
         return;
      case 1900:
         this.setState((byte)3);
         GameUtil.sendEvent((short)1903, this.strike, this);
         return;
      case 1901:
         this.setState((byte)0);
         return;
      // Arrives freeze after a retreat; it drops masks 1 and 4, which retreat added, and returns
      // to state 0.
      case 1902:
         this.setState((byte)0);
         this.removeMask(1);
         this.removeMask(4);
         GameUtil.stopAll();
         GameUtil.spawnAt(this.posX, this.posY);
         return;
      case 1903:
         this.setState((byte)4);
         // A hidden enemy only gains mask 128 here instead of waking.
         if(this.hidden != 0) {
            this.addMask(128);
         } else {
            this.wake();
         }

         // Exposes the enemy; retreat reverses these mask changes.
         this.removeMask(256);
         this.addMask(524288);
         this.setPriority(2);
         GameUtil.sendEvent((short)1904, 500L, this);
         return;
      case 1904:
         this.setPose(2);
         break;
      default:
         break;
      }
   }

   /**
    * The boolean argument is not read; the animation follows getFacing, 1 for facing 3 and 2
    * otherwise.
    */
   public final void setFacing(int spanX, int spanY, int facing, boolean unused) {
      this.spanY = (byte)spanY;
      this.spanX = (byte)spanX;
      this.facing = (byte)facing;
      byte anim;
      if(this.getFacing() == 3) {
         anim = 1;
      } else {
         anim = 2;
      }

      this.setAnim(anim, true);
   }

   public final int init(int cellX, int cellY, int col, int row, short[] info) {
      this.strikeChance = (byte)info[1];
      this.start = info[4];
      this.strike = info[5];
      this.idle = info[6];
      this.shots = info[2];
      this.freeze = info[7];
      this.side = (byte)info[3];
      // When info[8] is 1 this value starts the timer and the enemy is not hidden; otherwise it is
      // stored as the hidden value.
      short hideTime = info[9];
      if(info[8] == 1) {
         this.timer = hideTime;
         this.hidden = 0;
      } else {
         this.hidden = hideTime;
      }

      this.setRadius(info[0]);
      this.setFlagMasks(flagMasks);
      this.placeAt(GameUtil.toX(col), GameUtil.toY(row) + 8);
      this.setMask(1180293);
      this.setKind((byte)2);
      // Offset by half a frame height; facing 3 sits above the anchor and uses frame 1, matching
      // the animation setFacing picks.
      if(this.getFacing() == 3) {
         this.posY = (short)(this.posY - (GameObject.frames[1].getHeight() >> 1));
      } else {
         this.posY = (short)(this.posY + (GameObject.frames[2].getHeight() >> 1));
      }

      this.startX = this.posX;
      this.startY = this.posY;
      this.resetPosition();
      this.setPose(1);
      this.setMode((byte)0);
      this.setCollisionMask(131072);
      this.setState((byte)0);
      // Extended mode makes init return 6 instead of 2.
      if(GameUtil.isExtended()) {
         return 6;
      }
      return 2;
   }

   public final void onTick() {
      // Runs on each tick while the level is clear, so the enemy rises 16 per tick and its start
      // rises with it, which is where retreat sends it.
      if(GameUtil.isExtended() && GameUtil.getLevel().isClear()) {
         this.posY -= 16;
         this.startY = this.posY;
      }

   }

   public final long flagsForEvent(short event) {
      switch(event) {
      case 500:
         return 1L;
      case 1900:
         return 16L;
      case 1901:
         return 2L;
      case 1902:
         return 4L;
      case 1903:
         return 8L;
      case 1904:
         return 128L;
      default:
         return -1L;
      }
   }

   public final void collide(GameObject other, int dx, int dy) {
      if(this.getState() != 0) {
         this.retreat();
      }

      GameObject player = GameUtil.getPlayer();
      // The flag is not set while the player is in state 39 or 32.
      if(player.getState() != 39 && player.getState() != 32) {
         player.setFlag(17179869184L);
      }

      if(!alarmed) {
         GameObject.broadcast(this.side, (short)29, this);
         alarmed = true;
         GameUtil.scheduleAfter((short)117, 2000L);
      }

   }

   public final void onBlocked(short[] area, int x, int y, int width, int height) {
      this.retreat();
   }

   public final void paintFrame(Graphics g, int x, int y) {
      g.drawRegion(GameObject.frames[this.frameIndex], 0, 0, GameObject.frames[this.frameIndex].getWidth(),
            GameObject.frames[this.frameIndex].getHeight(), GameObject.frameTransforms[this.frameIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);
   }

   public final void paint(Graphics g) {
      if(this.hasFlag(32L)) {
         // The shake changes posX only for this draw and is undone before returning, so position
         // is unaffected.
         int shake = GameUtil.randomInt(-2, 2);
         short oldX = this.posX;
         this.posX += shake;
         super.paint(g);
         this.posX = oldX;
         return;
      }
      super.paint(g);
   }

   public final void onIdle() {
      // Falling past deathY while flag 64 is set counts as contact.
      if(this.hasFlag(64L) && this.getFootY() > GameObject.deathY) {
         this.retreat();
      }

   }

   private void retreat() {
      GameUtil.spawnEffect(GameUtil.sparkKind, 100, this.posX, this.posY);
      // shots 0 kills; a positive count is spent; a negative count is never decremented, so the
      // enemy retreats without limit.
      if(this.shots == 0) {
         this.kill();
         return;
      }

      if(this.shots > 0) {
         --this.shots;
      }

      // Event 1902 returns it to state 0 after freeze.
      GameUtil.sendEvent((short)1902, this.freeze, this);
      this.setState((byte)5);
      this.moveTo(this.startX, this.startY);
      this.resetPosition();
      this.setPose(1);
      this.resetMotion();
      // Reverses the exposure from 1903: masks 1, 4 and 256 on, 128 and 524288 off.
      this.addMask(1);
      this.addMask(4);
      this.addMask(256);
      this.removeMask(128);
      this.removeMask(524288);
   }
}
