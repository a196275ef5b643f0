package app.registration;

/*** Task that updates the time values stored in the image file. */
final class TimeSyncTask implements Runnable {

   public final void run() {
      // Seconds since the epoch, truncated to int.
      int sysSeconds = (int)(System.currentTimeMillis() / 1000);
      int diff = sysSeconds - Registration.startSeconds;
      // All errors are ignored, so this task never throws.
      try {
         // Locks on the class because ImageStore keeps its state in static fields. The timestamp
         // only ever moves forward.
         synchronized (ImageStore.class) {
            // get current image
            ImageStore.loadImage();
            // subtract elapsed time
            ImageStore.offset -= diff;
            // advance timestamp to present
            if (sysSeconds > ImageStore.timestamp)
               ImageStore.timestamp = sysSeconds;
            // update image
            ImageStore.saveImage();
            ImageStore.closeArchive();
         }
      }
      catch (Exception e) { // ignore
      }
   }
}
