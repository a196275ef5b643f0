/*
 * Handles Register on the expired card. It checks the typed key against the registration's entered
 * user and company. Then, depending on the key and the current status, it stores the key, saves
 * the registration and continues through the window's callback, continues without storing it, or
 * shows an error and leaves the window open.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/*** Listener that decodes a product key and registers if valid. */
final class RegisterKeyListener implements ActionListener {

   private ExpiredCard form;

   RegisterKeyListener(ExpiredCard form,MainWindow window) {
      this.form = form;
   }

   public final void actionPerformed(ActionEvent e) {
      String s = form.keyField.getText().trim();
      if (s.equals("")) {
         JOptionPane.showMessageDialog(form.window.frame,"You must enter a registration key","Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      LicenceKey key = LicenceKey.parse(s);
      if (key == null || !key.verify(form.window.registration,form.window.registration.enteredUser,form.window.registration.enteredCompany)) {
         JOptionPane.showMessageDialog(form.window.frame,"Invalid key","Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      // With status 2, a key of a different type from the current one closes the window and
      // continues on the existing registration without storing the new key. With any other status,
      // nothing changes and the evaluation is reported as expired.
      if (!key.isEvaluation() && !key.isExpired()) {
         if (form.window.registration.status == 2) {
            // key of another type: close and continue with the current registration
            if (key.type != form.window.registration.key.type) {
               form.window.frame.setVisible(false);
               if (form.window.registration.fromHome)
                  Registration.saveRegistration(form.window.registration);
               Registration.unlock();
               form.window.callback.handle(false);
               return;
            }
         }
         else {
            JOptionPane.showMessageDialog(form.window.frame,"Your evaluation period for\nthis product has expired.","Error",JOptionPane.ERROR_MESSAGE);
            return;
         }
      }
      // Reached for evaluation or expired keys, and for a same-type key under status 2; the switch
      // below reads status as left after activate and the save.
      form.window.registration.user = form.window.registration.enteredUser;
      form.window.registration.company = form.window.registration.enteredCompany;
      form.window.registration.key = key;
      form.window.registration.activate();
      form.window.registration.stamp = key.day;
      // save the registration
      Registration.saveRegistration(form.window.registration);
      // continue according to the new state
      switch (form.window.registration.status) {
         // Status 2 continues with false and status 4 with true; any other status reports expiry
         // and shows the "full1" card, the id LicenceEntryPage reports.
         case 2:
            form.window.frame.setVisible(false);
            Registration.unlock();
            form.window.callback.handle(false);
            return;
         case 4:
            form.window.frame.setVisible(false);
            Registration.unlock();
            form.window.callback.handle(true);
            return;
         default:
            JOptionPane.showMessageDialog(form.window.frame,"Your evaluation period for\n" + form.window.productName + " has expired.","Error",JOptionPane.ERROR_MESSAGE);
            form.window.showCard("full1");
            return;
      }
   }
}
