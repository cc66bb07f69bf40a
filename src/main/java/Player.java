import javax.microedition.lcdui.Canvas;

/**
 * The player: left and right walk, up or fire jumps while standing. Gravity pulls it down until
 * the map stops it. A state other than 0 lasts a second, then the player is back in state 0.
 */
public class Player extends GameObject {
   /** The player's action phase; it is busy while the phase is not the default one. */
   public static int phase;
   public static int defaultPhase;
   /** While set, the keys do nothing. */
   public static boolean inputLocked;
   int weapon;
   int walk;
   int tileX = -1;
   int tileY = -1;

   public Player() {
      this.anim = AnimSprite.create(0);
      this.initBody();
      this.setCollisionMask(1);
      this.setMask(4335688);
      this.setKind((byte)1);
   }

   public static boolean isBusy() {
      return phase != defaultPhase;
   }

   public final boolean isFacingLeft() {
      return this.facing == 1;
   }

   public final void setWeapon(int weapon) {
      this.weapon = weapon;
   }

   public final boolean isArmored() {
      return this.weapon != 0;
   }

   /** Crushed: back to the start of the level. */
   public final void crash() {
      this.resetMotion();
      this.placeAt(GameUtil.startX, GameUtil.startY);
      this.setState((byte)0);
   }

   /** The edge tile at tileX, tileY strikes the player, who takes state hitState. */
   public final void applyTileHit(int tileX, int tileY, int hitState, int edge) {
      this.tileX = tileX;
      this.tileY = tileY;
      this.setState((byte)hitState);
   }

   public final void applyMode(boolean stateChanged) {
      if(stateChanged && this.state != 0) {
         this.timer = 10;
      }
   }

   final void key(int action, boolean pressed) {
      if(inputLocked) {
         return;
      }
      if(action == Canvas.LEFT || action == Canvas.RIGHT) {
         this.walk = pressed ? (action == Canvas.LEFT ? -1 : 1) : 0;
         if(pressed) {
            this.setFacing((byte)(action == Canvas.LEFT ? 1 : 0));
         }
      } else if(pressed && (action == Canvas.UP || action == Canvas.FIRE) && this.velocityY == 0
            && GameObject.blockedAt(this.posX, (short)(this.posY + 1), this.hitBox)) {
         this.velocityY = -400;
      }
   }

   public final void onTick() {
      if(this.state != 0 && this.timer == 0) {
         this.setState((byte)0);
      }
      // Stands ready to be carried or pushed out by what it touches this tick.
      this.setFlag(64L);
      this.velocityX = (short)(inputLocked ? 0 : this.walk * 100);
      if(this.velocityY < 600) {
         this.velocityY += 100;
      }
   }
}
