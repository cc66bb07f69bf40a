import static org.junit.Assert.*;

import org.junit.Test;

public class ZoneTest {
   /** Where the player is hit standing at x, y: the tile's column, or -1. */
   private static int hitAt(int x, int y) {
      Player player = GameUtil.getPlayer();
      player.tileX = -1;
      player.setState((byte)0);
      player.placeAt(x, y);
      Phone.run(100);
      return player.tileX;
   }

   @Test
   public void aZoneHitsThePlayerPastItsEdgeTile() throws Exception {
      Phone.hold("/zone.txt");
      // a 19 on the left column: right of its edge at x 32, not left of it
      assertEquals(1, hitAt(48, 72));
      assertEquals(7, GameUtil.getPlayer().getState());
      assertEquals(-1, hitAt(24, 72));
      // an 18 on the top row: a bottom below its edge at y 48, not one on it
      assertEquals(7, hitAt(104, 72));
      assertEquals(2, GameUtil.getPlayer().tileY);
      assertEquals(-1, hitAt(136, 40));
      // no edge tile, no hit
      assertEquals(-1, hitAt(200, 72));
   }
}
