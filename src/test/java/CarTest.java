/*
 * Drives the TrackCar objects of /cars.txt by sending each one a scripted event through the
 * scheduler, stepping the world in 100 ms ticks with Phone.run, and checking position, speed,
 * state and screen shake. Before each test, start() reloads the level, takes the first four
 * objects as cars and the player from GameUtil, and runs one tick, so every test begins at the
 * same time. send narrows each int word to a short parameter and schedules the event with time 0
 * and null as the last argument.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class CarTest {
   /**
    * These are the level's first four objects, in this order; the casts in start() throw
    * ClassCastException if the level lists another class there.
    */
   TrackCar left;
   TrackCar right;
   TrackCar lift;
   TrackCar stash;
   Player player;

   @Before
   public void start() throws Exception {
      Phone.hold("/cars.txt");
      this.left = (TrackCar)Phone.object(0);
      this.right = (TrackCar)Phone.object(1);
      this.lift = (TrackCar)Phone.object(2);
      this.stash = (TrackCar)Phone.object(3);
      this.player = GameUtil.getPlayer();
      Phone.run(100);
   }

   private static void send(GameObject car, int event, int... words) {
      short[] params = new short[words.length];
      for(int i = 0; i < words.length; ++i) {
         params[i] = (short)words[i];
      }
      GameUtil.schedule((short)event, 0L, car, params, null);
   }

   @Test
   public void aCarStartsAfterItsDelayStopsAtItsTargetRestartsAndLeavesRange() {
      // 230: from the view's right edge, 40 above the player, heading for the player's x
      send(this.left, 230, -40, 100, 200, 300, 0, 500);
      Phone.run(100);
      assertEquals(GameObject.originX + GameUtil.screenWidth, this.left.posX);
      assertEquals(128, this.left.posY);
      Phone.run(400);
      assertEquals(0, this.left.velocityX);
      Phone.run(100);
      assertEquals(-200, this.left.velocityX);
      // The loop runs at most twenty ticks, so a car that never stops ends the loop and fails the
      // asserts below instead of hanging the test.
      for(int i = 0; i < 20 && this.left.velocityX < 0; ++i) {
         Phone.run(100);
      }
      assertEquals(40, this.left.posX);
      assertEquals(1, this.left.getState());
      // The stopped car stays in state 1; a second later it is in state 2 and heading right at
      // 300.
      Phone.run(1000);
      assertEquals(2, this.left.getState());
      assertEquals(300, this.left.velocityX);
      // Two more seconds take it past x 480, where it is in state 0 with zero speed.
      Phone.run(2000);
      assertEquals(0, this.left.getState());
      assertEquals(0, this.left.velocityX);
      assertTrue(this.left.posX > 480);
      // 231 places direction 1 at the view's left edge, at its absolute y
      send(this.right, 231, 120, 200, 300, 200, 300);
      Phone.run(100);
      assertEquals(GameObject.originX, this.right.posX);
      assertEquals(120, this.right.posY);
   }

   @Test
   public void twoCarsMeetingSplitTheirOverlapAndRestart() {
      send(this.left, 231, 120, 200, 300, -1000, 100);
      send(this.right, 231, 120, 200, 300, 1000, 100);
      Phone.run(200);
      // Ticks until the left car stops, at most thirty times; then the facing edges of the cars
      // touch and the shake is 5.
      for(int i = 0; i < 30 && this.left.velocityX != 0; ++i) {
         Phone.run(100);
      }
      assertEquals(this.left.getLeftEdge(), this.right.getRightEdge());
      assertEquals(5, GameUtil.shakeX);
      // One second later both cars restart away from each other at 300 and the shake is back to 0.
      Phone.run(1000);
      assertEquals(300, this.left.velocityX);
      assertEquals(-300, this.right.velocityX);
      assertEquals(0, GameUtil.shakeX);
   }

   @Test
   public void aStashedLaunchFiresWhenTheWorldResumesAfterAPause() {
      send(this.stash, 233, 40, 60, 200, 150, 20, 100, 200, 300, 100, 300);
      Phone.run(100);
      // first beside the edge, halfway from top 40 to bottom 60
      assertEquals(50, this.stash.posY);
      Phone.run(1000);
      assertEquals(20, this.stash.posX);
      assertEquals(100, this.stash.posY);
      assertEquals(0, this.stash.velocityX);
      // With the world paused and the phase set with object 4, the car still stands after 300 ms
      // and has launched at 200 by 700 ms.
      GameUtil.pause();
      GameUtil.setPhase(0, Phone.object(4));
      Phone.run(300);
      assertEquals(0, this.stash.velocityX);
      Phone.run(400);
      assertEquals(200, this.stash.velocityX);
   }

   @Test
   public void aDroppedCarFallsUntilItRests() {
      send(this.left, 230, -40, 100, 200, 0, 100, 100);
      Phone.run(3000);
      assertEquals(2, this.left.getState());
      // Event 235 with word 300 puts the car, in state 2 after three seconds, into state 4 within
      // one tick; a second later it rests at y 159 in state 0.
      send(this.left, 235, 300);
      Phone.run(100);
      assertEquals(4, this.left.getState());
      Phone.run(1000);
      assertEquals(0, this.left.getState());
      assertEquals(159, this.left.posY);
      assertEquals(0, this.left.velocityY);
   }

   @Test
   public void aCarBlocksLiftsAndTurnsThePlayer() {
      send(this.left, 230, 0, 0, 200, 300, -200, 1000);
      Phone.run(100);
      int x = this.left.posX;
      // beside a standing car the player moves by -|dx| for direction 0
      this.player.placeAt(x - 30, 168);
      Phone.run(100);
      assertEquals(x - 40, this.player.posX);
      // from above it is lifted onto the car's top
      this.player.placeAt(x, 147);
      Phone.run(100);
      assertEquals(151, this.player.getFootY());
      assertEquals(0, this.player.velocityY);
      // a moving car, 40 higher, turns the player to its direction
      send(this.right, 230, -40, 0, 200, 300, 1000, 100);
      Phone.run(200);
      // Facing is set to 0 first, so facing 1 after the tick can only come from the moving car.
      this.player.setFacing((byte)0);
      this.player.placeAt(this.right.posX + 30, 128);
      Phone.run(100);
      assertEquals(1, this.player.facing);
   }

   @Test
   public void aMode1CarShowsItsShadowAndIsKnockedByAKind4Hit() {
      send(this.lift, 230, 0, 0, 100, 100, 0, 9000);
      Phone.run(100);
      assertEquals(40, this.lift.posX);
      Image image = Image.createImage(240, 320);
      this.lift.paint(image.getGraphics());
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, 40 + GameUtil.viewX, this.player.posY + GameUtil.viewY, 1, 1);
      // Only the RGB bits are compared, so a black pixel under the car at the player's height
      // passes whatever its alpha is.
      assertEquals(0, pixel[0] & 0xFFFFFF);
      // Makes Player.isBusy true for the hit; the phase is static, so it is set back right after
      // the tick.
      Player.phase = Player.defaultPhase + 1;
      GameUtil.spawnEffect(Effect.kind, 100, 42, this.lift.posY);
      Phone.run(100);
      Player.phase = Player.defaultPhase;
      assertEquals(36, this.lift.posX);
      assertEquals(4, GameUtil.shakeX);
      // the player being busy, an Effect stands at the car's left edge, 10 above its y
      GameObject effect = GameObject.getHead(true);
      // Walks the object list from its head to the Effect that stands at the car's left edge.
      while(!(effect instanceof Effect) || effect.posX != this.lift.getLeftEdge()) {
         effect = effect.nextObject();
      }
      assertEquals(this.lift.posY - 10, effect.posY);
   }
}
