/*
 * Re-runs the page's validate on every insert, removal or attribute change in a text field's
 * document, so buttons follow each keystroke rather than waiting for focus loss.
 */
package app.registration;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*** Listener that validates when document changes in text field. */
final class ValidatingDocumentListener implements DocumentListener {

   private Validatable validator;

   ValidatingDocumentListener(MainWindow window,Validatable validator) {
      this.validator = validator;
   }

   public final void insertUpdate(DocumentEvent e) { validator.validate(); }
   public final void removeUpdate(DocumentEvent e) { validator.validate(); }
   public final void changedUpdate(DocumentEvent e) { validator.validate(); }
}
