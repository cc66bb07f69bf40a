/*
 * Plays a scripted scene chosen by GameUtil's scene index. onTick sets the scene's images and map
 * tokens. Each event 500 runs the current phase's step and advances the phase, while event 600
 * starts a scene by zeroing the phase and passing a phase index to GameUtil. Flag bits set by
 * those steps drive onTimer: 8, 16 and 32 walk a marker around the player, 256 waits for the
 * player to settle, and 64 spawns effects from the player's attack frames. paint draws image1 at
 * the sprite and image2 with a frame at the marker.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene, images, markers and phase are static, so every StageSprite instance shares one
 * sequence; a second instance would overwrite the first one's progress.
 */
public class StageSprite extends GameObject {
   private static byte scene;
   private static Image image1;
   private static Image image2;
   /**
    * World position where image2 and a frame are drawn; launchToken and onTimer move it relative
    * to the player.
    */
   private static short xMarker;
   private static short yMarker;
   private static short tokenCol;
   private static short tokenRow;
   /**
    * Step within the current scene, read by onEvent, onUpdate and onRelease.
    */
   private static byte phase;
   private static long[] flagMasks = new long[]{1L, 134L};
   private static int gapSize = GameUtil.scaleSize(7);

   @Override
   public final void release() {
      super.release();
      image1 = null;
      image2 = null;
   }

   @Override
   public final int init(int cellX, int cellY, int col, int row, short[] info) {
      image1 = null;
      image2 = null;
      this.setMask(33157);
      this.setKind((byte)0);
      this.setRadius(-5);
      this.setMode((byte) -1);
      this.setCollisionMask(64);
      // The area holds two corners in pixels, and the sprite is centred between them (the sum is
      // taken before the shift): x corners 32 and 96 give posX 64.
      short[] area = new short[]{(short)GameUtil.toX(col), (short)GameUtil.toY(row), (short)GameUtil.toX(info[0]), (short)GameUtil.toY(info[1])};
      this.posX = (short)(area[0] + area[2] >> 1);
      this.posY = (short)(area[1] + area[3] >> 1);
      this.setHitBox(area, (short)600);
      this.setFlagMasks(flagMasks);
      this.setState((byte)0);
      return 3;
   }

   /**
    * Shows the sprite's animation and moves the sprite down to the bottom of its hit box, then
    * rebases hitBox[1] against the new posY so the box top stays at top. With posY 100, hitBox[1]
    * -20 and height 40: top 80, move to 120, hitBox[1] becomes -40.
    */
   private void showAtBottom() {
      this.anim = AnimSprite.create(10);
      this.anim.setSequence(0);
      this.anim.reset();
      int top = this.posY + this.hitBox[1];
      this.moveTo(this.posX, top + this.hitBox[3]);
      this.hitBox[1] = (short)(top - this.posY);
   }

   private void placeMarkerToken() {
      // Three rows above the box bottom and one column left of the centre: box bottom 120 and posX
      // 64 give row 4, column 3.
      int tileRow = (this.posY + this.hitBox[1] + this.hitBox[3]) / 16 - 3;
      GameUtil.placeToken(2, this.posX / 16 - 1, tileRow);
   }

   @Override
   public final void onTick() {
      // The scene index is stored in the shared scene here; onEvent, onUpdate and onRelease all
      // branch on it.
      switch(scene = GameUtil.getSceneIndex()) {
      case 0:
         image1 = GameUtil.getImage1();
         image2 = null;
         this.placeMarkerToken();
         this.showAtBottom();
         return;
      case 1:
         image1 = GameUtil.getImage2();
         this.placeMarkerToken();
         this.showAtBottom();
         return;
      case 2:
         GameUtil.sendEvent(this, -1);
         return;
      case 3:
         // In scene 3 the token is skipped when playMode is 3.
         if(GameUtil.playMode != 3) {
            this.placeMarkerToken();
         }
         break;
      case 4:
         GameUtil.sendEvent(this, -1);
         return;
      default:
         break;
      }
   }

