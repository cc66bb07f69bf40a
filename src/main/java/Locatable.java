/**
 * A point in the world, in pixels with y growing downwards, and its vertical speed in 1/1024
 * pixel per millisecond.
 */
public class Locatable {
   public short posX;
   public short posY;
   public short velocityY;
}
