import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTest {
   private static final long FLAGGED = 17179869184L;

   private static void touch(GameObject enemy) {
      Player player = GameUtil.getPlayer();
      player.placeAt(enemy.posX, 40);
      Phone.run(100);
      player.placeAt(24, 40);
      Phone.run(100);
   }

   private static int alerts(Probe probe) {
      int count = 0;
      for(int i = 0; i < probe.seen.size(); ++i) {
         count += ((long[])probe.seen.elementAt(i))[0] == 29 ? 1 : 0;
      }
      return count;
   }

   @Test
   public void theEnemyPopsUpRetreatsAndAlertsAsItsInitWordsSay() throws Exception {
      EnemySprite.disarm();
      Phone.hold("/enemy.txt");
      GameObject striker = Phone.object(0);
      GameObject idler = Phone.object(1);
      Probe probe = (Probe)Phone.object(2);
      Player player = GameUtil.getPlayer();
      // info[8] 1 starts visible, 0 hidden
      assertEquals(0, striker.hidden);
      assertTrue(idler.hidden > 0);
      // level 100 strikes: 2, 3 after start, 4 after strike, pose 2 after 500; level 0 idles
      Phone.run(100);
      assertEquals(2, striker.getState());
      assertEquals(1, idler.getState());
      Phone.run(300);
      assertEquals(3, striker.getState());
      assertEquals(0, idler.getState());
      Phone.run(500);
      assertEquals(4, striker.getState());
      Phone.run(500);
      assertEquals(2, striker.frameIndex);
      // a contact while up: it retreats, flags the player and raises one alert
      touch(striker);
      assertEquals(5, striker.getState());
      assertTrue(player.hasFlag(FLAGGED));
      assertEquals(1, alerts(probe));
      // back after its freeze
      Phone.run(800);
      assertEquals(5, striker.getState());
      Phone.run(100);
      assertEquals(0, striker.getState());
      // with its one shot spent the next contact kills it, and raises no second alert
      GameUtil.sendEvent((short)500, 0L, striker);
      Phone.run(100);
      touch(striker);
      assertTrue(striker.dead);
      assertEquals(1, alerts(probe));
      // 117 has disarmed the alarm; in state 32 the player is not flagged; negative shots never run out
      Phone.run(1000);
      player.clearFlag(FLAGGED);
      player.setState((byte)32);
      GameUtil.sendEvent((short)500, 0L, idler);
      Phone.run(100);
      touch(idler);
      touch(idler);
      touch(idler);
      assertFalse(idler.dead);
      assertEquals(5, idler.getState());
      assertFalse(player.hasFlag(FLAGGED));
      assertEquals(2, alerts(probe));
      // state 4 below deathY retreats; in extended mode it rises while the level is clear
      idler.setState((byte)4);
      idler.moveTo(idler.posX, 60);
      Phone.run(100);
      assertEquals(5, idler.getState());
      GameUtil.queueEvent((short)101);
      int y = idler.posY;
      Phone.run(100);
      assertEquals(y - 16, idler.posY);
      Phone.run(100);
      assertEquals(y - 32, idler.posY);
   }
}
