package app.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

/*** Runs on the packaged JAR, which holds the usage time in image/down.png. */
class ImageStoreIT {

   @Test
   void usageTimeIsReadAndWrittenInTheJar() throws Exception {
      String jar = ImageStore.class.getProtectionDomain().getCodeSource().getLocation().getPath();
      assertTrue(jar.endsWith(".jar"),jar);
      ImageStore.loadImage();
      // The built JAR holds timestamp 0 and offset Integer.MAX_VALUE.
      assertEquals(0,ImageStore.timestamp);
      assertEquals(Integer.MAX_VALUE,ImageStore.offset);
      ImageStore.closeArchive();
      try {
         // Moving the start 100 seconds back makes the sync record at least 100 seconds of use.
         Registration.startSeconds -= 100;
         new TimeSyncTask().run();
         ImageStore.loadImage();
         assertTrue(ImageStore.timestamp >= Registration.startSeconds + 100);
         assertTrue(ImageStore.offset <= Integer.MAX_VALUE - 100);
         // java.util.zip still reads every entry, checking the stored ones' CRC
         try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
               in.readAllBytes();
         }
      }
      finally {
         // leave the JAR as it was built
         ImageStore.loadImage();
         // Restores the values the JAR was built with, so the test can run again.
         ImageStore.timestamp = 0;
         ImageStore.offset = Integer.MAX_VALUE;
         ImageStore.saveImage();
         ImageStore.closeArchive();
      }
   }
}
