import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The start: creates the game screen, loads the level (the resource named by the system property
 * level, /level.txt when it is unset), shows the screen and starts the loop.
 */
public class GameMIDlet extends MIDlet {
   GameUtil game;
   GameLoop loop;

   protected void startApp() throws MIDletStateChangeException {
      if(this.game != null) {
         return;
      }
      this.game = new GameUtil();
      String name = System.getProperty("level");
      try {
         GameUtil.load(this.getClass().getResourceAsStream(name == null ? "/level.txt" : name));
      } catch(IOException e) {
         throw new MIDletStateChangeException(e.getMessage());
      }
      Display.getDisplay(this).setCurrent(this.game);
      this.loop = new GameLoop(this.game);
      new Thread(this.loop).start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      this.loop.running = false;
   }
}
