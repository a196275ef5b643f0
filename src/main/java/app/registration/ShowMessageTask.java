/*
 * Holds product, version, name and continuation handler so that Registration.verifyAndShow can run
 * later through the Runnable interface; run passes them on unchanged.
 */
package app.registration;

/*** Task that runs {@link Registration#verifyAndShow} with the stored arguments. */
final class ShowMessageTask implements Runnable {

   private int product;
   private int productVersion;
   private String productName;
   private ContinuationHandler callback;

   ShowMessageTask(int product,int productVersion,String productName,ContinuationHandler callback) {
      this.product = product;
      this.productVersion = productVersion;
      this.productName = productName;
      this.callback = callback;
   }

   public final void run() {
      Registration.verifyAndShow(product,productVersion,productName,callback);
   }
}
