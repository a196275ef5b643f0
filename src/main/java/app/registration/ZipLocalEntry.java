/*
 * Reads the local header of one ZIP entry and reads or overwrites that entry's bytes in place.
 * readData rejects bytes that do not match the header CRC, and writeData patches the CRC after
 * writing. Since the CRC is compared with the raw bytes, reads succeed only for entries stored
 * without compression.
 */
package app.registration;

import java.io.IOException;
import java.util.zip.CRC32;

/*** Local file entry in a ZIP file. */
final class ZipLocalEntry {

   private final long offset;
   final int flags;
   private final int signature;
   int crc;
   int dataSize;
   final int nameLength;
   final int extraLength;
   private ArchiveFile archive;

   ZipLocalEntry(ArchiveFile archive,long offset) throws IOException {
      this.archive = archive;
      this.offset = offset;
      archive.file.seek(offset);
      // read and decode first 30 bytes
      signature = ArchiveFile.readInt(archive);
      if (signature != 0x4034b50) throw new IOException("Invalid signature: " + Integer.toHexString(signature));
      ArchiveFile.readUnsignedShort(archive);
      flags = ArchiveFile.readUnsignedShort(archive);
      // Skips compression method, modification time and date.
      ArchiveFile.readUnsignedShort(archive);
      ArchiveFile.readUnsignedShort(archive);
      ArchiveFile.readUnsignedShort(archive);
      crc = ArchiveFile.readInt(archive);
      // Stored size; the uncompressed size after it is skipped.
      dataSize = ArchiveFile.readInt(archive);
      ArchiveFile.readInt(archive);
      nameLength = ArchiveFile.readUnsignedShort(archive);
      extraLength = ArchiveFile.readUnsignedShort(archive);
      // skip file name
      ArchiveFile.skipBytes(archive,nameLength);
   }

   private static int crc32(byte[] data) {
      CRC32 crc = new CRC32();
      crc.reset();
      crc.update(data);
      return (int)crc.getValue();
   }

   final byte[] readData() throws IOException {
      byte[] data = new byte[dataSize];
      // Data follows the 30-byte fixed header, the name and the extra field.
      archive.file.seek(offset + 30 + nameLength + extraLength);
      archive.file.read(data);
      if (crc32(data) != crc)
         throw new IOException("bad crc");
      return data;
   }

   final void writeData(byte[] data) throws IOException {
      // The entry cannot grow in place.
      if (data.length > dataSize)
         throw new IOException("data too long");
      archive.file.seek(offset + 30 + nameLength + extraLength);
      archive.file.write(data);
      int crc = ZipLocalEntry.crc32(data);
      // The CRC field sits 14 bytes into the local header.
      archive.file.seek(offset + 14);
      ArchiveFile.writeInt(archive,crc);
   }
}
