/*
 * Keeps two integers, timestamp and offset, inside a custom skRP chunk of the image/down.png entry
 * in the JAR file that the class loader serves that resource from. loadImage opens the JAR
 * read-write, reads the entry, walks its chunks with CRC checks and copies both values into the
 * static fields. saveImage writes the fields back into the same chunk, recomputes its CRC and
 * rewrites the entry in place. All state is static and shared, so saveImage does nothing until
 * loadImage has found the entry; closeArchive resets that state.
 */
package app.registration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/*** Stores some data in an image inside the application's JAR file. */
class ImageStore {

   // values to be stored in the image
   static int timestamp;
   static int offset;

   private ImageStore() {
   }
   
   /*** current archive file */
   private static ArchiveFile archive = null;
   /*** entry holding the image */
   private static ZipLocalEntry entry = null;
   /*** contents of image file */
   private static byte[] data = null;
   /*** position of the chunk holding the stored values */
   private static int position = 0;

   private static int readBigEndianInt(int k) {
      return ((data[k] & 0xff) << 24) | ((data[k + 1] & 0xff) << 16) | ((data[k + 2] & 0xff) << 8) | (data[k + 3] & 0xff);
   }

   private static int readObfuscatedInt(int k) {
      return ((data[k + 3] ^ 0x4a) & 0xff) | (((data[k + 1] ^ 0xb2) & 0xff) << 8) | (((data[k] ^ 0x31) & 0xff) << 16) | (((data[k + 2] ^ 0x78) & 0xff) << 24);
   }

   private static void writeObfuscatedInt(int k,int x) {
      data[k + 3] = (byte)(x ^ 0x4a);
      data[k + 1] = (byte)((x >> 8) ^ 0xb2);
      data[k] = (byte)((x >> 16) ^ 0x31);
      data[k + 2] = (byte)((x >> 24) ^ 0x78);
   }

   /**
    * Reflected CRC-32 with polynomial 0xedb88320 and all bits inverted at start and end, the
    * checksum PNG stores after each chunk.
    */
   private static int crc32(int position,int length) {
      int crc = -1;
      for (int i = 0; i < length; i++) {
         crc = crc ^ (data[position + i] & 0xff);
         for (int j = 0; j < 8; j++) {
            if ((crc & 1) != 0) {
               crc = (crc >>> 1) ^ 0xedb88320;
            }
            else {
               crc = crc >>> 1;
            }
         }
      }
      return ~crc;
   }

   static void openArchive() throws FileNotFoundException {
      if (archive == null) {
         URL url = Registration.class.getClassLoader().getResource("image/down.png");
         if (url == null) throw new FileNotFoundException("JAR file");
         // e.g. a path of file:/opt/app.jar!/image/down.png loses file: and everything from !
         // onwards, leaving /opt/app.jar; only %20 is unescaped.
         String pathName = url.getPath().replace("%20"," ");
         if (pathName.startsWith("file:")) pathName = pathName.substring(5);
         int exPos = pathName.indexOf("!");
         if (exPos >= 0) pathName = pathName.substring(0,exPos);
         archive = new ArchiveFile(pathName,"rw");
      }
   }

   static void loadImage() throws IOException {
      openArchive();
      if (entry == null) {
         entry = archive.findEntry("image/down.png");
         if (entry == null) throw new IOException();
         // load contents of zip file entry
         data = entry.readData();
         // Chunks begin after the 8-byte PNG signature; each is length, type, data and CRC, hence
         // the 12 bytes added to the length.
         position = 8;
         while (position <= data.length - 12) {
            int chunkLength = readBigEndianInt(position);
            if (position + chunkLength + 12 > data.length) throw new IOException();
            int chunkType = readBigEndianInt(position + 4);
            int crc = crc32(position + 4,chunkLength + 4);
            if (crc != readBigEndianInt(position + chunkLength + 8)) throw new IOException();
            if (chunkType == 0x736B5250 /*skRP*/) {
               if (chunkLength != 8) throw new IOException();
               // read values
               timestamp = readObfuscatedInt(position + 8);
               offset = readObfuscatedInt(position + 12);
               // position stays on this chunk so that saveImage can write into it.
               return;
            }
            position += chunkLength + 12;
         }
         throw new IOException();
      }
   }

   static void saveImage() throws IOException {
      if (entry != null) {
         writeObfuscatedInt(position + 8,timestamp);
         writeObfuscatedInt(position + 12,offset);
         // The 12 bytes are the type plus the 8 data bytes; the CRC is stored big-endian right
         // after them.
         int crc = crc32(position + 4,12);
         data[position + 16] = (byte)(crc >> 24);
         data[position + 17] = (byte)(crc >> 16);
         data[position + 18] = (byte)(crc >> 8);
         data[position + 19] = (byte)crc;
         entry.writeData(data);
      }
   }
   
   static void closeArchive() {
      if (archive != null) {
         archive.close();
         archive = null;
         entry = null;
      }
   }
}
