package app.registration;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/*** Base of the tests: a new home folder each test, and ways to drive the window as a user would. */
abstract class TestSupport {

   @TempDir
   Path home;
   /**
    * Each value the handler is given is appended here, in the order given.
    */
   final List<Boolean> handled = new ArrayList<>();
   final ContinuationHandler handler = handled::add;

   @BeforeEach
   void newHome() {
      // Code that reads user.home then sees this test's own empty folder, not files left by a
      // former test.
      System.setProperty("user.home",home.toString());
   }

   @AfterEach
   void closeWindows() throws Exception {
      onEdt(() -> {
         // A frame left showing here would be the one showingFrame finds in the next test.
         for (Frame f : Frame.getFrames()) f.dispose();
         return null;
      });
   }

   static <T> T onEdt(Callable<T> task) throws Exception {
      // A list is used because the lambda cannot assign a local. invokeAndWait returns only after
      // the task ran, so get(0) holds its value; an exception arrives wrapped in an
      // InvocationTargetException.
      List<T> result = new ArrayList<>();
      EventQueue.invokeAndWait(() -> {
         try {
            result.add(task.call());
         }
         catch (Exception e) {
            throw new RuntimeException(e);
         }
      });
      return result.get(0);
   }

   /*** Runs the action, with what it posts to the event thread; gives the status it exits with, or null. */
   static Integer exitStatus(Executable action) throws Throwable {
      Integer[] status = new Integer[1];
      // Allows every permission except exit. An exit is recorded and turned into an exception, so
      // the test JVM keeps running.
      System.setSecurityManager(new SecurityManager() {
         @Override public void checkPermission(Permission p) { }
         @Override public void checkExit(int s) {
            status[0] = s;
            throw new SecurityException("exit " + s);
         }
      });
      try {
         try {
            action.execute();
         }
         catch (Throwable e) {
            if (status[0] == null) throw e; // else exited, maybe on the event thread
         }
         // Waits only for what the action posted to the event thread before this call.
         EventQueue.invokeAndWait(() -> { });
      }
      finally {
         System.setSecurityManager(null);
      }
      return status[0];
   }

   /*** Runs the action on the event thread and gives the message of the dialog that it shows, closing it. */
   static String dialogMessage(Runnable action) throws Exception {
      // invokeLater, because a modal dialog blocks the action until it is closed, so invokeAndWait
      // would never return. Polling lasts at most 200 × 50 ms, which is 10 seconds.
      EventQueue.invokeLater(action);
      for (int i = 0; i < 200; i++) {
         for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
               // Takes the first component of the content pane to be the JOptionPane.
               JOptionPane pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
               // Closing the dialog lets the action return, and the empty task then waits for the
               // rest of it.
               EventQueue.invokeAndWait(w::dispose);
               EventQueue.invokeAndWait(() -> { });
               return String.valueOf(pane.getMessage());
            }
         }
         Thread.sleep(50);
      }
      fail("no dialog shown");
      // Never reached because fail throws, but the compiler needs a return.
      return null;
   }

   /*** Runs the action on the event thread and gives what it prints. */
   static String printed(Runnable action) throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream old = System.out;
      System.setOut(new PrintStream(out,true));
      try {
         // Catches only what is printed before the action returns. trim drops the newline that
         // println adds.
         EventQueue.invokeAndWait(action);
      }
      finally {
         System.setOut(old);
      }
      return out.toString().trim();
   }

   /*** Starts as a product does, and gives the window shown. */
   JFrame start() throws Exception {
      Registration.verifyAndShow(1,1,"Example",handler);
      // This task runs after whatever the call posted to the event thread, so a window shown that
      // way is found.
      return showingFrame();
   }

   static JFrame showingFrame() throws Exception {
      return onEdt(() -> {
         for (Frame f : Frame.getFrames())
            if (f.isShowing()) return (JFrame)f;
         return null;
      });
   }

   /*** The texts of the fields on the page shown. */
   static List<String> texts(JFrame frame) throws Exception {
      return onEdt(() -> {
         List<String> texts = new ArrayList<>();
         for (JTextField f : find(frame,JTextField.class)) texts.add(f.getText());
         return texts;
      });
   }

   /**
    * The index counts only showing text fields, in the order find gives.
    */
   static void type(JFrame frame,int field,String text) throws Exception {
      onEdt(() -> {
         find(frame,JTextField.class).get(field).setText(text);
         return null;
      });
   }

   static AbstractButton button(JFrame frame,String text) throws Exception {
      return onEdt(() -> {
         for (AbstractButton b : find(frame,AbstractButton.class))
            if (b.getText().equals(text)) return b;
         // Null when no showing button has the text, and click then throws NullPointerException.
         return null;
      });
   }

   static void click(JFrame frame,String text) throws Exception {
      AbstractButton b = button(frame,text);
      EventQueue.invokeAndWait(b::doClick);
   }

   /*** The showing components of a type, in order. */
   static <T> List<T> find(Container c,Class<T> type) {
      List<T> found = new ArrayList<>();
      for (Component child : c.getComponents()) {
         // Hidden components, and everything inside them, are skipped. A component that matches is
         // not searched further.
         if (!child.isShowing()) continue;
         if (type.isInstance(child)) found.add(type.cast(child));
         else if (child instanceof Container) found.addAll(find((Container)child,type));
      }
      return found;
   }
}
