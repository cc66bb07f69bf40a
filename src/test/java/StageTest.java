import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StageTest {
   /** Walks the player right into the area, then runs the sequence to its end. */
   private static void enter(int scene) throws Exception {
      Phone.hold("/stage.txt");
      GameUtil.sceneIndex = scene;
      GameObject stage = Phone.object(0);
      GameUtil.game.keyPressed(GameUtil.game.getKeyCode(Canvas.RIGHT));
      for(int i = 0; i < 20 && GameUtil.actor == null; ++i) {
         Phone.run(100);
      }
      assertSame(stage, GameUtil.actor);
      assertTrue(Player.inputLocked);
      // the keys do nothing while the input is locked
      GameUtil.game.keyReleased(GameUtil.game.getKeyCode(Canvas.RIGHT));
      assertEquals(1, GameUtil.getPlayer().walk);
      GameUtil.game.paint(Image.createImage(240, 320).getGraphics());
   }

   private static void runToTheEnd() {
      for(int i = 0; i < 200 && GameUtil.actor != null; ++i) {
         Phone.run(100);
      }
      assertNull(GameUtil.actor);
      assertEquals(3, GameUtil.step);
      assertFalse(Player.inputLocked);
      assertFalse(GameUtil.paused);
   }

   @Test
   public void scene0RunsEveryStepAndHandsTheInputBack() throws Exception {
      enter(0);
      assertTrue(GameUtil.paused);
      runToTheEnd();
   }

   @Test
   public void scene1RunsEveryStepAndHandsTheInputBack() throws Exception {
      enter(1);
      runToTheEnd();
   }

   @Test
   public void scene6GivesTheWeaponOfThePlayersClassAndTakesItBack() throws Exception {
      enter(6);
      Phone.run(100);
      assertEquals(2, GameUtil.getPlayer().weapon);
      runToTheEnd();
      assertEquals(0, GameUtil.getPlayer().weapon);
   }

   @Test
   public void scene2PlacesItsTokenBesideTheAreasBottom() throws Exception {
      enter(2);
      Phone.run(600);
      // column posX / 16 - 1 of the centre 88, row 3 above the bottom at 80
      assertEquals(4, GameUtil.tokenCol[1]);
      assertEquals(2, GameUtil.tokenRow[1]);
   }
}
