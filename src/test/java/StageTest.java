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

   /** The effect that a shot put at x, y, or null. */
   private static GameObject shotAt(int x, int y) {
      for(GameObject object = GameObject.getHead(true); object != null; object = object.nextObject()) {
         if(object instanceof Effect && object.posX == x && object.posY == y) {
            return object;
         }
      }
      return null;
   }

   @Test
   public void frame8FiresFromItsUpperPointThenFromItsForwardPoint() throws Exception {
      Phone.hold("/stage.txt");
      GameObject stage = Phone.object(0);
      Player player = GameUtil.getPlayer();
      player.setState((byte)43);
      player.anim.playAnim(2);
      stage.setFlag(64L);
      // the sequence is back on its first frame, 8, after 4 and after 8 frames
      player.anim.advance(400L, true);
      stage.onTimer(0L);
      assertNotNull(shotAt(player.posX + 15, player.posY - 40));
      player.anim.advance(400L, true);
      stage.onTimer(0L);
      assertNotNull(shotAt(player.posX + 30, player.posY - 15));
   }
}
