package app.registration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*** Adapter that runs the cancel action when the window is closing. */
final class WindowCloseAdapter extends WindowAdapter {

   private MainWindow window;

   WindowCloseAdapter(MainWindow window) {
      this.window = window;
   }

   @Override
   public final void windowClosing(WindowEvent e) {
      // Passes a null event, so the cancel action must not read it.
      window.cancelAction.actionPerformed(null);
   }
}
