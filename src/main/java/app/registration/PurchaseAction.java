/*
 * Switches the window of a reminder page to the full1 card, where a purchased licence number is
 * entered.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*** Listener that shows the licence entry page. */
final class PurchaseAction implements ActionListener {

   private RemindPage page;

   PurchaseAction(RemindPage page) {
      this.page = page;
   }

   public final void actionPerformed(ActionEvent e) {
      page.window.showCard("full1");
   }
}
