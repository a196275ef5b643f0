package app.registration;

/*** Task that runs {@link Registration#enforceRegistration} with the stored arguments. */
final class ShowDialogTask implements Runnable {

   private int code;
   private int flags;
   private String message;
   private ContinuationHandler callback;

   ShowDialogTask(int code,int flags,String message,ContinuationHandler callback) {
      this.code = code;
      this.flags = flags;
      this.message = message;
      this.callback = callback;
   }

   public final void run() {
      Registration.enforceRegistration(code,flags,message,callback);
   }
}
