/*
 * Re-reads the registration on each timer run and stops the process where it no longer holds.
 */
package app.registration;

import java.util.TimerTask;

/*** Task that checks the registration again while the product runs. */
final class PeriodicCheckTask extends TimerTask {

   private int product;
   private int version;

   PeriodicCheckTask(int product,int version) {
      this.product = product;
      this.version = version;
   }

   public final void run() {
      if (!Registration.unlocked)
         return;
      int status = Registration.loadRegistration(product,version,false).status;
      // Only a running evaluation (2) or a full licence (4) lets the product go on; 0, 1, 3 and 5
      // exit.
      if (status != 2 && status != 4)
         System.exit(9);
   }
}
