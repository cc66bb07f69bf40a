import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in the emulator on a level, as the README's start command does. hold() then
 * stops its loop and loads the level afresh, so that a test steps the world from time 0 itself.
 */
class Phone {
   static GameMIDlet start(String level) throws Exception {
      System.setProperty("level", level);
      Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      return (GameMIDlet)MIDletBridge.getCurrentMIDlet();
   }

   static void hold(String level) throws Exception {
      GameMIDlet midlet = start(level);
      // the loop sets running when it starts, so it is cleared once the loop has begun
      Thread.sleep(200);
      midlet.loop.running = false;
      Thread.sleep(300);
      GameUtil.load(Phone.class.getResourceAsStream(level));
   }

   static GameObject object(int index) {
      return (GameObject)GameUtil.objects.elementAt(index);
   }

   static void run(int ms) {
      for(int t = 0; t < ms; t += 100) {
         GameUtil.update();
      }
   }
}
