/*
 * Drives MainWindow through its pages as a user would, on the event thread, checking fields,
 * printed addresses, error dialogs and exit status. Refused keys and licence numbers must leave
 * the temporary home empty and never call the continuation handler.
 */
package app.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class MainWindowTest extends TestSupport {

   /*** Builds the window as Registration does, and shows a page. */
   private JFrame show(String page) throws Exception {
      // Builds the window directly with no previous registration, so any page can be shown without
      // the start check choosing it.
      return onEdt(() -> {
         MainWindow window = new MainWindow(1,"Example",Registration.loadRegistration(1,1,true),null,handler);
         window.showCard(page);
         return window.frame;
      });
   }

   private String register(JFrame frame) throws Exception {
      // Calls the Register listener directly, so even a disabled button can be tried, and captures
      // the dialog it raises.
      ActionListener register = button(frame,"Register").getActionListeners()[0];
      return dialogMessage(() -> register.actionPerformed(null));
   }

   private void assertNothingSaved() throws Exception {
      try (var files = Files.list(home)) {
         assertEquals(0,files.count());
      }
   }

   @Test
   void evaluationKeyIsAskedForAndChecked() throws Exception {
      JFrame frame = start();
      assertFalse(button(frame,"Continue").isEnabled());
      type(frame,0,"Ann");
      assertFalse(button(frame,"Continue").isEnabled());
      // Surrounding spaces count as text here but are trimmed when carried to the next page.
      type(frame,1," Acme ");
      assertTrue(button(frame,"Continue").isEnabled());
      click(frame,"Continue");
      // Key page fields: user, company, Product ID 1-1 for product 1 version 1, and an empty key.
      assertEquals(List.of("Ann","Acme","1-1",""),texts(frame));
      assertEquals("https://examplesoft.example/eval_register.php?user=Ann&company=Acme&code=1-1",printed(button(frame,"Get key")::doClick));
      assertFalse(button(frame,"Register").isEnabled());
      assertEquals("You must enter a registration key",register(frame));
      type(frame,3,"0123456789abcdef");
      assertTrue(button(frame,"Register").isEnabled());
      assertEquals("Invalid key",register(frame));
      // passes the check digit but names another product
      type(frame,3,"1360");
      assertEquals("Invalid key",register(frame));
      assertNothingSaved();
      assertTrue(handled.isEmpty());
   }

   @Test
   void licenceNumberOnEval1LeadsToTheFullKeyPage() throws Exception {
      JFrame frame = start();
      type(frame,0,"Ann");
      type(frame,1,"Acme");
      // Text that the licence decoding turns to zero is refused with a dialog, and eval1 keeps its
      // fields.
      type(frame,2,"abc");
      assertEquals("Invalid licence number",dialogMessage(button(frame,"Continue")::doClick));
      assertEquals(List.of("Ann","Acme","abc"),texts(frame));
      // Enter in a field presses the page's default button
      type(frame,2,"12345");
      // Enter posts an action event; FieldActionListener validates the page and clicks its enabled
      // default button, Continue.
      onEdt(() -> {
         find(frame,JTextField.class).get(2).postActionEvent();
         return null;
      });
      // With a licence number, eval1 leads to the full key page, carrying it into the licence
      // field.
      assertEquals(List.of("Ann","Acme","1-1","12345",""),texts(frame));
   }

   @Test
   void fullKeyIsAskedForAndChecked() throws Exception {
      JFrame frame = show("full1");
      assertEquals("https://examplesoft.example/purchase.php?product=1",printed(button(frame,"Purchase")::doClick));
      type(frame,0,"Ann");
      type(frame,1,"Acme");
      type(frame,2,"1.5");
      assertEquals("Invalid licence number",dialogMessage(button(frame,"Continue")::doClick));
      type(frame,2,"12345");
      click(frame,"Continue");
      assertEquals(List.of("Ann","Acme","1-1","12345",""),texts(frame));
      assertEquals("https://examplesoft.example/full_register.php?user=Ann&company=Acme&code=1-1&licence=12345",printed(button(frame,"Get key")::doClick));
      assertFalse(button(frame,"Register").isEnabled());
      type(frame,4,"1360");
      assertEquals("Invalid key",register(frame));
      assertNothingSaved();
   }

   @Test
   void reminderLeadsToTheLicencePage() throws Exception {
      JFrame frame = show("remind");
      // The reminder page is shown directly, and its first label states the days left.
      assertTrue(find(frame,JLabel.class).get(0).getText().contains("will expire in 3 days"));
      click(frame,"Yes");
      assertTrue(button(frame,"Purchase").isShowing());
   }

   @Test
   void cancelEscapeAndCloseStopAnUnregisteredProduct() throws Throwable {
      // Cancel, Escape and closing the window each exit with status 9 without calling the handler,
      // each on a new window from start.
      JFrame frame = start();
      assertEquals(9,exitStatus(() -> click(frame,"Cancel")));
      JFrame escaped = start();
      assertEquals(9,exitStatus(() -> onEdt(() -> {
         JComponent root = escaped.getRootPane();
         // Runs the action bound to Escape in the root pane's maps, as a key press would.
         Object key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0));
         root.getActionMap().get(key).actionPerformed(null);
         return null;
      })));
      JFrame closed = start();
      assertEquals(9,exitStatus(() -> onEdt(() -> {
         closed.dispatchEvent(new WindowEvent(closed,WindowEvent.WINDOW_CLOSING));
         return null;
      })));
      assertTrue(handled.isEmpty());
   }
}
