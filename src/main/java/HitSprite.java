/*
 * Acts as an invisible push zone: its paint does nothing. While its box, sized from boxSizes by
 * unusedU, is not above cameraMinY, each update checks the main player and any projectile for
 * overlap, sets their pending motion, and keeps cameraMinY at least at cameraY. Once the box's
 * bottom edge is above cameraMinY, update returns false.
 */
import javax.microedition.lcdui.Graphics;

public class HitSprite extends Actor2 {

   /**
    * Box {width, height} in pixels, picked by unusedU.
    */
   public static int[][] boxSizes = new int[][]{{144, 48}, {180, 60}, {120, 60}, {96, 36}, {120, 84}, {96, 36}, {144, 84}, {336, 192}, {360, 96}, {48, 24}, {144, 84}, {96, 72}, {36, 36}, {36, 36}, {36, 36}};


   public HitSprite(int posX, int posY, SpriteFrame[] frames) {
      super(posX, posY, frames);
      this.flags &= ~0x102;
   }

   public void paint(Graphics g) {}

   public final void initState() {
      this.spareB = 0;
      this.animator.setSequence(0);
   }

   /**
    * spareC cycles 0, 1, 2 on ready ticks. Only state 0 in spareB pushes, and every state returns
    * true while the box is in view.
    */
   public final boolean update() {
      if(GameCanvas.tickReady) {
         ++this.spareC;
      }

      this.spareC %= 3;
      if(BaseScreen.viewState.cameraMinY > Actor.toPixels(this.y) + boxSizes[this.unusedU][1]) {
         return false;
      } else {
         switch(this.spareB) {
         case 0:
            this.applyPush(Player2.mainPlayer);
            if(Player2.projectile != null) {
               this.applyPush(Player2.projectile);
            }

            if(BaseScreen.viewState.cameraMinY < BaseScreen.viewState.cameraY) {
               BaseScreen.viewState.cameraMinY = BaseScreen.viewState.cameraY;
            }
         default:
            return true;
         }
      }
   }

   /**
    * Acts only when bit 8 of stateFlags is set and spareB is nonzero. The player's vertical
    * midpoint must lie inside the box height, and the player's half-width span must touch the box
    * width. Rotation 8 pushes with -432, and any other rotation with 432.
    */
   private void applyPush(Player2 player) {
      int px = Actor.toPixels(player.x);
      int py = Actor.toPixels(player.y) + Actor.stats[player.id][6] / 2;
      if((player.stateFlags & 8) == 0) {
         ;
      } else if(player.spareB == 0) {
         ;
      } else if(py >= Actor.toPixels(this.y) && py <= Actor.toPixels(this.y) + boxSizes[this.unusedU][1]) {
         if(px + Actor.stats[player.id][5] / 2 >= Actor.toPixels(this.x) && px - Actor.stats[player.id][5] / 2 <= Actor.toPixels(this.x) + boxSizes[this.unusedU][0]) {
            if(this.rotation == 8) {
               player.pendingDx = -432;
            } else {
               player.pendingDx = 432;
            }

            player.pendingDy = 512;
         }
      }
   }
}
