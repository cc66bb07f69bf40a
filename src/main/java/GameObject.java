import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The base of every object in the world. Objects live in one list ordered by group; the world
 * calls the hooks (onTick, onTimer, collide, onEvent, ...) on each of them every update. A hit box
 * is {x offset, y offset, width, height, event}: the event, when not -1, is sent to the object
 * while the player stands in the box.
 */
public class GameObject extends Locatable {
   /** Blank placeholder frames that EnemySprite draws, and the transform of each. */
   public static Image[] frames;
   public static int[] frameTransforms;
   /** Objects whose foot is below deathY have fallen out of the map. */
   public static int deathY;
   /** The view's left and top in the world, and the level's top line, from which cars count y. */
   public static int originX;
   public static int originY;
   public static int levelTop;
   private static GameObject head;

   GameObject next;
   int group;
   boolean dead;
   /** The position before the last move. */
   public short drawX;
   public short drawY;
   /** Horizontal speed in 1/1024 pixel per millisecond. */
   public short velocityX;
   private int fracX;
   private int fracY;
   /** Ticks left of the object's current wait, counted down by the world. */
   public int timer;
   /** Ticks the object stays out of sight; 0 while it is shown. */
   public short hidden;
   public short launchSpeedX;
   public short launchSpeedY;
   public short[] hitBox;
   public short[] extra;
   public short[] box;
   public byte facing;
   public byte spanX;
   public byte spanY;
   public byte mode = -1;
   byte state;
   public byte standDepth;
   /** The number the level gives the object; SpriteCommands pick their objects by it. */
   public short type;
   /** The frame of frames that the object shows. */
   public int frameIndex;
   public AnimSprite anim;
   byte kind;
   byte side;
   int mask;
   int collisionMask;
   int layer;
   int priority;
   int radius;
   long flags;
   long[] flagMasks;
   long clock;
   /** A scripted move: start x, y, control x, y, target x, y, duration and elapsed ms. */
   int[] path;

   public static GameObject getHead(boolean live) {
      GameObject object = head;
      while(live && object != null && object.dead) {
         object = object.next;
      }
      return object;
   }

   public final GameObject nextObject() {
      GameObject object = this.next;
      while(object != null && object.dead) {
         object = object.next;
      }
      return object;
   }

   static void link(GameObject object, int group) {
      object.group = group;
      if(head == null || head.group > group) {
         object.next = head;
         head = object;
         return;
      }
      GameObject last = head;
      while(last.next != null && last.next.group <= group) {
         last = last.next;
      }
      object.next = last.next;
      last.next = object;
   }

   static void unlinkDead() {
      while(head != null && head.dead) {
         head = head.next;
      }
      for(GameObject object = head; object != null; object = object.next) {
         while(object.next != null && object.next.dead) {
            object.next = object.next.next;
         }
      }
   }

   static void clearAll() {
      head = null;
   }

   /** Sends event to every live object of that side but the source. */
   public static void broadcast(byte side, short event, GameObject source) {
      for(GameObject object = getHead(true); object != null; object = object.nextObject()) {
         if(object.side == side && object != source) {
            GameUtil.sendEvent(event, 0L, object);
         }
      }
   }

   /** Whether a box at x, y would stand in a solid (nonzero) tile of the map. */
   public static boolean blockedAt(short x, short y, short[] box) {
      if(box == null) {
         return false;
      }
      int left = x + box[0];
      int top = y + box[1];
      for(int row = top >> 4; row <= top + box[3] - 1 >> 4; ++row) {
         for(int col = left >> 4; col <= left + box[2] - 1 >> 4; ++col) {
            if(GameUtil.tileAt(col, row) != 0) {
               return true;
            }
         }
      }
      return false;
   }

