/*
 * Builds the second registration page. It shows the entered user and company and a product id
 * computed from the previous registration, and offers Get key, handled by GetKeyAction. It then
 * takes the key the user obtains. Register, handled by KeyActionListener, is enabled only while
 * the key field holds non-blank text, and the default button for Enter moves between Get key and
 * Register to match.
 */
package app.registration;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*** Page of {@link MainWindow} for a user to obtain and enter a registration key. */
final class KeyRegistrationPage implements LicencePage, Validatable {

   final MainWindow window;
   private JPanel panel;
   JTextField userField;
   JTextField companyField;
   JTextField productIdField;
   JTextField keyField;
   private JButton getKeyButton;
   private JButton registerButton;

   KeyRegistrationPage(MainWindow window) {
      this.window = window;
      panel = new JPanel();
      panel.setLayout(new BorderLayout());
      ButtonBar buttons = new ButtonBar(window);
      panel.add(buttons,BorderLayout.SOUTH);
      JPanel body = new JPanel();
      panel.add(body,BorderLayout.CENTER);
      body.setLayout(new GridBagLayout());
      userField = MainWindow.addTextField(window,"User",body,0,false,this);
      companyField = MainWindow.addTextField(window,"Company",body,1,false,this);
      productIdField = MainWindow.addTextField(window,"Product ID",body,2,false,this);
      StringBuilder sb = new StringBuilder();
      sb.append("Please click 'Get key' to go to the registration page of the<br>");
      sb.append("Example Software web site (https://software.example/eval_register.php)<br>");
      sb.append("and use the details displayed above to obtain a<br>");
      sb.append("registration key.<br>");
      MainWindow.addLabel(window,body,3,sb.toString());
      getKeyButton = MainWindow.addButton(window,body,4,"Get key",new GetKeyAction(this,window));
      MainWindow.addLabel(window,body,5,"Enter the registration key below and then click 'Register'.<br>");
      keyField = MainWindow.addTextField(window,"Key",body,6,true,this);
      registerButton = buttons.addButton("Register",new KeyActionListener(this,window));
      // Disabled until validate sees key text.
      registerButton.setEnabled(false);
      buttons.addButton("Cancel",window.cancelAction);
   }

   public final void refresh() {
      userField.setText(window.registration.enteredUser);
      companyField.setText(window.registration.enteredCompany);
      productIdField.setText(window.registration.productIdFor(window.previousRegistration));
      // Focus goes straight to the key field, since refresh fills the fields above it.
      keyField.requestFocusInWindow();
      // Get key stays the default after each refresh until validate runs.
      window.rootPane.setDefaultButton(getKeyButton);
   }

   @Override
   public final void validate() {
      String k = keyField.getText().trim();
      boolean ok = !k.equals("");
      registerButton.setEnabled(ok);
      // e.g. typing a key makes Enter press Register; clearing the field makes Enter press Get key
      // again.
      window.rootPane.setDefaultButton(ok ? registerButton : getKeyButton);
   }

   public final JPanel getPanel() {
      return panel;
   }

   public final String getPageId() {
      return "eval2";
   }
}
