/*
 * Starts GameMIDlet in the emulator and checks three things: it loads a level and ticks every
 * object, the keys walk and jump unless the input is locked, and a level that names an unknown
 * class is refused.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
   @Test
   public void theMidletLoadsTheLevelAndTicksEveryObject() throws Exception {
      GameMIDlet midlet = Phone.start("/level.txt");
      // The MIDlet's own loop runs for about a second; then running is cleared and 300 ms let the
      // loop finish, so now lies between 500 and 1500.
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
      // The live list holds at least one object more than the eight that the level lists.
      assertTrue(live >= kinds.length + 1);
      for(int i = 0; i < kinds.length; ++i) {
         assertEquals(kinds[i], Phone.object(i).getClass().getName());
         assertTrue(Phone.object(i).clock > 0);
      }
      // init placed the chain at its column; the script's 101 cleared the level
      assertEquals(64, Phone.object(0).posX);
      assertTrue(GameUtil.getLevel().isClear());
      // Set to -1 so that the assertion shows paint wrote the player's screen x.
      GameUtil.player.anim.x = -1;
      GameUtil.game.paint(Image.createImage(240, 320).getGraphics());
      assertEquals(GameUtil.player.posX + GameUtil.viewX, GameUtil.player.anim.x);
   }

   @Test
   public void theKeysWalkAndJumpUnlessTheInputIsLocked() throws Exception {
      Phone.hold("/stage.txt");
      Player player = GameUtil.getPlayer();
      Phone.run(100);
      assertEquals(72, player.posY);
      // FIRE jumps only while the player stands on something with no vertical speed.
      GameUtil.game.keyPressed(GameUtil.game.getKeyCode(Canvas.FIRE));
      Phone.run(100);
      assertTrue(player.posY < 72);
      Player.inputLocked = true;
      GameUtil.game.keyPressed(GameUtil.game.getKeyCode(Canvas.LEFT));
      assertEquals(0, player.walk);
      Player.inputLocked = false;
      GameUtil.game.keyPressed(GameUtil.game.getKeyCode(Canvas.LEFT));
      Phone.run(100);
      assertTrue(player.posX < 24);
   }

   @Test(expected = IOException.class)
   public void aLevelNamingAnUnknownClassIsRefused() throws Exception {
      Phone.hold("/events.txt");
      // The obj line names the class Nothing, so load throws IOException.
      GameUtil.load(new ByteArrayInputStream("map 1 1\n0\nobj 1 Nothing 0 0 0 0 0 0 0\n".getBytes()));
   }
}
