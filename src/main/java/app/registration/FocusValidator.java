/*
 * Runs a page's validate when a watched component loses focus for good, so button states catch up
 * after editing; temporary losses, such as switching to another window, are skipped.
 */
package app.registration;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/*** Listener that validates when focus lost from text field. */
final class FocusValidator implements FocusListener {

   private Validatable validator;

   FocusValidator(MainWindow window,Validatable validator) {
      this.validator = validator;
   }

   public final void focusGained(FocusEvent e) {
   }

   public final void focusLost(FocusEvent e) {
      if (!e.isTemporary())
         validator.validate();
   }
}
