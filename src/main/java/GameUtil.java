/*
 * Builds the world from a level text, then advances and draws it. load resets every static table,
 * reads the map, settings, objects, scheduled events and commands, and must finish before update
 * does anything, since update returns while player is null. update, paint and the key handlers all
 * take the lock on GameUtil.class, so a frame, a key and a world step never see each other half
 * done. Events and commands go through one time-sorted queue of pooled nodes; update drains it,
 * runs the phase script, ticks every live object, collides them, drops the dead and places the
 * camera on the player.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game screen and its world: the level's map and settings, the objects, the event scheduler
 * and the phase scripts. update() advances the world by 100 ms.
 */
public class GameUtil extends Canvas {
   /** The view: camX, camY move the world onto the screen, offsetX, offsetY shake it. */
   public static int camX;
   public static int camY;
   public static int offsetX;
   public static int offsetY;
   public static int viewX;
   public static int viewY;
   /** The screen's size. */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   public static int mapWidth;
   public static int mapRows;
   public static int maxY;
   public static int timeOffset;
   public static int playMode;
   public static int sparkKind = 1;
   public static int startX;
   public static int startY;
   static GameUtil game;
   static long now;
   static short[][] map;
   static int sceneIndex;
   static int playerClass;
   static boolean extended;
   static Stage level;
   static Player player;
   static Vector objects;
   static Hashtable defs;
   static int[][] phases;
   /**
    * One column and row per token kind, filled by placeToken.
    */
   static int[] tokenCol = new int[]{-1, -1, -1};
   static int[] tokenRow = new int[]{-1, -1, -1};
   static int flashColor = -1;
   static int shakeX;
   static int shakeY;
   static boolean paused;
   static GameObject actor;
   static int[] steps;
   static int step;
   static int stepLeft;
   static short[] params;
   /**
    * Sentinel of a circular list kept sorted by time; an empty queue is the sentinel pointing at
    * itself.
    */
   static Node pending;
   static NodePool pool;
   static SpriteCommand commands;
   private static Image image1;
   private static Image image2;
   private static Random random = new Random();

   public GameUtil() {
      game = this;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
   }

