// Stand-in for the maker's uk.co.wingpath.io library, which is not to be had: only the member that
// the registration calls, written from its callers.
package uk.co.wingpath.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SerialConnection {

   /*** Sets the DOS hidden attribute of a file where the file system has one. */
   public static void setHidden(String path,boolean hidden) {
      try {
         Files.setAttribute(Paths.get(path),"dos:hidden",hidden);
      }
      catch (IOException | UnsupportedOperationException e) {
         // no DOS attributes here: the leading dot of the name already hides the file
      }
   }
}