   /** Whether the object's box meets box, given in world pixels. */
   public static boolean overlaps(GameObject object, short[] box) {
      return object.hitBox != null && object.getLeftEdge() - object.radius < box[0] + box[2]
            && object.getRightEdge() + object.radius > box[0]
            && object.posY + object.hitBox[1] - object.radius < box[1] + box[3]
            && object.getFootY() + object.radius > box[1];
   }

   /** The object's box in world pixels. */
   final short[] worldBox() {
      return new short[]{(short)(this.getLeftEdge() - this.radius), (short)(this.posY + this.hitBox[1] - this.radius),
            (short)(this.hitBox[2] + 2 * this.radius), (short)(this.hitBox[3] + 2 * this.radius)};
   }

   // Hooks the world calls; each does nothing unless a kind of object needs it.
   public int init(int cellX, int cellY, int col, int row, short[] info) {
      this.placeAt(GameUtil.toX(col), GameUtil.toY(row));
      this.initBody();
      return 1;
   }

   public void onEntry() {
      this.initBody();
      this.resetPosition();
   }

   public void onEvent(short event) {
   }

   public long flagsForEvent(short event) {
      return -1L;
   }

   public void collide(GameObject other, int dx, int dy) {
   }

   public void onTick() {
   }

   public void onTimer(long dt) {
      this.clock += dt;
      if(this.anim != null) {
         this.anim.advance(dt, this.anim.loop);
      }
   }

   public void onIdle() {
   }

   public void onUpdate() {
   }

   public void onRelease() {
   }

   public void onBlocked(short[] area, int x, int y, int width, int height) {
   }

   public void onHit(short[] hitInfo, int dx, int dy, int extraX, int extraY) {
   }

   public void applyMode(boolean loopOnly) {
   }

   public void release() {
      if(this.anim != null) {
         this.anim.free();
      }
   }

   /** After a pause the object starts from where it stands. */
   public void restore() {
      this.resetPosition();
   }

   public void setFacing(int spanX, int spanY, int facing, boolean unused) {
      this.spanX = (byte)spanX;
      this.spanY = (byte)spanY;
      this.facing = (byte)facing;
   }

   public final void setFacing(byte facing) {
      this.setFacing(this.spanX, this.spanY, facing, false);
   }

   public void paint(Graphics g) {
      this.paintFrame(g, this.posX + GameUtil.viewX, this.posY + GameUtil.viewY);
   }

   public void paintFrame(Graphics g, int x, int y) {
      if(this.anim != null) {
         this.anim.paint(g, x, y);
      }
   }

   /** Sizes the box from the animation's frame, centred on the position. */
   public void layoutSprites() {
      if(this.anim != null) {
         int size = this.anim.size;
         this.hitBox = new short[]{(short)-(size >> 1), (short)-(size >> 1), (short)size, (short)size, -1};
      }
   }

   public final void initBody() {
      if(this.hitBox == null) {
         this.hitBox = new short[]{-8, -8, 16, 16, -1};
      }
      this.layoutSprites();
   }

   public final void setSegments(short[] box) {
      this.hitBox = new short[]{box[0], box[1], box[2], box[3], -1};
   }

   /** The area's corners are in world pixels; the object's box becomes that area. */
   public final void setHitBox(short[] area, short event) {
      int left = Math.min(area[0], area[2]);
      int top = Math.min(area[1], area[3]);
      this.hitBox = new short[]{(short)(left - this.posX), (short)(top - this.posY), (short)Math.abs(area[2] - area[0]),
            (short)Math.abs(area[3] - area[1]), event};
   }

   public final void setKind(byte kind) {
      this.kind = kind;
   }

   public final void setMask(int mask) {
      this.mask = mask;
   }

   public final void addMask(int bits) {
      this.mask |= bits;
   }

   public final void removeMask(int bits) {
      this.mask &= ~bits;
   }

   public final boolean checkMask(int bits) {
      return (this.mask & bits) != 0;
   }

   public final void setCollisionMask(int bit) {
      this.collisionMask = bit;
   }

