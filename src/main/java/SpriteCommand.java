/**
 * A scripted command applied to every object whose type equals targetType. The constructor stores
 * the rectangle x1,y1,x2,y2 in params and adds 16 to x2 and y2 for kinds 1, 2, 4, 5 and 6, so
 * 10,10,30,30 becomes 10,10,46,46; kinds 0 and 3 keep it as given. dispatch() walks the object
 * list from GameObject.getHead(true) through nextObject() and acts by kind. Kind 0 sets and
 * commits the box. Kinds 1, 2 and 5 play sequence 500, 501 or 514. Kind 3 places the rectangle
 * with arg1 and arg2, timed by arg3 when it is nonzero. Kinds 4 and 6 cast the target to
 * EnemySprite or TrackCar for setBounds or setTrack.
 */
public class SpriteCommand {
   private short[] params = new short[4];
   private short targetType;
   SpriteCommand next;
   private byte kind;
   private int arg1;
   private int arg2;
   private int arg3;

   public SpriteCommand(int targetType, int kind, int x1, int y1, int x2, int y2, int arg1, int arg2, int arg3) {
      this.targetType = (short)targetType;
      this.kind = (byte)kind;
      this.params[0] = (short)x1;
      this.params[1] = (short)y1;
      this.params[2] = (short)x2;
      this.params[3] = (short)y2;
      if (this.kind == 1 || this.kind == 5 || this.kind == 6 || this.kind == 2 || this.kind == 4) {
         this.params[2] = (short)(this.params[2] + 16);
         this.params[3] = (short)(this.params[3] + 16);
      }

      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;
   }

   public final void dispatch() {
      this.next = null;
      GameObject current = GameObject.getHead(true);

      while(current != null) {
         if (current.type == this.targetType) {
            switch(this.kind) {
            case 0:
               current.setBox(this.params);
               current.commit();
               break;
            case 1:
               current.playSeq(this.params, (short)500);
               break;
            case 2:
               current.playSeq(this.params, (short)501);
               break;
            case 3:
               if (this.arg3 == 0) {
                  current.placeRect(this.params[0], this.params[1], this.params[2], this.params[3], this.arg1, this.arg2);
               } else {
                  current.placeRectTimed(this.params[0], this.params[1], this.params[2], this.params[3], this.arg3, this.arg1, this.arg2);
               }
               break;
            case 4:
               ((EnemySprite)current).setBounds(this.params);
               break;
            case 5:
               current.playSeq(this.params, (short)514);
               break;
            case 6:
               ((TrackCar)current).setTrack(this.params);
            }
         }

         current = current.nextObject();
      }

   }
}
