/*
 * Builds the first registration page, where the user types a name, a company and an optional
 * licence number. The constructor places an instruction label above three text fields, each
 * created with this page as its validator. It also adds Continue, handled by EvalContinueAction,
 * and Cancel, which runs the window's shared cancel action. validate keeps Continue enabled only
 * while user and company both hold non-blank text. refresh refills user and company from the
 * window's registration, focuses the user field and makes Continue the default button.
 */
package app.registration;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*** Page of {@link MainWindow} for a user to start evaluation period or enter licence details. */
final class EvalPage implements LicencePage, Validatable {

   final MainWindow window;
   private JPanel panel;
   JTextField userField;
   JTextField companyField;
   JTextField licenceField;
   private JButton continueButton;

   EvalPage(MainWindow window) {
      this.window = window;
      panel = new JPanel();
      panel.setLayout(new BorderLayout());
      ButtonBar buttons = new ButtonBar(window);
      panel.add(buttons,BorderLayout.SOUTH);
      JPanel body = new JPanel();
      panel.add(body,BorderLayout.CENTER);
      body.setLayout(new GridBagLayout());
      StringBuilder sb = new StringBuilder();
      sb.append("Before you can use ").append(window.productName).append(" you need to obtain a<br>");
      sb.append("registration key (evaluation keys are free).<br><br>");
      sb.append("Please enter your name and company name (enter 'None'<br>");
      sb.append("for the company name if you are a private individual).<br><br>");
      sb.append("If you have purchased a licence, enter the licence number.<br><br>");
      sb.append("If you want an evaluation key, leave the licence field empty.<br><br>");
      sb.append("Then click the 'Continue' button.<br><br>");
      MainWindow.addLabel(window,body,0,sb.toString());
      userField = MainWindow.addTextField(window,"User",body,1,true,this);
      companyField = MainWindow.addTextField(window,"Company",body,2,true,this);
      licenceField = MainWindow.addTextField(window,"Licence",body,3,true,this);
      continueButton = buttons.addButton("Continue",new EvalContinueAction(this,window));
      // Starts disabled so an untouched form cannot continue; validate enables it.
      continueButton.setEnabled(false);
      buttons.addButton("Cancel",window.cancelAction);
   }

   public final void refresh() {
      // The licence field is not refilled, so any text typed there earlier stays.
      userField.setText(window.registration.enteredUser);
      companyField.setText(window.registration.enteredCompany);
      userField.requestFocusInWindow();
      window.rootPane.setDefaultButton(continueButton);
   }

   @Override
   public final void validate() {
      String u = userField.getText().trim();
      String c = companyField.getText().trim();
      // Trimmed text is tested, so a field of only spaces counts as empty; e.g. user "  " with
      // company "None" leaves Continue disabled.
      boolean ok = !u.equals("") && !c.equals("");
      continueButton.setEnabled(ok);
   }

   public final JPanel getPanel() {
      return panel;
   }

   public final String getPageId() {
      return "eval1";
   }
}
