/*
 * Builds the purchase page. It has a Purchase button that opens the purchase web page through
 * PurchaseLinkListener, then user, company and licence fields with this page as their validator,
 * then Continue (PurchaseContinueAction) and Cancel. validate enables Continue only when all three
 * fields hold non-blank text, and makes it the default then; otherwise Purchase is the default.
 * refresh refills user and company, puts the window's lastMessage into the licence field and
 * focuses the user field.
 */
package app.registration;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*** Page of {@link MainWindow} for entering licence details of a product. */
final class LicenceEntryPage implements LicencePage, Validatable {

   final MainWindow window;
   private JPanel panel;
   JTextField userField;
   JTextField companyField;
   JTextField licenceField;
   private JButton purchaseButton;
   private JButton continueButton;

   LicenceEntryPage(MainWindow window) {
      this.window = window;
      panel = new JPanel();
      panel.setLayout(new BorderLayout());
      ButtonBar buttons = new ButtonBar(window);
      panel.add(buttons,BorderLayout.SOUTH);
      JPanel body = new JPanel();
      panel.add(body,BorderLayout.CENTER);
      body.setLayout(new GridBagLayout());
      StringBuilder sb = new StringBuilder();
      sb.append("To continue using ").append(window.productName).append(" after the evaluation<br>");
      sb.append("period, you need to purchase a licence.<br>");
      sb.append("Please click 'Purchase' to go to the purchase page of the<br>");
      sb.append("Example Software web site (https://software.example/purchase.php).<br>");
      MainWindow.addLabel(window,body,0,sb.toString());
      purchaseButton = MainWindow.addButton(window,body,1,"Purchase",new PurchaseLinkListener(this,window));
      sb = new StringBuilder();
      sb.append("When you have received your licence number,<br>");
      sb.append("enter your name, company name (enter 'None' for<br>");
      sb.append("the company name if you are a private individual)<br>");
      sb.append("and licence number below, and click the 'Continue'<br>");
      sb.append("button.<br>");
      sb.append("<br>");
      MainWindow.addLabel(window,body,2,sb.toString());
      userField = MainWindow.addTextField(window,"User",body,3,true,this);
      companyField = MainWindow.addTextField(window,"Company",body,4,true,this);
      licenceField = MainWindow.addTextField(window,"Licence",body,5,true,this);
      // Continue is not disabled here, so it is enabled until validate first runs.
      continueButton = buttons.addButton("Continue",new PurchaseContinueAction(this,window));
      buttons.addButton("Cancel",window.cancelAction);
   }

   public final void refresh() {
      userField.setText(window.registration.enteredUser);
      companyField.setText(window.registration.enteredCompany);
      // Whatever text lastMessage holds appears as the licence number.
      licenceField.setText(window.lastMessage);
      userField.requestFocusInWindow();
      window.rootPane.setDefaultButton(purchaseButton);
   }

   @Override
   public final void validate() {
      String u = userField.getText().trim();
      String c = companyField.getText().trim();
      String l = licenceField.getText().trim();
      // Unlike EvalPage, the licence number is required; e.g. user and company filled but a blank
      // licence leaves Continue disabled and Purchase as the default.
      boolean ok = !u.equals("") && !c.equals("") && !l.equals("");
      continueButton.setEnabled(ok);
      window.rootPane.setDefaultButton(ok ? continueButton : purchaseButton);
   }

   public final JPanel getPanel() {
      return panel;
   }

   public final String getPageId() {
      return "full1";
   }
}
