package app.registration;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*** Listener that starts application. */
final class StartAppAction extends AbstractAction {

   private MainWindow window;
   private RegistrationCallback callback;
   private RegistrationRecord settings;

   StartAppAction(MainWindow window,RegistrationRecord settings,RegistrationCallback callback) {
      this.window = window;
      this.settings = settings;
      this.callback = callback;
   }

   public final void actionPerformed(ActionEvent e) {
      window.frame.setVisible(false);
      boolean canStart = settings.state == 2 || settings.state == 4;
      boolean userSetDown = settings.state == 4;
      if (!canStart) {
         System.exit(9);
      }
      if (settings.saved)
         Registration.saveRegistration(settings);
      Registration.unlock();
      // run the application
      callback.onDone(userSetDown);
   }
}
