/*
 * Opens purchase.php through MainWindow.openWebPage with product set to the page window's product;
 * the window argument passed in is not kept.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*** Listener that opens Purchase web page. */
final class PurchaseLinkListener implements ActionListener {

   private LicenceEntryPage page;

   PurchaseLinkListener(LicenceEntryPage page,MainWindow window) {
      this.page = page;
   }

   public final void actionPerformed(ActionEvent e) {
      MainWindow.openWebPage("purchase.php","product=" + page.window.product);
   }
}
