/*
 * Holds product, version, name and continuation handler so that Registration.enforceRegistration
 * can run later through the Runnable interface; run passes them on unchanged.
 */
package app.registration;

/*** Task that runs {@link Registration#enforceRegistration} with the stored arguments. */
final class ShowDialogTask implements Runnable {

   private int product;
   private int productVersion;
   private String productName;
   private ContinuationHandler callback;

   ShowDialogTask(int product,int productVersion,String productName,ContinuationHandler callback) {
      this.product = product;
      this.productVersion = productVersion;
      this.productName = productName;
      this.callback = callback;
   }

   public final void run() {
      Registration.enforceRegistration(product,productVersion,productName,callback);
   }
}
