import static org.junit.Assert.*;

import java.util.HashSet;
import org.junit.Test;

public class EventTest {
   @Test
   public void scriptedEventsAndCommandsReachTheirObjects() throws Exception {
      Phone.hold("/events.txt");
      Probe probe = (Probe)Phone.object(0);
      Probe other = (Probe)Phone.object(1);
      GameObject enemy = Phone.object(2);
      // kind 0 sets and commits the box
      Phone.run(200);
      assertEquals(32, probe.posX);
      assertEquals(16, probe.posY);
      // 1900 is off in the enemy's state 0
      Phone.run(100);
      assertEquals(0, enemy.getState());
      // kinds 1, 2 and 5 send 500, 501 and 514 with the rectangle, grown by 16
      Phone.run(400);
      assertEquals(3, probe.seen.size());
      assertArrayEquals(new long[]{514, 700, 10, 10, 46, 46}, probe.last());
      assertEquals(501, ((long[])probe.seen.elementAt(1))[0]);
      assertEquals(500, ((long[])probe.seen.elementAt(0))[0]);
      // kind 3 places at 50% and 25% of the rectangle
      assertEquals(50, probe.posX);
      assertEquals(10, probe.posY);
      // kinds 4 and 6 reach setBounds and setTrack
      Phone.run(100);
      assertEquals(146, enemy.posX);
      assertEquals(32, TrackCar.trackLeft);
      assertEquals(216, TrackCar.trackRight);
      // the event sent for 1000 comes no sooner, with its parameters
      Phone.run(100);
      assertEquals(3, probe.seen.size());
      Phone.run(100);
      assertArrayEquals(new long[]{777, 1000, 5, 6, 0, 0}, probe.last());
      // kind 3 with arg3 moves there over arg3 ms
      Phone.run(100);
      assertFalse(probe.posX == 10 && probe.posY == 20);
      Phone.run(300);
      assertEquals(10, probe.posX);
      assertEquals(20, probe.posY);
      // no command touched the probe of another type
      assertTrue(other.seen.isEmpty());
      assertEquals(GameUtil.toX(9), other.posX);
   }

   @Test
   public void manyEventsInFlightReuseThePooledNodes() throws Exception {
      Phone.hold("/events.txt");
      Probe probe = (Probe)Phone.object(0);
      HashSet first = sendMany(probe);
      Phone.run(400);
      assertEquals(40, probe.seen.size());
      HashSet both = sendMany(probe);
      both.addAll(first);
      assertTrue(both.size() <= 48);
   }

   private static HashSet sendMany(Probe probe) {
      for(int i = 0; i < 40; ++i) {
         GameUtil.sendEvent((short)900, 100L * (i % 4), probe);
      }
      HashSet nodes = new HashSet();
      for(Node n = GameUtil.pending.next; n != GameUtil.pending; n = n.next) {
         if(n.event == 900) {
            nodes.add(n);
         }
      }
      return nodes;
   }

   @Test
   public void drainRefillsThePoolWhenOnlyTheRootIsLeft() {
      Node root = new Node();
      NodePool pool = new NodePool(root, 1, 2);
      Node a = pool.drain();
      Node b = pool.drain();
      assertNotSame(root, b);
      assertNotSame(a, b);
      pool.insert(a);
      assertNotSame(root, pool.drain());
      assertSame(a, pool.drain());
      Node c = pool.drain();
      assertNotSame(root, c);
      assertNotSame(a, c);
   }
}
