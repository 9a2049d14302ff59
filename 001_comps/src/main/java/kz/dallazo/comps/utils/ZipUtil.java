/*
 * Compresses data in memory. A String array can round-trip through Java object serialization
 * wrapped in gzip. Raw bytes can be packed as the single named entry of a zip archive. Every zip
 * helper ends in zipByteArrayToOutputStream: the ByteArrayOutputStream variants first copy that
 * buffer's contents, and zipByteArray collects the archive into a fresh in-memory buffer.
 */
package kz.dallazo.comps.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    public static byte[] stringsToGZipedByteArray(String[] strings) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        ObjectOutputStream oos = new ObjectOutputStream(gz);

        oos.writeObject(strings);
        oos.flush();
        // Closing before reading the buffer finishes the gzip stream and writes its trailer;
        // flushing alone leaves the compressed bytes incomplete.
        oos.close();
        return bos.toByteArray();
    }

    public static String[] gzipedByteArrayToStrings(byte[] bytes) throws IOException, ClassNotFoundException
    {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        GZIPInputStream gs = new GZIPInputStream(bis);
        ObjectInputStream ois = new ObjectInputStream(gs);

        // Throws ClassCastException if the serialized object is anything other than a String
        // array.
        String[] strings = (String[]) ois.readObject();

        ois.close();
        bis.close();
        return strings;
    }

    public static byte[] zipByteArrayStream(ByteArrayOutputStream is, String fileName) throws IOException
    {
        return zipByteArray(is.toByteArray(), fileName);
    }

    public static void zipByteArrayStreamToOutputStream(OutputStream os, ByteArrayOutputStream is, String fileName) throws IOException
    {
        zipByteArrayToOutputStream(os, is.toByteArray(), fileName);
    }

    public static byte[] zipByteArray(byte[] byteArray, String fileName) throws IOException
    {
        // The capacity is only a starting size; the buffer grows if the archive turns out larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(byteArray.length);

        zipByteArrayToOutputStream(baos, byteArray, fileName);

        return baos.toByteArray();
    }

    public static void zipByteArrayToOutputStream(OutputStream os, byte[] byteArray, String fileName) throws IOException
    {
        ZipOutputStream zos = new ZipOutputStream(os);
        ZipEntry entry = new ZipEntry(fileName);

        zos.putNextEntry(entry);
        zos.write(byteArray, 0, byteArray.length);
        // Closing the zip stream closes os as well, so callers must not expect it to stay open;
        // for a ByteArrayOutputStream, as in zipByteArray, close has no effect and its contents
        // stay readable.
        zos.close();
    }
}
