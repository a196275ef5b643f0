/*
 * Holds the integer arithmetic behind licence numbers and registration keys. Licence numbers are
 * decoded by a modular multiplication modulo 2^64 − 59, followed by integer division by 101. Keys
 * become hex through a modular multiplication modulo 2^96 − 17 plus a check digit modulo 991, and
 * parseKey inverts toHexKey for values below the key modulus. crc16OfText gives a case-insensitive
 * 16-bit checksum of the letters in a name. All methods are static.
 */
package app.registration;

import java.math.BigInteger;

/*** Encodes and decodes long numbers. */
final class KeyMath {

   static final BigInteger TWO = BigInteger.valueOf(2);
   static final BigInteger TEN = BigInteger.valueOf(10);
   static final BigInteger TWENTY = BigInteger.valueOf(20);
   static final BigInteger CHECK_DIVISOR = BigInteger.valueOf(10);
   static final BigInteger THOUSAND = BigInteger.valueOf(1000);
   static final BigInteger HUNDRED_THOUSAND = BigInteger.valueOf(100000);
   static final BigInteger TWO_16 = BigInteger.valueOf(1 << 16);
   static final BigInteger TWENTY_THOUSAND = BigInteger.valueOf(20000);
   static final BigInteger FIFTY = BigInteger.valueOf(50);
   static final BigInteger DIGIT_BASE = BigInteger.valueOf(10);
   static final BigInteger TWO_SHIFT = BigInteger.valueOf(2);
   static final BigInteger SIXTY_SEVEN = BigInteger.valueOf(67); // prime less than 100
   static final BigInteger HUNDRED_ONE = BigInteger.valueOf(101); // prime less than 1000
   static final BigInteger TEN_N = BigInteger.valueOf(10);
   static final BigInteger THREE = BigInteger.valueOf(3);
   static final BigInteger HUNDRED = BigInteger.valueOf(100);
   static final BigInteger THREE_Q = BigInteger.valueOf(3);
   
   /**
    * Computes 2^e − x exactly; e.g. (64, 59) gives the licence modulus and (96, 17) the key
    * modulus.
    */
   private static BigInteger twoPowerMinus(int e,int x) {
      BigInteger BX = BigInteger.valueOf(x);
      BigInteger B2 = BigInteger.valueOf(2);
      return B2.pow(e).subtract(BX);
   }

   /*** large multiplier for Licence Number encoding */
   private static BigInteger encodeMultiplier = new BigInteger("13891176665706064842");
   /*** large modulus for Licence Number encoding */
   static final BigInteger encodeModulus = twoPowerMinus(64,59);
   /*** multiplier to decode Licence Number */
   static final BigInteger decodeMultiplier = encodeMultiplier.modInverse(KeyMath.encodeModulus);

   /*** large multiplier for Key encoding */
   static final BigInteger keyMultiplier = new BigInteger("73268029776996600788346432152");
   /*** large modulus for Key encoding */
   static final BigInteger keyModulus = twoPowerMinus(96,17);
   /*** multiplier to decode Key */
   static final BigInteger keyInverse = keyMultiplier.modInverse(keyModulus);

   private static BigInteger checkModulus = BigInteger.valueOf(991);

   /**
    * Multiplying by decodeMultiplier modulo encodeModulus reverses a multiplication by
    * encodeMultiplier, and the remainder of the division by 101 is dropped. Non-numeric text
    * yields zero instead of an exception.
    */
   static BigInteger decodeLicenceNumber(String numText) {
      try {
         BigInteger n = new BigInteger(numText);
         BigInteger dn = n.multiply(KeyMath.decodeMultiplier);
         BigInteger fp = dn.mod(KeyMath.encodeModulus);
         BigInteger code = fp.divide(HUNDRED_ONE);
         return code;
      }
      catch (NumberFormatException ex) { // invalid
         return BigInteger.ZERO;
      }
   }

   /*** Expands value into one with check digit. */
   static BigInteger applyCheckDigit(BigInteger value) {
      // e.g. 5000 mod 991 = 45, so the result is 5000 × 991 + 45 = 4955045.
      BigInteger check = value.mod(checkModulus);
      return value.multiply(checkModulus).add(check);
   }

   /*** Strips value from one with valid check digit. */
   static BigInteger verifyCheckDigit(BigInteger value) {
      // e.g. 4955045 splits into 5000 and 45, and since 5000 mod 991 is 45 it returns 5000; any
      // other remainder gives null.
      BigInteger check = value.mod(checkModulus);
      BigInteger result = value.divide(checkModulus);
      if (!check.equals(result.mod(checkModulus)))
         return null;
      return result;
   }

   static String toHexKey(BigInteger value) {
      return applyCheckDigit(value.multiply(keyMultiplier).mod(keyModulus)).toString(16);
   }

   /**
    * Reverses toHexKey: it checks and strips the check digit, then multiplies by keyInverse modulo
    * keyModulus; text that is not hex or fails the check gives null.
    */
   static BigInteger parseKey(String keyText) {
      try {
         BigInteger value = new BigInteger(keyText,16);
         value = verifyCheckDigit(value);
         if (value == null) return null;
         return value.multiply(keyInverse).mod(keyModulus);
      }
      catch (NumberFormatException ex) {
         return null;
      }
   }
   
   /*** Calculates a CRC-16 of the letters in the input string. */
   static int crc16OfText(String text) {
      // Uses CRC-16 with reflected polynomial 0xA001 and a zero start value, fed only letters a–z
      // after lower-casing, so "Acme Ltd" and "acmeltd" give the same result.
      int crc = 0;
      text = text.toLowerCase();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c >= 'a' && c <= 'z') {
            crc = crc ^ (int)c;
            for (int j = 0; j < 8; j++) {
               if ((crc & 0x00000001) != 0) {
                  crc = (crc >> 1) ^ 0x0000A001;
               }
               else {
                  crc = crc >> 1;
               }
            }
         }
      }
      return crc % 0x00010000;
   }
}