   /** Reads a level: see the README for its lines. */
   public static void load(InputStream in) throws IOException {
      // Each byte becomes one char, so only single-byte text reads as written.
      StringBuffer text = new StringBuffer();
      for(int c = in.read(); c != -1; c = in.read()) {
         text.append((char)c);
      }
      in.close();
      GameObject.clearAll();
      now = 0L;
      pending = new Node();
      pending.prev = pending.next = pending;
      pool = new NodePool(new Node(), 16, 8);
      commands = null;
      objects = new Vector();
      defs = new Hashtable();
      phases = new int[7][];
      level = new Stage();
      actor = null;
      paused = false;
      Player.inputLocked = false;
      GameObject.frames = new Image[]{Image.createImage(16, 16), Image.createImage(16, 16), Image.createImage(16, 16)};
      GameObject.frameTransforms = new int[3];
      player = new Player();
      String[] lines = split(text.toString(), '\n');
      for(int i = 0; i < lines.length; ++i) {
         // split drops empty words, so runs of spaces, tabs or carriage returns count as one
         // separator.
         String[] w = split(lines[i].replace('\t', ' ').replace('\r', ' '), ' ');
         if(w.length == 0 || w[0].startsWith("#")) {
            continue;
         }
         String what = w[0];
         if(what.equals("map")) {
            mapWidth = number(w[1]);
            mapRows = number(w[2]);
            map = new short[mapRows][];
            for(int row = 0; row < mapRows; ++row) {
               // The next mapRows lines are the tile rows, read by moving i forward; for "map 30
               // 20" the twenty following lines are consumed here.
               map[row] = words(split(lines[++i], ' '), 0);
            }
            // Tiles are 16 pixels, so 20 rows make maxY 320.
            maxY = mapRows << 4;
            GameObject.deathY = maxY;
            GameObject.levelTop = 0;
            Stage.floorY = maxY;
         } else if(what.equals("set")) {
            int value = number(w[2]);
            if(w[1].equals("scene")) {
               sceneIndex = value;
            } else if(w[1].equals("playMode")) {
               playMode = value;
            } else if(w[1].equals("extended")) {
               extended = value != 0;
            } else if(w[1].equals("playerClass")) {
               playerClass = value;
            } else if(w[1].equals("timeOffset")) {
               timeOffset = value;
            } else if(w[1].equals("floorY")) {
               Stage.floorY = value;
            }
         } else if(what.equals("player")) {
            // Adding 8 puts the player in the middle of its tile: with 20 rows, column 2 row 0
            // gives x 40, y 312.
            startX = toX(number(w[1])) + 8;
            startY = toY(number(w[2])) + 8;
            player.placeAt(startX, startY);
            addObject(player, 0);
         } else if(what.equals("def")) {
            // The key is first * 1000 + second, so "def 3 7" is stored under 3007, the same key
            // cellsAt builds.
            defs.put(new Integer(number(w[1]) * 1000 + number(w[2])), words(w, 3));
         } else if(what.equals("phase")) {
            short[] times = words(w, 2);
            int[] steps = new int[times.length];
            for(int s = 0; s < times.length; ++s) {
               steps[s] = times[s];
            }
            phases[number(w[1])] = steps;
         } else if(what.equals("obj") || what.equals("car")) {
            GameObject object;
            int group;
            if(what.equals("car")) {
               // A car line reads: type, the byte for TrackCar, mode, animation id.
               object = new TrackCar((byte)number(w[2]), AnimSprite.create(number(w[4])));
               object.setMode((byte)number(w[3]));
               group = 4;
            } else {
               try {
                  // The class named in the level is built through its public no-argument
                  // constructor; any failure becomes an IOException.
                  object = (GameObject)Class.forName(w[2]).newInstance();
               } catch(Exception e) {
                  throw new IOException("no object " + w[2]);
               }
               object.setFacing(number(w[8]), number(w[9]), number(w[7]), false);
               group = object.init(number(w[3]), number(w[4]), number(w[5]), number(w[6]), words(w, 10));
            }
            // type is set after init returns, so init sees the default of 0.
            object.type = (short)number(w[1]);
            // The position in objects is the index that later "at" lines use as their target.
            objects.addElement(object);
            addObject(object, group);
         } else if(what.equals("at")) {
            int target = number(w[2]);
            // A negative target makes a world event for gameEvent; any other value must name an
            // object line read earlier.
            schedule((short)number(w[3]), number(w[1]), target < 0 ? null : (GameObject)objects.elementAt(target), words(w, 4), null);
         } else if(what.equals("cmd")) {
            short[] v = words(w, 2);
            // A command line gives a delay and then at least nine numbers.
            schedule((short)0, number(w[1]), null, null, new SpriteCommand(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]));
         }
      }
   }

   private static int number(String word) {
      return Integer.parseInt(word);
   }

   private static short[] words(String[] w, int from) {
      // A start past the end yields an empty array.
      short[] values = new short[Math.max(0, w.length - from)];
      for(int i = 0; i < values.length; ++i) {
         values[i] = (short)number(w[from + i]);
      }
      return values;
   }

   private static String[] split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      for(int i = 0; i <= text.length(); ++i) {
         if(i == text.length() || text.charAt(i) == separator) {
            // Empty parts are kept only for lines, so blank lines still count and the map rows
            // stay aligned.
            if(separator == '\n' || i > start) {
               parts.addElement(text.substring(start, i));
            }
            start = i + 1;
         }
      }
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /** One step of the world: events, commands, the phase script, every object, collisions. */
   public static void update() {
      // The same lock guards paint and the key handlers.
      synchronized(GameUtil.class) {
         if(player == null) {
            return;
         }
         // Each call advances the clock by exactly 100 ms, however long the real interval was.
         now += 100L;
         // The queue is sorted, so the drain stops at the first node still in the future.
         while(pending.next != pending && pending.next.time <= now) {
            Node node = pending.next;
            node.remove();
            // Commands are appended in queue order and dispatched further down in this same
            // update.
            if(node.command != null) {
               SpriteCommand last = commands;
               while(last != null && last.next != null) {
                  last = last.next;
               }
               if(last == null) {
                  commands = node.command;
               } else {
                  last.next = node.command;
               }
            } else if(node.target == null) {
               gameEvent(node.event);
            } else if(!node.target.dead && (node.target.flagsForEvent(node.event) & node.target.eventMask()) != 0L) {
               // params is visible through readParam only while onEvent runs.
               params = node.params;
               node.target.onEvent(node.event);
               params = null;
            }
            // References are dropped before the node goes back to the pool.
            node.target = null;
            node.command = null;
            pool.insert(node);
         }
         while(commands != null) {
            // The head is unlinked before dispatch, so commands queued during dispatch run in this
            // same loop.
            SpriteCommand command = commands;
            commands = command.next;
            command.dispatch();
         }
         // Only while a phase script runs; with a step of 300 the next step comes after three
         // updates, or later while the actor's timer is still counting.
         if(actor != null && (stepLeft -= 100) <= 0 && actor.timer <= 0) {
            nextStep();
         }
         for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
            // While paused only the actor keeps moving.
            if(paused && object != actor) {
               continue;
            }
            if(object.timer > 0) {
               --object.timer;
            }
            if(object.hidden > 0) {
               --object.hidden;
            }
            object.onTick();
            // onTick may kill the object; then it neither moves nor ages this update.
            if(!object.dead) {
               object.move(100L);
               object.onTimer(100L);
            }
         }
         if(!paused) {
            collide();
         }
         // Dead objects are only skipped during the loops above and unlinked once all are done.
         GameObject.unlinkDead();
         // The view centres the player but stops at the map's edges: screen 240, map 30 tiles (480
         // px) and player x 400 give left min(280, 240) = 240; a map narrower than the screen
         // gives 0.
         int left = Math.max(0, Math.min(player.posX - (screenWidth >> 1), (mapWidth << 4) - screenWidth));
         int top = Math.max(0, Math.min(player.posY - (screenHeight >> 1), maxY - screenHeight));
         GameObject.originX = left;
         GameObject.originY = top;
         camX = -left;
         camY = -top;
         // randomInt excludes its upper bound, hence the + 1, so the shake reaches both -shakeX
         // and shakeX.
         offsetX = shakeX == 0 ? 0 : randomInt(-shakeX, shakeX + 1);
         offsetY = shakeY == 0 ? 0 : randomInt(-shakeY, shakeY + 1);
         viewX = camX + offsetX;
         viewY = camY + offsetY;
      }
      // Repaint is requested outside the lock; paint takes the lock itself.
      if(game != null) {
         game.repaint();
      }
   }

   /** Calls collide on each pair whose boxes overlap where either mask has the other's bit. */
   private static void collide() {
      for(GameObject a = GameObject.getHead(true); a != null; a = a.nextObject()) {
         if(a.hidden > 0 || a.hitBox == null) {
            continue;
         }
         // The box event is sent again on every update while the player stays inside; scheduled at
         // the current time, it is handled on the next update.
         if(a.hitBox.length > 4 && a.hitBox[4] != -1 && a != player && GameObject.overlaps(player, a.worldBox())) {
            sendEvent(a.hitBox[4], 0L, a);
         }
         // Objects of kind 0 neither start a collision nor take part in one; each pair is seen
         // both ways, so each side's collide is called.
         for(GameObject b = GameObject.getHead(true); b != null && a.kind != 0; b = b.nextObject()) {
            if(b == a || b.hidden > 0 || b.hitBox == null || b.kind == 0 || a.dead
                  || ((a.mask & b.collisionMask) | (b.mask & a.collisionMask)) == 0) {
               continue;
            }
            short[] p = a.worldBox();
            short[] q = b.worldBox();
            if(GameObject.overlaps(b, p)) {
               // Centres are compared doubled to avoid halving. dx is how far a must move to clear
               // b: p = [0, _, 10] and q = [6, _, 10] give centres 10 < 22, so dx = 6 - 0 - 10 =
               // -4; dy works the same way.
               int dx = 2 * p[0] + p[2] < 2 * q[0] + q[2] ? q[0] - p[0] - p[2] : q[0] + q[2] - p[0];
               int dy = 2 * p[1] + p[3] < 2 * q[1] + q[3] ? q[1] - p[1] - p[3] : q[1] + q[3] - p[1];
               a.collide(b, dx, dy);
            }
         }
      }
   }

   /** The game's own events. */
   private static void gameEvent(short event) {
      // 101 ends the level, 104 stops the shake, 115 and 116 lock and unlock input, 117 disarms
      // enemies, and 2405 moves the phase script on.
      switch(event) {
      case 101:
         level.clear = true;
         break;
      case 104:
         shakeX = shakeY = 0;
         break;
      case 115:
         Player.inputLocked = true;
         break;
      case 116:
         Player.inputLocked = false;
         break;
      case 117:
         EnemySprite.disarm();
         break;
      case 2405:
         if(actor != null) {
            nextStep();
         }
         break;
      default:
         break;
      }
   }

   static void schedule(short event, long delay, GameObject target, short[] params, SpriteCommand command) {
      // Nodes are inserted after every node with an equal or earlier time, so events due together
      // run in the order they were scheduled.
      Node node = pool.drain();
      node.event = event;
      node.time = now + delay;
      node.target = target;
      node.params = params;
      node.command = command;
      Node after = pending.next;
      while(after != pending && after.time <= node.time) {
         after = after.next;
      }
      node.linkBefore(after);
   }

   public static void sendEvent(short event, long delay, GameObject target) {
      schedule(event, delay, target, null, null);
   }

   public static void sendEvent(GameObject target, int event) {
      schedule((short)event, 0L, target, null, null);
   }

   public static void queueEvent(short event) {
      schedule(event, 0L, null, null, null);
   }

   public static void scheduleAfter(short event, long delay) {
      schedule(event, delay, null, null, null);
   }

   /** A parameter of the event being handled, from 1; 0 past the last. */
   public static short readParam(int index) {
      // With params {5, 9}, readParam(2) is 9 and readParam(3) is 0.
      return params != null && index <= params.length ? params[index - 1] : 0;
   }

   /** Runs phase script index for the actor: a 500 for each step, then the world resumes. */
   public static void setPhase(int index, GameObject actor) {
      GameUtil.actor = actor;
      // A missing script gives no steps, so nextStep ends the phase at once.
      steps = phases[index] == null ? new int[0] : phases[index];
      step = -1;
      nextStep();
   }

   private static void nextStep() {
      // Each step sends event 500 to the actor at once and waits steps[step] ms.
      if(++step < steps.length) {
         stepLeft = steps[step];
         sendEvent((short)500, 0L, actor);
         return;
      }
      // At the end every object restarts from where it stands, and both the pause and the input
      // lock are lifted.
      actor = null;
      paused = false;
      for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
         object.restore();
      }
      Player.inputLocked = false;
   }

   public static void pause() {
      // Cleared only when a phase script ends.
      paused = true;
   }

   public static void addObject(GameObject object, int group) {
      // The object is in the list before onEntry runs.
      GameObject.link(object, group);
      object.onEntry();
   }

   public static Player getPlayer() {
      return player;
   }

   /** What the cars aim at: the player. */
   public static GameObject getTarget() {
      return player;
   }

   public static Stage getLevel() {
      return level;
   }

   public static int getPlayerClass() {
      return playerClass;
   }

   public static byte getSceneIndex() {
      return (byte)sceneIndex;
   }

   public static boolean isExtended() {
      return extended;
   }

   /** lo to hi - 1. */
   public static int randomInt(int lo, int hi) {
      // hi must exceed lo, since Random.nextInt rejects a bound that is not positive.
      return lo + random.nextInt(hi - lo);
   }

   public static int magnitude(int value) {
      return Math.abs(value);
   }

   public static int clampOffset(int offset, int range) {
      // The sign of range is ignored: clampOffset(30, -20) gives 20.
      return Math.max(-Math.abs(range), Math.min(offset, Math.abs(range)));
   }

   /** A size for a 240 pixel wide screen, scaled to this one. */
   public static int scaleSize(int size) {
      // On a 176-pixel screen, 32 becomes 32 * 176 / 240 = 23.
      return size * screenWidth / 240;
   }

   public static void moveBy(GameObject object, int dx, int dy, int extraX, int extraY) {
      object.posX = (short)(object.posX + dx);
      object.posY = (short)(object.posY + dy);
      object.velocityX = (short)(object.velocityX + extraX);
      object.velocityY = (short)(object.velocityY + extraY);
   }

   public static int toX(int col) {
      return col << 4;
   }

   /** Level rows count from the bottom of the map. */
   public static int toY(int row) {
      // The subtraction binds before the shift: with 20 rows, row 0 gives 19 << 4 = 304 and row 19
      // gives 0.
      return mapRows - row - 1 << 4;
   }

   /** Definition words are kept as plain numbers. */
   public static short toIndex(int word) {
      return (short)word;
   }

   public static short[] cellsAt(int cellX, int cellY) {
      // null when no def line used that pair.
      return (short[])defs.get(new Integer(cellX * 1000 + cellY));
   }

   /** The tile at col, row counting rows from the top; 0 outside the map. */
   public static int tileAt(int col, int row) {
      // Bounds are checked per row, so rows may differ in length.
      if(row < 0 || row >= mapRows || col < 0 || col >= map[row].length) {
         return 0;
      }
      return map[row][col];
   }

   public static void placeToken(int kind, int col, int row) {
      tokenCol[kind] = col;
      tokenRow[kind] = row;
   }

   public static void spawnEffect(int kind, int time, int x, int y) {
      Effect effect = new Effect(x, y, 16, time);
      effect.hitKind = kind;
      addObject(effect, 6);
   }

   public static void spawnAt(int x, int y) {
      spawnEffect(sparkKind, 100, x, y);
   }

   /** Ends every effect in play. */
   public static void stopAll() {
      for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
         if(object instanceof Effect) {
            object.kill();
         }
      }
   }

   public static void flash(int color) {
      flashColor = color;
   }

   public static void shake(int x, int y) {
      shakeX = x;
      shakeY = y;
   }

   public static void resetAim() {
      player.anim.reset();
   }

   public static void playSound(short sound) {
      try {
         // The low seven bits pick the tone's note; it plays for 100 ms at volume 80.
         Manager.playTone(sound & 127, 100, 80);
      } catch(MediaException e) {
      }
   }

   public static Image getImage1() {
      if(image1 == null) {
         image1 = Image.createImage(32, 32);
      }
      return image1;
   }

   public static Image getImage2() {
      if(image2 == null) {
         image2 = Image.createImage(32, 24);
      }
      return image2;
   }

   public static int getScreenCenterX() {
      return screenWidth >> 1;
   }

   /** Paints the map, the tokens and every shown object, lowest layer first. */
   protected void paint(Graphics g) {
      synchronized(GameUtil.class) {
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(0x606060);
         for(int row = 0; row < mapRows; ++row) {
            for(int col = 0; col < mapWidth; ++col) {
               if(tileAt(col, row) != 0) {
                  // Screen rows count from the top, as tileAt's rows do.
                  g.fillRect((col << 4) + viewX, (row << 4) + viewY, 16, 16);
               }
            }
         }
         for(int kind = 0; kind < 3; ++kind) {
            g.drawRect((tokenCol[kind] << 4) + viewX, (tokenRow[kind] << 4) + viewY, 15, 15);
         }
         Vector shown = new Vector();
         for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
            int i = shown.size();
            // Insertion by order; the strict comparison keeps list order among equal values, and a
            // hidden object is skipped after its place is found.
            while(i > 0 && order((GameObject)shown.elementAt(i - 1)) > order(object)) {
               --i;
            }
            if(object.hidden == 0) {
               shown.insertElementAt(object, i);
            }
         }
         for(int i = 0; i < shown.size(); ++i) {
            ((GameObject)shown.elementAt(i)).paint(g);
         }
         if(flashColor != -1) {
            g.setColor(flashColor);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            // The flash covers a single frame.
            flashColor = -1;
         }
      }
   }

   private static int order(GameObject object) {
      // Priority outweighs layer as long as layer stays below 256.
      return (object.priority << 8) + object.layer;
   }

   protected void keyPressed(int keyCode) {
      synchronized(GameUtil.class) {
         // Key codes become game actions before reaching the player.
         player.key(this.getGameAction(keyCode), true);
      }
   }

   protected void keyReleased(int keyCode) {
      synchronized(GameUtil.class) {
         player.key(this.getGameAction(keyCode), false);
      }
   }
}
