package app.registration;

/*** Scheme that can validate the data on a page. */
interface Validatable {

   /*** Validates the data on the page and enables buttons according to the data. */
   public void validate();
}
