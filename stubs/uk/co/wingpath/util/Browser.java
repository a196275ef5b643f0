// Stand-in for the maker's uk.co.wingpath.util library, which is not to be had: only the member that
// the registration calls, written from its callers.
package uk.co.wingpath.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

public class Browser {

   /*** Opens the address in the desktop's browser; where there is none, prints the address. */
   public static void open(URI uri) {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
         try {
            Desktop.getDesktop().browse(uri);
            return;
         }
         catch (IOException e) { // print it instead
         }
      }
      System.out.println(uri);
   }
}
