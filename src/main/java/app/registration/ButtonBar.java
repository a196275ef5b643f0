package app.registration;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/*** Set of command buttons at the bottom of a {@link MainWindow} page. */
final class ButtonBar extends JPanel {

   /**
    * Buttons line up from the right edge in the order they are added.
    */
   ButtonBar(MainWindow window) {
      setLayout(new FlowLayout(FlowLayout.RIGHT));
   }

   final JButton addButton(String title,ActionListener listener) {
      JButton b = new JButton(title);
      // A mouse click on the button leaves keyboard focus in the current text field.
      b.setRequestFocusEnabled(false);
      b.addActionListener(listener);
      add(b);
      return b;
   }
}
