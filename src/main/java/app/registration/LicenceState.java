package app.registration;

/*** Registration of a product, as read from or written to the registration files. */
final class LicenceState {

   // status: 0 nothing registered yet, 1 files damaged or not matching,
   // 2 evaluation running, 3 evaluation ended, 4 full licence, 5 shown as full1
   int product;
   int version;
   int status;
   LicenceKey key;
   // user and company that the key is registered to
   String user = "";
   String company = "";
   // user and company as entered on the pages
   String enteredUser = "";
   String enteredCompany = "";
   // read from the home folder rather than the registration folder
   boolean fromHome;
   // stamp carried by the file times, and the stamps an hour either side
   int stamp;
   int earlierStamp;
   int laterStamp;
   int extra;

   LicenceState(int product,int version) {
      this.product = product;
      this.version = version;
   }

   /**
    * The key object is shared with other, not copied.
    */
   final void copyFrom(LicenceState other) {
      product = other.product;
      version = other.version;
      status = other.status;
      key = other.key;
      user = other.user;
      company = other.company;
      enteredUser = other.enteredUser;
      enteredCompany = other.enteredCompany;
      fromHome = other.fromHome;
      stamp = other.stamp;
      earlierStamp = other.earlierStamp;
      laterStamp = other.laterStamp;
      extra = other.extra;
   }

   /*** Sets the status from the key. */
   final void activate() {
      // key must be set, since a null key throws here; this method never sets status 5.
      if (key.type == LicenceKey.FULL)
         status = 4;
      else if (key.type == LicenceKey.EVALUATION)
         status = key.isExpired() ? 3 : 2;
      else
         status = 0;
   }

   /*** Makes a key of this product that holds no licence. */
   final void newKey() {
      // checksum, trialDays and reference stay 0.
      key = new LicenceKey();
      key.product = product;
      key.version = version;
      key.type = LicenceKey.NONE;
      key.day = stamp;
      key.extra = extra;
   }

   /*** Gets the Product ID: product and version, and the reference of the previous version's full licence. */
   final String productIdFor(LicenceState previous) {
      // Product 1 version 1 gives "1-1"; with a previous licence of reference 42 it gives
      // "1-1-42".
      String id = product + "-" + version;
      if (previous != null)
         id += "-" + previous.key.reference;
      return id;
   }
}
