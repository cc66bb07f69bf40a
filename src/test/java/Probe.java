import java.util.Vector;

/**
 * A test object for levels: records each event it takes with the time and its first four
 * parameters.
 */
public class Probe extends GameObject {
   Vector seen = new Vector();

   public Probe() {
      this.setEventFlags(1L);
   }

   public void onEvent(short event) {
      this.seen.addElement(new long[]{event, GameUtil.now, GameUtil.readParam(1), GameUtil.readParam(2), GameUtil.readParam(3), GameUtil.readParam(4)});
   }

   long[] last() {
      return this.seen.isEmpty() ? null : (long[])this.seen.lastElement();
   }
}
