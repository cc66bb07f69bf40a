import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
   @Test
   public void theMidletLoadsTheLevelAndTicksEveryObject() throws Exception {
      GameMIDlet midlet = Phone.start("/level.txt");
      Thread.sleep(1000);
      midlet.loop.running = false;
      Thread.sleep(300);
      assertTrue(GameUtil.now >= 500 && GameUtil.now <= 1500);
      String[] kinds = {"ChainSprite", "ItemSprite", "EnemySprite", "StageSprite", "TileSeeker", "TrailSprite", "TrackCar", "TrackCar"};
      assertEquals(kinds.length, GameUtil.objects.size());
      int live = 0;
      for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
         ++live;
      }
      assertTrue(live >= kinds.length + 1);
      for(int i = 0; i < kinds.length; ++i) {
         assertEquals(kinds[i], Phone.object(i).getClass().getName());
         assertTrue(Phone.object(i).clock > 0);
      }
      // init placed the chain at its column; the script's 101 cleared the level
      assertEquals(64, Phone.object(0).posX);
      assertTrue(GameUtil.getLevel().isClear());
      GameUtil.player.anim.x = -1;
      GameUtil.game.paint(Image.createImage(240, 320).getGraphics());
      assertEquals(GameUtil.player.posX + GameUtil.viewX, GameUtil.player.anim.x);
   }
}