   public final int getCollisionMask() {
      return this.collisionMask;
   }

   public final void setLayer(int layer) {
      this.layer = layer;
   }

   public final void setPriority(int priority) {
      this.priority = priority;
   }

   public final void setRadius(int radius) {
      this.radius = radius;
   }

   public final void setSide(byte side) {
      this.side = side;
   }

   public final void setMode(byte mode) {
      if(this.mode != mode) {
         this.mode = mode;
         this.applyMode(false);
      }
   }

   public final void setState(byte state) {
      this.state = state;
      this.clock = 0L;
      this.applyMode(true);
   }

   public final int getState() {
      return this.state;
   }

   public final void setFlag(long bits) {
      this.flags |= bits;
   }

   public final void clearFlag(long bits) {
      this.flags &= ~bits;
   }

   /** Tests the flags together with the mask of the current state. */
   public final boolean hasFlag(long bits) {
      return (this.eventMask() & bits) != 0L;
   }

   final long eventMask() {
      if(this.flagMasks != null && this.state >= 0 && this.state < this.flagMasks.length) {
         return this.flags | this.flagMasks[this.state];
      }
      return this.flags;
   }

   public final void setFlagMasks(long[] masks) {
      this.flagMasks = masks;
   }

   public final void setEventFlags(long bits) {
      this.flags = bits;
   }

   public final void setPose(int pose) {
      this.frameIndex = pose;
   }

   public final void setAnim(int index, boolean restart) {
      this.frameIndex = index;
      if(this.anim != null) {
         this.anim.playAnim(index);
         if(restart) {
            this.anim.reset();
         }
      }
   }

   public final int getFacing() {
      return this.facing;
   }

   public final void placeAt(int x, int y) {
      this.posX = (short)x;
      this.posY = (short)y;
      this.resetPosition();
   }

   public final void moveTo(int x, int y) {
      this.posX = (short)x;
      this.posY = (short)y;
   }

   /** A straight scripted move at the vertical speed, or in half a second when it is 0. */
   public final void jumpTo(int x, int y) {
      int time = 500;
      if(this.velocityY > 0) {
         time = Math.max(100, (Math.abs(x - this.posX) + Math.abs(y - this.posY) << 10) / this.velocityY);
      }
      this.arc(this.posX + x >> 1, this.posY + y >> 1, x, y, 0, 0, time);
   }

   /** A scripted move along the curve from here past the control point to the target. */
   public final void arc(int controlX, int controlY, int x, int y, int angle, int speed, int time) {
      if(this.path != null) {
         this.path = null;
         this.onRelease();
      }
      this.path = new int[]{this.posX, this.posY, controlX, controlY, x, y, Math.max(time, 1), 0};
   }

   public final void halt() {
      this.path = null;
   }

   public final void wake() {
      this.hidden = 0;
   }

   public final void kill() {
      if(!this.dead) {
         this.dead = true;
         this.release();
      }
   }

   public final void resetMotion() {
      this.velocityX = 0;
      this.velocityY = 0;
      this.path = null;
   }

   public final void resetPosition() {
      this.drawX = this.posX;
      this.drawY = this.posY;
      this.fracX = 0;
      this.fracY = 0;
   }

   /** Launches left by launchSpeedX. */
   public final void launchLeft() {
      this.velocityX = (short)-this.launchSpeedX;
   }

   /** Launches right by launchSpeedX. */
   public final void launchRight() {
      this.velocityX = this.launchSpeedX;
   }

   /** Launches along y by launchSpeedY. */
   public final void launchVertical() {
      this.velocityY = this.launchSpeedY;
   }

   public final void setBox(short[] box) {
      this.box = new short[]{box[0], box[1], box[2], box[3]};
   }

   /** Puts the object inside its box. */
   public final void commit() {
      this.posX = (short)Math.max(Math.min(this.box[0], this.box[2]), Math.min(this.posX, Math.max(this.box[0], this.box[2])));
      this.posY = (short)Math.max(Math.min(this.box[1], this.box[3]), Math.min(this.posY, Math.max(this.box[1], this.box[3])));
   }

