/*
 * Defines an invisible rectangular trigger over a block of map tiles. init builds its hit box from
 * two tile corners. onTick finds a marker tile on the box's top row or side columns and records
 * its position and an edge. The first contact in state 0 runs event 801, which applies the tile
 * hit to the player only if the player lies past that edge, and then sets the state back to 0.
 */
import javax.microedition.lcdui.Graphics;

public class TileSeeker extends GameObject {
   private short hitState;
   private byte edgeKind;
   /**
    * Stays -1 until onTick finds a marker tile, which keeps event 801 from applying any hit.
    */
   private short edgeTarget;
   private short hitTileX;
   private short hitTileY;

   public TileSeeker() {
      this.edgeTarget = -1;
   }

   public final void onEvent(short event) {
      switch(event) {
      case 801:
         if(GameObject.overlaps(GameUtil.getPlayer(), this.hitBox)) {
            Player player = GameUtil.getPlayer();
            // Edge kind 0 needs the player right of the left tile's right edge, kind 1 left of the
            // right tile's left edge, and kind 2 its foot below the top tile's bottom edge.
            if(this.edgeTarget != -1 && (this.edgeKind == 0 && this.edgeTarget < player.posX
                  || this.edgeKind == 1 && this.edgeTarget > player.posX
                  || this.edgeKind == 2 && this.edgeTarget < player.getFootY())) {
               player.applyTileHit(this.hitTileX, this.hitTileY, this.hitState, this.edgeTarget);
            }
         }

         this.setState((byte)0);
         break;
      default:
         break;
      }
   }

   public final long flagsForEvent(short event) {
      switch(event) {
      case 800:
         return 1L;
      case 801:
         return 2L;
      default:
         return -1L;
      }
   }

   public void collide(GameObject other, int dx, int dy) {
      if(this.getState() == 0) {
         this.onEvent((short)801);
      }

   }

   public final void paint(Graphics g) {
   }

   public final void onTimer(long dt) {
      super.onTimer(dt);
   }

   public final int init(int cellX, int cellY, int col, int row, short[] info) {
      int endCol = info[0];
      int endRow = info[1];
      this.hitState = info[2];
      int swap;
      // Orders the corners so that col is the smaller column and row the larger row number.
      if(endCol < col) {
         swap = endCol;
         endCol = col;
         col = swap;
      }

      if(endRow > row) {
         swap = endRow;
         endRow = row;
         row = swap;
      }

      // Rows are flipped against mapRows, and the box is inset one pixel on each side: mapRows 20,
      // columns 2 to 4 and rows 3 to 5 give left 33, top 225, right 79 and bottom 271, so 46 by
      // 46.
      int left = (col << 4) + 1;
      int top = (GameUtil.mapRows - row - 1 << 4) + 1;
      int right = (endCol + 1 << 4) - 1;
      int bottom = (GameUtil.mapRows - endRow << 4) - 1;
      this.hitBox = new short[5];
      this.hitBox[0] = (short)left;
      this.hitBox[1] = (short)top;
      this.hitBox[2] = (short)(right - left);
      this.hitBox[3] = (short)(bottom - top);
      this.hitBox[4] = -1;
      this.setMask(645);
      this.setKind((byte)2);
      this.initBody();
      this.setMode((byte)0);
      this.setCollisionMask(2048);
      this.setState((byte)0);
      this.setEventFlags(3L);
      return 5;
   }

   public final void onTick() {
      int left = this.hitBox[0] / 16;
      int top = this.hitBox[1] / 16;
      // right and bottom are exclusive tile bounds: box 33, 225, 46, 46 gives columns 2 to 4 and
      // rows 14 to 16.
      int right = (this.hitBox[0] + this.hitBox[2]) / 16 + 1;
      int bottom = (this.hitBox[1] + this.hitBox[3]) / 16 + 1;

      // Tile 18 on the top row, tile 19 on the left or right column
      for(int tileX = left; tileX < right; ++tileX) {
         if(GameUtil.tileAt(tileX, top) == 18) {
            this.hitTileX = (short)tileX;
            this.hitTileY = (short)top;
            this.edgeKind = 2;
            // The edge is the pixel row just below the tile: tile row 14 gives 240.
            this.edgeTarget = (short)(this.hitTileY + 1 << 4);
            return;
         }
      }

      // A top-row hit wins; otherwise rows are scanned downward, left column before right. If no
      // marker tile is found, the earlier values stay.
      for(int tileY = top; tileY < bottom; ++tileY) {
         if(GameUtil.tileAt(left, tileY) == 19) {
            this.hitTileX = (short)left;
            this.hitTileY = (short)tileY;
            this.edgeKind = 0;
            this.edgeTarget = (short)(this.hitTileX + 1 << 4);
            return;
         }

         if(GameUtil.tileAt(right - 1, tileY) == 19) {
            this.hitTileX = (short)(right - 1);
            this.hitTileY = (short)tileY;
            this.edgeKind = 1;
            this.edgeTarget = (short)(this.hitTileX << 4);
            return;
         }
      }

   }
}
