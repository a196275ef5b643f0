package app.registration;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/*** Registration key: one number below {@link KeyMath#keyModulus} whose bit fields hold the registration. */
final class LicenceKey {

   // key types
   static final int NONE = 0;
   /**
    * Type 3 fits the 2-bit field, but isWellFormed refuses it.
    */
   static final int EVALUATION = 1;
   static final int FULL = 2;

   // bit fields, from the lowest bits up
   int product;    // 6 bits
   int version;    // 4 bits
   int type;       // 2 bits
   int day;        // 7 bits: the stamp (0..66) carried by the times of the registration files
   int checksum;   // 16 bits: KeyMath.crc16OfText of user and company
   int trialDays;  // 16 bits: day since 1970 on which the key ends
   int reference;  // 30 bits
   int extra;      // 15 bits

   /**
    * No field is wider than 30 bits, so intValue keeps the whole field before masking.
    */
   private static int field(BigInteger value,int shift,int bits) {
      return value.shiftRight(shift).intValue() & ((1 << bits) - 1);
   }

   private static BigInteger append(BigInteger value,int field,int bits) {
      // Each field is masked to its width, so an out-of-range value loses its high bits instead of
      // spilling into the next field.
      return value.shiftLeft(bits).or(BigInteger.valueOf(field & ((1 << bits) - 1)));
   }

   /*** Decodes a key from its text; null where the text is no key. */
   static LicenceKey parse(String text) {
      BigInteger value = KeyMath.parseKey(text);
      if (value == null) return null;
      LicenceKey key = new LicenceKey();
      // The fields fill 96 bits in all, from product at bit 0 up to extra at bits 81 to 95.
      key.product = field(value,0,6);
      key.version = field(value,6,4);
      key.type = field(value,10,2);
      key.day = field(value,12,7);
      key.checksum = field(value,19,16);
      key.trialDays = field(value,35,16);
      key.reference = field(value,51,30);
      key.extra = field(value,81,15);
      return key;
   }

   /*** Decodes a key from the bytes written by {@link #toBytes}. */
   static LicenceKey parse(byte[] bytes) {
      return parse(new String(bytes,StandardCharsets.US_ASCII));
   }

   private BigInteger toNumber() {
      // Built from the top field down, so each append shifts the earlier fields left and product
      // ends in the lowest 6 bits, as parse expects.
      BigInteger value = BigInteger.valueOf(extra & 0x7fff);
      value = append(value,reference,30);
      value = append(value,trialDays,16);
      value = append(value,checksum,16);
      value = append(value,day,7);
      value = append(value,type,2);
      value = append(value,version,4);
      return append(value,product,6);
   }

   final String toText() {
      return KeyMath.toHexKey(toNumber());
   }

   final byte[] toBytes() {
      return toText().getBytes(StandardCharsets.US_ASCII);
   }

   final boolean isWellFormed() {
      // Stamps 67 to 127 fit the 7-bit field but are refused.
      return type <= FULL && day < 67;
   }

   final boolean isPermanent() {
      return type == FULL;
   }

   final boolean isEvaluation() {
      return type == EVALUATION;
   }

   /*** Tells whether the key's end day has passed. */
   final boolean isExpired() {
      return daysRemaining() <= 0;
   }

   /*** Days left until the key ends, counting today. */
   final int daysRemaining() {
      // Counts whole UTC days since 1970; when trialDays is today's day number this gives 1, and
      // the key ends as the next UTC day begins.
      return trialDays - (int)(System.currentTimeMillis() / 86400000L) + 1;
   }

   /*** Tells whether the key is registered to the product and version of the state, and to user and company. */
   final boolean verify(LicenceState state,String user,String company) {
      // The checksum covers user and company joined with no separator.
      return product == state.product && version == state.version && checksum == KeyMath.crc16OfText(user + company) && isWellFormed();
   }

   @Override
   public final boolean equals(Object other) {
      // Compares the packed numbers, so fields count as equal only as far as their bit widths
      // reach.
      return other instanceof LicenceKey && toNumber().equals(((LicenceKey)other).toNumber());
   }

   @Override
   public final int hashCode() {
      return toNumber().hashCode();
   }
}