   public final void playSeq(short[] params, short event) {
      GameUtil.schedule(event, 0L, this, params, null);
   }

   /** Places the object in the rectangle at x and y percent of its width and height. */
   public final void placeRect(short x1, short y1, short x2, short y2, int x, int y) {
      this.moveTo(x1 + (x2 - x1) * x / 100, y1 + (y2 - y1) * y / 100);
   }

   public final void placeRectTimed(short x1, short y1, short x2, short y2, int time, int x, int y) {
      int targetX = x1 + (x2 - x1) * x / 100;
      int targetY = y1 + (y2 - y1) * y / 100;
      this.arc(this.posX + targetX >> 1, this.posY + targetY >> 1, targetX, targetY, 0, 0, time);
   }

   public final void clearTimers() {
      this.clock = 0L;
      this.timer = 0;
   }

   /** Milliseconds since the state was set or the timers cleared. */
   public final long getClock() {
      return this.clock;
   }

   public final int getFootY() {
      return this.posY + this.hitBox[1] + this.hitBox[3];
   }

   public final int getHeight() {
      return this.hitBox[3];
   }

   public final int getY() {
      return this.posY;
   }

   public final int getLeftEdge() {
      return this.posX + this.hitBox[0];
   }

   public final int getRightEdge() {
      return this.posX + this.hitBox[0] + this.hitBox[2];
   }

   /** The middle of the box, up and down. */
   public final int getCenterY() {
      return this.posY + this.hitBox[1] + (this.hitBox[3] >> 1);
   }

   /** Whether y lies in the lower half of the box or below it. */
   public final boolean isBelowCenter(int y) {
      return y > this.getCenterY();
   }

   /** Whether y lies in the upper half of the box or above it. */
   public final boolean isAboveCenter(int y) {
      return y < this.getCenterY();
   }

   /** One tick of motion: the scripted move, else the speeds, stopped by the map. */
   final void move(long dt) {
      this.drawX = this.posX;
      this.drawY = this.posY;
      if(this.path != null) {
         int[] p = this.path;
         p[7] = (int)Math.min(p[6], p[7] + dt);
         long t = ((long)p[7] << 10) / p[6];
         long u = 1024 - t;
         this.posX = (short)((u * u * p[0] + 2 * u * t * p[2] + t * t * p[4]) >> 20);
         this.posY = (short)((u * u * p[1] + 2 * u * t * p[3] + t * t * p[5]) >> 20);
         if(p[7] >= p[6]) {
            this.path = null;
            this.onUpdate();
         }
         return;
      }
      if(this.velocityX == 0 && this.velocityY == 0) {
         this.onIdle();
         return;
      }
      this.fracX += (int)(this.velocityX * dt);
      this.fracY += (int)(this.velocityY * dt);
      int dx = this.fracX >> 10;
      int dy = this.fracY >> 10;
      this.fracX &= 1023;
      this.fracY &= 1023;
      for(; dx != 0; dx -= dx > 0 ? 1 : -1) {
         short x = (short)(this.posX + (dx > 0 ? 1 : -1));
         if(blockedAt(x, this.posY, this.hitBox)) {
            this.velocityX = 0;
            this.onBlocked(this.hitBox, x, this.posY, this.hitBox[2], this.hitBox[3]);
            break;
         }
         this.posX = x;
      }
      for(; dy != 0; dy -= dy > 0 ? 1 : -1) {
         short y = (short)(this.posY + (dy > 0 ? 1 : -1));
         if(blockedAt(this.posX, y, this.hitBox)) {
            this.velocityY = 0;
            this.onBlocked(this.hitBox, this.posX, y, this.hitBox[2], this.hitBox[3]);
            break;
         }
         this.posY = y;
      }
   }
}
