/*
 * Opens the evaluation registration page with user, company and Product ID as a URL-encoded query,
 * e.g. user=Ann&company=Acme&code=1-1.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*** Listener that opens the evaluation registration web page with the entered details. */
final class GetKeyAction implements ActionListener {

   private KeyRegistrationPage page;

   GetKeyAction(KeyRegistrationPage page,MainWindow window) {
      this.page = page;
   }

   public final void actionPerformed(ActionEvent e) {
      StringBuilder sb = new StringBuilder();
      sb.append("user=").append(MainWindow.urlEncode(page.userField.getText())).append("&");
      sb.append("company=").append(MainWindow.urlEncode(page.companyField.getText())).append("&");
      sb.append("code=").append(MainWindow.urlEncode(page.productIdField.getText()));
      // Only the page name and query are passed; the tests show the full address that results.
      MainWindow.openWebPage("eval_register.php",sb.toString());
   }
}
