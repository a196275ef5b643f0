/*
 * Opens full_register.php with the form's user, company, code and licence text as query
 * parameters.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*** Listener that opens the full registration web page with the entered details. */
final class RegisterRequestListener implements ActionListener {

   private ExpiredCard form;

   RegisterRequestListener(ExpiredCard form,MainWindow window) {
      this.form = form;
   }

   public final void actionPerformed(ActionEvent e) {
      StringBuilder sb = new StringBuilder();
      // Each value goes through MainWindow.urlEncode untrimmed, and the values are joined with &
      // in this fixed order.
      sb.append("user=").append(MainWindow.urlEncode(form.userField.getText())).append("&");
      sb.append("company=").append(MainWindow.urlEncode(form.companyField.getText())).append("&");
      sb.append("code=").append(MainWindow.urlEncode(form.codeField.getText())).append("&");
      sb.append("licence=").append(MainWindow.urlEncode(form.licenceField.getText()));
      MainWindow.openWebPage("full_register.php",sb.toString());
   }
}
