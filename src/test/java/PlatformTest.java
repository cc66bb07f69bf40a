/*
 * Checks how the chains, items and trail in /platforms.txt move the player and themselves, and how
 * a chain paints. start() reloads the level before each test. walk places the player at x, y 40
 * and records its x after each 100 ms tick, so the returned array holds one x per tick.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class PlatformTest {
   Player player;

   @Before
   public void start() throws Exception {
      Phone.hold("/platforms.txt");
      this.player = GameUtil.getPlayer();
   }

   private int[] walk(int x, int ticks) {
      this.player.placeAt(x, 40);
      int[] seen = new int[ticks];
      for(int i = 0; i < ticks; ++i) {
         Phone.run(100);
         seen[i] = this.player.posX;
      }
      return seen;
   }

   @Test
   public void aChainCarriesWhatStandsOnItByItsSpeedKeepingTheFraction() {
      // 100 * 100 ms is 9 pixels and 784/1024, then 10 and 544, then 10 and 304
      assertArrayEquals(new int[]{33, 43, 53}, this.walk(24, 3));
   }

   @Test
   public void aChainOfNegativeSpeedCarriesTheOtherWay() {
      // From 224 the player is carried 10 to the left on each tick.
      assertArrayEquals(new int[]{214, 204}, this.walk(224, 2));
   }

   @Test
   public void noCarryWhereTheCarriedPositionIsBlocked() {
      // At 80 the carried position is blocked, so x stays 80.
      assertArrayEquals(new int[]{80}, this.walk(80, 1));
   }

   @Test
   public void aChainPushesAContactOutSidewaysWithin16() {
      // the third chain spans x 296 to 344; the player overlaps it by 3, then stands in its middle
      assertArrayEquals(new int[]{288}, this.walk(291, 1));
      assertArrayEquals(new int[]{320}, this.walk(320, 1));
   }

   @Test
   public void anItemPushesAContactOutOnlyWhenItCarriesFlag64() {
      GameObject item = Phone.object(3);
      // from the side by -dx, and from below by -dy
      assertArrayEquals(new int[]{112}, this.walk(122, 1));
      // Placed at y 46 under the item, the player is pushed down to 56.
      this.player.placeAt(128, 46);
      Phone.run(100);
      assertEquals(56, this.player.posY);
      // the two items overlap but neither carries flag 64
      assertEquals(Phone.object(4).posX, Phone.object(5).posX);
      assertEquals(128, item.posX);
   }

   @Test
   public void aStruckTrailMovesAndRecordsItUntilReset() {
      TrailSprite trail = (TrailSprite)Phone.object(6);
      // An effect 2 pixels right of the trail strikes it; after one tick the trail has moved to
      // 140.
      GameUtil.spawnEffect(Effect.kind, 100, trail.posX + 2, trail.posY);
      Phone.run(100);
      assertTrue(trail.moved);
      assertEquals(140, trail.posX);
      // Resetting at 144 clears moved.
      trail.resetPosition((short)144, (short)16, new short[]{-8, -8, 16, 16});
      assertFalse(trail.moved);
      assertEquals(144, trail.posX);
   }

   @Test
   public void aChainPaintsTailBodyAndHead16ApartAndAnimatesWithItsSpeed() throws Exception {
      ChainSprite chain = (ChainSprite)Phone.object(0);
      Image image = Image.createImage(240, 64);
      chain.paintFrame(image.getGraphics(), 20, 20);
      int[] pixel = new int[1];
      // Samples x 12 + 16 * piece at y 20: the first seven pieces are black and the eighth spot is
      // not.
      for(int piece = 0; piece <= 7; ++piece) {
         image.getRGB(pixel, 0, 1, 12 + 16 * piece, 20, 1, 1);
         assertEquals(piece < 7, (pixel[0] & 0xFFFFFF) == 0);
      }
      // bodySprite is private, so it is read through reflection after one tick.
      Field body = ChainSprite.class.getDeclaredField("bodySprite");
      body.setAccessible(true);
      Phone.run(100);
      // speed 100 gives the animations 625%: six frames a tick
      assertEquals(6, ((AnimSprite)body.get(chain)).frameCount());
   }
}
