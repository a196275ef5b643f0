package app.registration;

/*** Scheme by which the product continues once its registration has been checked. */
public interface ContinuationHandler {

   /*** Continues the product; full tells whether a full licence is registered. */
   public void handle(boolean full);
}
