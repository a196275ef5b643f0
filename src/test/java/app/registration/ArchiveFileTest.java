/*
 * Checks findEntry against a ZIP written by java.util.zip, and that loading the image fails
 * outside a JAR.
 */
package app.registration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveFileTest {

   @Test
   void findsStoredEntriesThroughTheCentralDirectory(@TempDir Path dir) throws Exception {
      byte[] png;
      try (InputStream in = getClass().getClassLoader().getResourceAsStream("image/down.png")) {
         png = in.readAllBytes();
      }
      String zip = dir.resolve("a.jar").toString();
      // One deflated and one stored entry, with an archive comment so the backward search must
      // pass over it.
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
         out.putNextEntry(new ZipEntry("first.txt"));
         out.write("deflated".getBytes());
         ZipEntry stored = new ZipEntry("image/down.png");
         // ZipOutputStream needs the size and CRC before it writes a stored entry's data.
         stored.setMethod(ZipEntry.STORED);
         stored.setSize(png.length);
         CRC32 crc = new CRC32();
         crc.update(png);
         stored.setCrc(crc.getValue());
         out.putNextEntry(stored);
         out.write(png);
         out.setComment("a comment after the central directory");
      }
      ArchiveFile archive = new ArchiveFile(zip,"r");
      try {
         // The stored entry's data comes back byte for byte, and a name not in the directory gives
         // null.
         assertArrayEquals(png,archive.findEntry("image/down.png").readData());
         assertNull(archive.findEntry("image/wings.png"));
      }
      finally {
         archive.close();
      }
   }

   @Test
   void refusesAFileThatIsNoZip() throws Exception {
      // run from the classes folder, image/down.png lies in no JAR
      try {
         // Loading the image from a classes folder must fail with IOException rather than return.
         assertThrows(IOException.class,ImageStore::loadImage);
      }
      finally {
         ImageStore.closeArchive();
      }
   }
}
