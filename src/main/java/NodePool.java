public class NodePool {
   private Node root;
   private int refill;

   /**
    * The root is a self-linked sentinel; count nodes start the ring.
    */
   public NodePool(Node root, int count, int refill) {
      this.root = root;
      root.prev = this.root;
      root.next = this.root;

      for(int i = 0; i < count; ++i) {
         root.allocate().linkBefore(this.root);
      }

      this.refill = refill;
   }

   /**
    * The root is never handed out while refilling adds refill nodes.
    */
   public final Node drain() {
      // Refill the pool when only the root is left
      if(this.root.equals(this.root.next)) {
         for(int i = 0; i < this.refill; ++i) {
            Node node = this.root.allocate();
            node.linkBefore(this.root);
         }
      }

      Node first = this.root.next;
      first.remove();
      return first;
   }

   public final void insert(Node node) {
      node.linkBefore(this.root);
   }
}
