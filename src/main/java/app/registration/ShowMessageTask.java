package app.registration;

/*** Task that runs {@link Registration#verifyAndShow} with the stored arguments. */
final class ShowMessageTask implements Runnable {

   private int code;
   private int flags;
   private String message;
   private ContinuationHandler callback;

   ShowMessageTask(int code,int flags,String message,ContinuationHandler callback) {
      this.code = code;
      this.flags = flags;
      this.message = message;
      this.callback = callback;
   }

   public final void run() {
      Registration.verifyAndShow(code,flags,message,callback);
   }
}
