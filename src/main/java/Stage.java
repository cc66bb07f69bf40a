/**
 * The level: whether it has been cleared (game event 101), and the floor line below which a
 * pushed player is crushed.
 */
public class Stage {
   public static int floorY;
   boolean clear;

   public final boolean isClear() {
      return this.clear;
   }
}