   public final void paint(Graphics g) {
      super.paint(g);
      int screenX;
      int screenY;
      if(image1 != null) {
         // World position plus camera and offset gives the screen point; both images are centred
         // on it.
         screenX = GameUtil.camX + this.posX + GameUtil.offsetX;
         screenY = GameUtil.camY + this.posY + GameUtil.offsetY;
         g.drawImage(image1, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(image2 != null) {
         screenX = GameUtil.camX + xMarker + GameUtil.offsetX;
         screenY = GameUtil.camY + yMarker + GameUtil.offsetY;
         // The frame is drawn first, so image2 sits on top of it.
         this.paintFrame(g, screenX, screenY);
         g.drawImage(image2, screenX, screenY, Graphics.HCENTER | Graphics.VCENTER);
      }

   }

   public final long flagsForEvent(short event) {
      switch(event) {
      case 500:
         return 4L;
      case 600:
         return 1L;
      case 1001:
         return 2L;
      case 2403:
         return 128L;
      default:
         return -1L;
      }
   }

   public final void onEvent(short event) {
      switch(event) {
      case 500:
         switch(scene) {
         case 0:
            GameUtil.pause();
            this.timer = 60;
            // Leaps to 30 pixels above the player's foot; once phase is 1, onUpdate arcs it back
            // with fireAtTarget.
            this.jumpTo(this.posX, GameUtil.getPlayer().getFootY() - 30);
            break;
         case 1:
            switch(phase) {
            case 0:
               // Records its current position as the marker before arcing away, so image2 is drawn
               // at the starting point.
               xMarker = this.posX;
               yMarker = this.posY;
               image2 = GameUtil.getImage2();
               image1 = GameUtil.getImage1();
               this.aimAt(25, 30);
               break;
            case 1:
               GameUtil.pause();
               this.timer = 60;
               this.velocityY = 100;
               // The marker drops to 30 above the player's foot, and the sprite jumps to 25 pixels
               // right of its own x at that height.
               yMarker = (short)(GameUtil.getPlayer().getFootY() - 30);
               this.jumpTo(this.posX + 25, yMarker);
               break;
            case 2:
               this.fireAtTarget();
               break;
            default:
               break;
            }
            break;
         case 2:
            switch(phase) {
            case 0:
               image1 = GameUtil.getImage2();
               image2 = GameUtil.getImage1();
               GameUtil.sendEvent(this, 3);
               this.setFlag(32L);
               // Stored so that phase 1 can place token 1 here after the images are cleared; the
               // formula matches placeMarkerToken.
               tokenRow = (short)((this.posY + this.hitBox[1] + this.hitBox[3]) / 16 - 3);
               tokenCol = (short)(this.posX / 16 - 1);
               this.showAtBottom();
               this.aimAt(0, 30);
               break;
            case 1:
               GameUtil.queueEvent((short)115);
               GameUtil.scheduleAfter((short)116, 1000L);
               GameUtil.placeToken(1, tokenCol, tokenRow);
               image2 = null;
               image1 = null;
               this.anim = null;
               this.clearFlag(32L);
               break;
            default:
               break;
            }
            break;
         case 5:
            if(phase == 0) {
               GameUtil.pause();
            }
            break;
         case 6:
            switch(phase) {
            case 0:
               Player.phase = Player.defaultPhase;
               // The weapon follows the player class in pairs: 2 or 7 give 1, 8 or 13 give 2, 14
               // or 19 give 3, and other classes keep theirs.
               switch(GameUtil.getPlayerClass()) {
               case 2:
               case 7:
                  GameUtil.getPlayer().setWeapon(1);
                  break;
               case 8:
               case 13:
                  GameUtil.getPlayer().setWeapon(2);
                  break;
               case 14:
               case 19:
                  GameUtil.getPlayer().setWeapon(3);
                  break;
               default:
                  break;
               }
               break;
            case 1:
               // Flag 256 makes onTimer wait until the player is back in state 0 before placing
               // token 0.
               GameUtil.getPlayer().setState((byte)32);
               this.setFlag(256L);
               break;
            case 2:
               GameUtil.getPlayer().setWeapon(0);
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // Every event 500 advances the shared phase, whatever the scene; only event 600 resets
         // it.
         ++phase;
         break;
      case 600:
         this.removeMask(8192);
         this.setState((byte)1);
         Player.inputLocked = true;
         int phaseIndex;
         // Scenes 3 and 4 share phase index 3, and scene 7 uses 4.
         switch(scene) {
         case 0:
            phaseIndex = 0;
            break;
         case 1:
            phaseIndex = 1;
            break;
         case 2:
            phaseIndex = 2;
            break;
         case 3:
            phaseIndex = 3;
            break;
         case 4:
            phaseIndex = 3;
            break;
         case 5:
            // Flag 64 lets onTimer spawn effects from the player's attack frames.
            this.setFlag(64L);
            phaseIndex = 5;
            break;
         case 6:
            phaseIndex = 6;
            break;
         case 7:
            phaseIndex = 4;
            break;
         default:
            // Any other scene leaves here with phase unchanged, after the mask removal and input
            // lock above have already been applied.
            return;
         }

         phase = 0;
         GameUtil.setPhase(phaseIndex, this);
         break;
      case 1001:
         GameUtil.queueEvent((short)101);
         break;
      case 2403:
         // Enables the same attack-frame effects in onTimer.
         this.setFlag(64L);
         break;
      default:
         break;
      }

   }

   // The second argument is not used.
   private void aimAt(int dx, int dy) {
      // Passes the midpoint between a start point and the target at view x + screen centre x - 18,
      // view y + 19, then that target: start x 100 and target x 160 give midpoint x 130. The start
      // is dx left of the player and 30 above its foot.
      int startX = GameUtil.getPlayer().posX - dx;
      int startY = GameUtil.getPlayer().getFootY() - 30;
      this.arc(startX + (GameUtil.viewX + GameUtil.getScreenCenterX() - 18 - startX >> 1), startY + (GameUtil.viewY + 19 - startY >> 1),
            GameUtil.viewX + GameUtil.getScreenCenterX() - 18, GameUtil.viewY + 19, 180, 800, 1000);
   }

   private void fireAtTarget() {
      // x is halfway to the screen target; y rises by half the distance to the lower target: posY
      // 100 with originY + screenHeight + 19 = 300 gives midY 0. The arc ends at the sprite's own
      // position.
      int midX = this.posX + (GameObject.originX + GameUtil.getScreenCenterX() - 18 - this.posX >> 1);
      int midY = this.posY - (GameObject.originY + GameUtil.screenHeight + 19 - this.posY >> 1);
      this.arc(midX, midY, this.posX, this.posY, -180, 800, 1000);
   }

   @Override
   public final void onUpdate() {
      super.onUpdate();
      switch(scene) {
      case 0:
         if(phase == 1) {
            this.fireAtTarget();
            return;
         }
         GameUtil.queueEvent((short)2405);
         return;
      case 1:
         // Phase 3 parks the sprite, and phase 1 swaps it onto the marker.
         if(phase == 3) {
            this.halt();
            this.addMask(4096);
            return;
         }
         if(phase == 1) {
            this.launchToken();
         }
         break;
      default:
         break;
      }

   }

   private void launchToken() {
      // Swaps places with the marker: the sprite moves to the old marker, the marker goes to 25
      // left of the player at foot - 30, image1 takes image2's picture, and flag 8 starts the
      // onTimer walk.
      this.halt();
      this.addMask(4096);
      short oldX = xMarker;
      short oldY = yMarker;
      xMarker = (short)(GameUtil.getPlayer().posX - 25);
      yMarker = (short)(GameUtil.getPlayer().getFootY() - 30);
      this.moveTo(oldX, oldY);
      image1 = image2;
      image2 = GameUtil.getImage1();
      GameUtil.queueEvent((short)2405);
      this.setFlag(8L);
   }

   @Override
   public final void onTimer(long dt) {
      super.onTimer(dt);
      if(this.hasFlag(8L)) {
         xMarker = (short)(GameUtil.getPlayer().posX - 25);
         // posX - 50 equals player.posX - 25 only when the sprite is 25 right of the player and
         // level with the marker.
         if(this.posY == yMarker && xMarker == this.posX - 50) {
            this.clearFlag(8L);
            this.setFlag(16L);
            this.velocityY = 20;
            // Jumps to just under half a gap right of the player.
            this.jumpTo(GameUtil.getPlayer().posX + (gapSize >> 1) - 1, this.posY);
            return;
         }
      } else if(this.hasFlag(16L)) {
         // Mirror position of this sprite around the player
         if((xMarker = (short)(GameUtil.getPlayer().posX - (this.posX - GameUtil.getPlayer().posX))) >= this.posX - gapSize) {
            // The walk ends once the mirror is within one gap of the sprite, which means the
            // sprite is within half a gap of the player: player 100 and gap 14 end it at posX 107
            // or less, while the jump target is 106.
            this.clearFlag(16L);
            this.setFlag(32L);
            GameUtil.flash(16777215);
            GameUtil.queueEvent((short)115);
            GameUtil.scheduleAfter((short)116, 1000L);
            return;
         }
      } else {
         if(this.hasFlag(32L)) {
            // Pins the marker one gap left of the sprite while flag 32 stays set.
            xMarker = (short)(this.posX - gapSize);
            yMarker = this.posY;
            return;
         }

         if(this.hasFlag(256L)) {
            if(GameUtil.getPlayer().getState() == 0) {
               this.clearFlag(256L);
               GameUtil.queueEvent((short)115);
               GameUtil.scheduleAfter((short)116, 200L);
               int tileRow = (this.posY + this.hitBox[1] + this.hitBox[3]) / 16 - 4;
               // Token 0 goes four rows above the box bottom and three columns left of the centre.
               GameUtil.placeToken(0, this.posX / 16 - 3, tileRow);
               return;
            }
         } else {
            Player player = GameUtil.getPlayer();
            if(this.hasFlag(64L) && player.getState() == 43 && !Player.isBusy()) {
               int frameCount = player.anim.frameCount();
               int x = player.posX;
               int y = player.posY;
               boolean fire = false;
               boolean mirrored = false;
               boolean done = false;
               // Each frame group needs a minimum frame count and gives its own offset from the
               // player; the paired frames fall through with mirrored set.
               switch(player.anim.currentFrame()) {
               case 5:
               case 60:
               case 62:
               case 64:
                  mirrored = true;
               case 4:
               case 59:
               case 61:
               case 63:
                  if(frameCount < 1) {
                     break;
                  }
                  x += 35;
                  y -= 30;
                  fire = true;
                  done = true;
                  break;
               case 7:
                  mirrored = true;
               case 6:
                  if(frameCount >= 3) {
                     x += 20;
                     y -= 15;
                     fire = true;
                     done = true;
                  }
                  break;
               case 8:
                  if(frameCount >= 3 && frameCount < 6) {
                     mirrored = player.isFacingLeft();
                     x += 15;
                     y -= 40;
                  } else {
                     if(frameCount < 6) {
                        break;
                     }
                     mirrored = player.isFacingLeft();
                     x += 30;
                     y -= 15;
                  }
                  fire = true;
                  // Frame 8 leaves flag 64 set and keeps the aim, so it fires again on later
                  // ticks, from the second point once the frame count reaches 6.
                  done = false;
                  break;
               case 12:
                  mirrored = true;
               case 11:
                  if(frameCount >= 2) {
                     x += 30;
                     y -= 30;
                     fire = true;
                     done = true;
                  }
                  break;
               default:
                  break;
               }

               if(fire) {
                  // Frame 8 keeps the aim between its repeated shots.
                  if(player.anim.currentFrame() != 8) {
                     GameUtil.resetAim();
                  }

                  if(mirrored) {
                     // Mirroring negates the whole x, not only the offset: posX 100 on frame 4
                     // gives 135, and -135 when mirrored.
                     x = -x;
                  }

                  GameUtil.spawnEffect(Effect.kind, 160, x, y);
                  if(done) {
                     this.clearFlag(64L);
                  }
               }
            }
         }
      }

   }

   @Override
   public final void onRelease() {
      switch(scene) {
      // Scenes 0 and 2 park the sprite and queue 2405; scene 1 parks at phase 3 and otherwise
      // launches, whatever the phase.
      case 0:
      case 2:
         this.halt();
         this.addMask(4096);
         GameUtil.queueEvent((short)2405);
         return;
      case 1:
         if(phase == 3) {
            this.halt();
            this.addMask(4096);
            return;
         }

         this.launchToken();
         break;
      default:
         break;
      }

   }
}
