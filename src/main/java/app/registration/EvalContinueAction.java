package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*** Listener that continues to the evaluation key page, or with a licence number to the full registration page. */
final class EvalContinueAction implements ActionListener {

   private EvalPage page;

   EvalContinueAction(EvalPage page,MainWindow window) {
      this.page = page;
   }

   public final void actionPerformed(ActionEvent e) {
      // The names are stored before branching, so both the key page and the full registration page
      // show them trimmed.
      page.window.registration.enteredUser = page.userField.getText().trim();
      page.window.registration.enteredCompany = page.companyField.getText().trim();
      String licence = page.licenceField.getText().trim();
      // A blank licence means an evaluation; anything else goes through the licence number check.
      if (licence.equals(""))
         page.window.showCard("eval2");
      else
         PurchaseContinueAction.showFullRegistration(page.window,licence);
   }
}
