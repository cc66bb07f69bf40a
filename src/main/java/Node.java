/**
 * A pending event in the scheduler's ring: an event for an object (null for the game) with its
 * parameters, or a SpriteCommand to queue, due at time.
 */
public class Node {
   Node prev;
   Node next;
   long time;
   short event;
   GameObject target;
   short[] params;
   SpriteCommand command;

   public Node allocate() {
      return new Node();
   }

   public final void linkBefore(Node node) {
      this.next = node;
      this.prev = node.prev;
      node.prev.next = this;
      node.prev = this;
   }

   public final void remove() {
      this.prev.next = this.next;
      this.next.prev = this.prev;
      this.prev = this.next = this;
   }
}
