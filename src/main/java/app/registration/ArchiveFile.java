/*
 * Locates a named entry's local header in a ZIP file by reading the central directory through
 * RandomAccessFile, and supplies little-endian read, write and skip helpers. findEntry searches
 * backwards for the end-of-central-directory record, jumps to the directory and compares each
 * header's raw name bytes with the UTF-8 form of the name. All helpers share the file pointer, so
 * each read depends on where the previous one left it.
 */
package app.registration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/*** ZIP file opened for reading and writing its entries in place. */
final class ArchiveFile {

   final RandomAccessFile file;

   ArchiveFile(String path,String mode) throws FileNotFoundException {
      file = new RandomAccessFile(path,mode);
   }

   /*** Finds the local entry of the named file through the central directory; null where there is none. */
   final ZipLocalEntry findEntry(String name) throws IOException {
      // find the end of central directory record, which may be followed by a comment
      long end = file.length() - 22;
      // A ZIP comment runs to at most 65535 bytes, which bounds the backward search; a file under
      // 22 bytes starts below the bound and is refused.
      long stop = Math.max(0,end - 65535);
      while (true) {
         if (end < stop) throw new IOException("Not a ZIP file");
         file.seek(end);
         if (readInt(this) == 0x6054b50) break;
         end--;
      }
      // Ten bytes into the record is the total entry count; past the four-byte directory size
      // comes the directory's start offset, taken as unsigned.
      file.seek(end + 10);
      int count = readUnsignedShort(this);
      skipBytes(this,4);
      file.seek(readInt(this) & 0xffffffffL);
      byte[] wanted = name.getBytes(StandardCharsets.UTF_8);
      for (int i = 0; i < count; i++) {
         if (readInt(this) != 0x2014b50) throw new IOException("Invalid central directory");
         skipBytes(this,24);
         int nameLength = readUnsignedShort(this);
         int extraLength = readUnsignedShort(this);
         int commentLength = readUnsignedShort(this);
         // Skips the disk and attribute fields to reach the local header offset.
         skipBytes(this,8);
         long offset = readInt(this) & 0xffffffffL;
         byte[] entryName = new byte[nameLength];
         file.readFully(entryName);
         if (Arrays.equals(entryName,wanted))
            return new ZipLocalEntry(this,offset);
         skipBytes(this,extraLength + commentLength);
      }
      return null;
   }

   final void close() {
      try {
         file.close();
      }
      catch (IOException e) { // ignore
      }
   }

   static int readInt(ArchiveFile archive) throws IOException {
      return Integer.reverseBytes(archive.file.readInt());
   }

   static int readUnsignedShort(ArchiveFile archive) throws IOException {
      return Short.reverseBytes(archive.file.readShort()) & 0xffff;
   }

   static void skipBytes(ArchiveFile archive,int n) throws IOException {
      archive.file.seek(archive.file.getFilePointer() + n);
   }

   static void writeInt(ArchiveFile archive,int x) throws IOException {
      archive.file.writeInt(Integer.reverseBytes(x));
   }
}
