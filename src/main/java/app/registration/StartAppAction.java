/*
 * Hides the registration window. With status 2 or 4, it saves the registration when fromHome is
 * set, calls Registration.unlock and then hands control to the callback, passing true only for
 * status 4. Any other status ends the process with exit code 9 before anything is saved.
 */
package app.registration;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*** Listener that starts application. */
final class StartAppAction extends AbstractAction {

   private MainWindow window;
   private ContinuationHandler callback;
   private LicenceState settings;

   StartAppAction(MainWindow window,LicenceState settings,ContinuationHandler callback) {
      this.window = window;
      this.settings = settings;
      this.callback = callback;
   }

   public final void actionPerformed(ActionEvent e) {
      window.frame.setVisible(false);
      boolean canStart = settings.status == 2 || settings.status == 4;
      boolean userSetDown = settings.status == 4;
      if (!canStart) {
         System.exit(9);
      }
      if (settings.fromHome)
         Registration.saveRegistration(settings);
      Registration.unlock();
      // run the application
      callback.handle(userSetDown);
   }
}
