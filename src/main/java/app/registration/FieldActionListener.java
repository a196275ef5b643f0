package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/*** Listener that validates when Enter is pressed in text field, then presses the default button. */
final class FieldActionListener implements ActionListener {

   private MainWindow window;
   private Validatable validator;

   FieldActionListener(MainWindow window,Validatable validator) {
      this.window = window;
      this.validator = validator;
   }

   public final void actionPerformed(ActionEvent e) {
      // Validating first brings the default button and its enabled state up to date with the text
      // just typed.
      validator.validate();
      // a field with an action listener keeps Enter from the default button
      JButton b = window.rootPane.getDefaultButton();
      // A disabled default button is not clicked, so Enter on incomplete input does nothing.
      if (b != null && b.isEnabled())
         b.doClick();
   }
}
