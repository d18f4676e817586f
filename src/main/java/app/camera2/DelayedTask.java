/*
 * Runnable that calls target.invoke() when run; mode picks a switch branch, but both branches make
 * that same call.
 */
package app.camera2;

public final class DelayedTask implements Runnable {

   public final int mode;
   public final LocationResolver target;

   public DelayedTask(LocationResolver target, int mode) {
       this.mode = mode;
      this.target = target;
   }

   public final void run() {
      switch(mode) {
         case 0:
             target.invoke();
            break;
         default:
             target.invoke();
      }

   }
}
