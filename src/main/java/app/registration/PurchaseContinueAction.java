package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;

import javax.swing.JOptionPane;

/*** Listener that takes the entered licence details to the full registration page. */
final class PurchaseContinueAction implements ActionListener {

   private LicenceEntryPage page;

   PurchaseContinueAction(LicenceEntryPage page,MainWindow window) {
      this.page = page;
   }

   public final void actionPerformed(ActionEvent e) {
      // Stored before the check, so the names survive an invalid licence number.
      page.window.registration.enteredUser = page.userField.getText().trim();
      page.window.registration.enteredCompany = page.companyField.getText().trim();
      showFullRegistration(page.window,page.licenceField.getText().trim());
   }

   /*** Shows the full registration page for a licence number, or an error where the number is invalid. */
   static void showFullRegistration(MainWindow window,String licence) {
      // A zero result means the number did not decode; "abc" and "1.5" are refused, while "12345"
      // is accepted.
      if (KeyMath.decodeLicenceNumber(licence).equals(BigInteger.ZERO)) {
         JOptionPane.showMessageDialog(window.frame,"Invalid licence number","Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      // lastMessage carries the licence number to the Licence field of ExpiredCard.
      window.lastMessage = licence;
      window.showCard("full2");
   }
}
