/*
 * Tests ZipUtil's two paths. A string array is gzipped as a serialized object and read back. A
 * byte stream is packed into a zip archive with one named entry.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class ZipUtilTest {

    @Test
    void gzipsStringsAndReadsThemBack() throws Exception {
        String[] strings = {"один", "", null, "two"};
        byte[] gz = ZipUtil.stringsToGZipedByteArray(strings);
        // Null and empty elements and Cyrillic text survive the round trip.
        assertArrayEquals(strings, ZipUtil.gzipedByteArrayToStrings(gz));

        // Plain bytes are not gzip, so reading fails with IOException.
        assertThrows(IOException.class, () -> ZipUtil.gzipedByteArrayToStrings(strings[3].getBytes()));
        // gzip of another serialized type
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos))) {
            oos.writeObject(42);
        }
        // Valid gzip holding a serialized Integer fails the cast to a string array.
        assertThrows(ClassCastException.class, () -> ZipUtil.gzipedByteArrayToStrings(bos.toByteArray()));
    }

    @Test
    void zipsByteArrayAsSingleEntry() throws IOException {
        // 5000 repeats compress well, so the size check below shows the data is deflated rather
        // than stored.
        byte[] data = "строка\n".repeat(5000).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(data);
        byte[] zip = ZipUtil.zipByteArrayStream(in, "папка/файл.txt");
        assertTrue(zip.length < data.length / 10);

        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e = zis.getNextEntry();
            // The entry name, with a folder and Cyrillic letters, comes back unchanged, and it is
            // the only entry.
            assertEquals("папка/файл.txt", e.getName());
            assertArrayEquals(data, zis.readAllBytes());
            assertNull(zis.getNextEntry());
        }
    }
}
