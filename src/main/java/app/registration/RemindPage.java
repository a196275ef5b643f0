/*
 * Builds a reminder page that states how many evaluation days are left and asks whether to buy a
 * licence. Yes runs PurchaseAction and No runs the window's shared cancel action. The message is
 * built once in the constructor, so it shows the count from construction time; refresh only makes
 * Yes the default button.
 */
package app.registration;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/*** Reminder page of {@link MainWindow} for users whose evaluation period is about to expire. */
final class RemindPage implements LicencePage {

   final MainWindow window;
   private JPanel panel;
   private JButton yesButton;

   RemindPage(MainWindow window) {
      this.window = window;
      panel = new JPanel();
      panel.setLayout(new BorderLayout());
      ButtonBar buttons = new ButtonBar(window);
      panel.add(buttons,BorderLayout.SOUTH);
      JPanel body = new JPanel();
      panel.add(body,BorderLayout.CENTER);
      body.setLayout(new GridBagLayout());
      
      // Used when the registration has no key.
      int daysLeft = 3;
      if (window.registration.key != null)
         daysLeft = window.registration.key.daysRemaining();
         
      StringBuilder sb = new StringBuilder();
      sb.append("Your evaluation period for ").append(window.productName).append("<br>");
      // e.g. 0 or 1 gives "will expire today." and 5 gives "will expire in 5 days."
      sb.append("will expire ").append(daysLeft <= 1 ? "today." : "in " + daysLeft + " days.<br>");
      sb.append("<br>");
      sb.append("To continue using ").append(window.productName).append(" after the<br>");
      sb.append(" evaluation period, you need to purchase<br>");
      sb.append(" a product licence.<br>");
      sb.append("<br>");
      sb.append("Do you want to purchase a licence now?<br>");
      MainWindow.addLabel(window,body,0,sb.toString());
      
      yesButton = buttons.addButton("Yes",new PurchaseAction(this));
      buttons.addButton("No",window.cancelAction);
   }

   public final void refresh() {
      window.rootPane.setDefaultButton(yesButton);
   }

   public final JPanel getPanel() {
      return panel;
   }
   
   public final String getPageId() { return "remind"; }
}
