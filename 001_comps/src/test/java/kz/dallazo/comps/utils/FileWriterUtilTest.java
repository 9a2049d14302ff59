/*
 * Runs FileWriterUtil against a local JDK HttpServer on a free port and a per-test temporary
 * directory. The server answers /report with a 40 000-byte PDF body and a quoted attachment name,
 * and /text with a chunked UTF-8 body and a blank name. It answers /page with cp1251 lines and
 * anything else with 404. The tests cover downloads with their metadata, saving a URL to a file,
 * loading a page in a charset, strict charset writing, reading lines, and copying and comparing
 * files.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class FileWriterUtilTest {
    /**
     * Tests pass both this Charset and the class's own CP_1251 constant, which exercises two
     * overload forms.
     */
    static final Charset CP1251 = Charset.forName("cp1251");
    // larger than the 16 KB read buffer
    static final byte[] body = new byte[40_000];
    static final byte[] text = "без имени".getBytes(StandardCharsets.UTF_8);
    static final byte[] page = "строка 1\r\nстрока 2\n".getBytes(CP1251);
    static HttpServer server;
    static String base;

    @TempDir
    Path dir;

    @BeforeAll
    static void startServer() throws IOException {
        // Byte values cycle with period 251, which does not divide 16 384, so a buffer chunk
        // written at the wrong offset would change the content.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/report")) {
                ex.getResponseHeaders().add("Content-Type", "application/pdf");
                // The quoted name contains a space, and it must come back whole as "report 1.pdf".
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report 1.pdf\"");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (path.equals("/text")) {
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                // a blank name is not taken
                ex.getResponseHeaders().add("Content-Disposition", "inline; filename=\" \"");
                ex.sendResponseHeaders(200, 0); // chunked: no length
                ex.getResponseBody().write(text);
            } else if (path.equals("/page")) {
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
            } else {
                // A 404 with length -1 sends no body, and the loaders turn it into an IOException.
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void loadsFileFromUrlWithItsMetaData() throws IOException {
        FileMetaData file = FileWriterUtil.loadFileFromUrlToByteArray(base + "/report");
        assertEquals("application/pdf", file.getContentType());
        assertEquals(body.length, file.getContentLength());
        assertEquals(200, file.getResponseCode());
        assertEquals("report 1.pdf", file.getFileName());
        assertArrayEquals(body, file.getContent());

        file = FileWriterUtil.loadFileFromUrlToByteArray(base + "/text");
        assertEquals("text/plain; charset=UTF-8", file.getContentType());
        // A chunked reply has no declared length, so the content length reads -1.
        assertEquals(-1, file.getContentLength());
        assertNull(file.getFileName());
        assertArrayEquals(text, file.getContent());

        assertThrows(IOException.class,
                () -> FileWriterUtil.loadFileFromUrlToByteArray(base + "/missing"));
    }

    @Test
    void savesUrlToFileAndLoadsPage() throws IOException {
        String f = dir.resolve("report.pdf").toString();
        FileWriterUtil.saveUrlToFile(base + "/report", f);
        assertArrayEquals(body, Files.readAllBytes(Path.of(f)));
        String missing = dir.resolve("missing").toString();
        // A failed download throws and creates no target file.
        assertThrows(IOException.class, () -> FileWriterUtil.saveUrlToFile(base + "/missing", missing));
        assertFalse(Files.exists(Path.of(missing)));

        // lines come back joined, without their terminators
        assertEquals("строка 1строка 2", FileWriterUtil.loadPageFromUrl(base + "/page", FileWriterUtil.CP_1251));
        // The overload without a charset decodes this UTF-8 body correctly.
        assertEquals("без имени", FileWriterUtil.loadPageFromUrl(base + "/text"));
    }

    @Test
    void savesAndReadsInCharset() throws IOException {
        String f = dir.resolve("a.txt").toString();
        String s = "Привет,\r\nмир €";
        FileWriterUtil.saveToFile(f, FileWriterUtil.CP_1251, s + s);
        // Passing the string before the Charset selects the other overload, which replaces the
        // file's content.
        FileWriterUtil.saveToFile(f, s, CP1251); // overwrites, not appends
        assertArrayEquals(s.getBytes(CP1251), Files.readAllBytes(Path.of(f)));
        assertEquals(s, FileWriterUtil.readFromFile(f, FileWriterUtil.CP_1251));

        // Kazakh letter not in cp1251: an error, not a '?'
        assertThrows(CharacterCodingException.class,
                () -> FileWriterUtil.saveToFile(f, FileWriterUtil.CP_1251, "қазақ"));
    }

    @Test
    void readsLinesDroppingBlankOnes() throws IOException {
        Path f = dir.resolve("lines.txt");
        // The file holds a line of a space and a tab, and an empty line, between two words.
        Files.writeString(f, "один\n \t\n\nдва\n", CP1251);
        String name = f.toString();
        // With false, both the whitespace-only line and the empty line are dropped.
        assertEquals(List.of("один", "два"), FileWriterUtil.readLinesFromFile(name, FileWriterUtil.CP_1251, false));
        assertEquals(List.of("один", " \t", "", "два"), FileWriterUtil.readLinesFromFile(name, CP1251, true));
    }

    @Test
    void copiesAndComparesFiles() throws IOException {
        Path src = dir.resolve("src.bin");
        Files.write(src, body);
        String s = src.toString();
        Path dst = dir.resolve("new/sub/dst.bin");
        String d = dst.toString();

        // A missing source and a directory source both return false, even with overwrite set, and
        // neither creates the target.
        assertFalse(FileWriterUtil.copyFile(dir.resolve("none").toString(), d, true));
        assertFalse(FileWriterUtil.copyFile(dir.toString(), d, true));
        assertFalse(Files.exists(dst));
        // The flag is false but the target is absent, so the copy succeeds and creates new/sub on
        // the way.
        assertTrue(FileWriterUtil.copyFile(s, d, false)); // makes the missing directories
        assertTrue(FileWriterUtil.compareFiles(src, dst));

        Files.write(dst, new byte[] {0});
        // The target now exists and overwrite is false, so the copy is refused and the target
        // keeps its single byte.
        assertFalse(FileWriterUtil.copyFile(s, d, false));
        assertArrayEquals(new byte[] {0}, Files.readAllBytes(dst));
        // dst is a prefix of src: only the length check tells them apart
        assertFalse(FileWriterUtil.compareFiles(d, s));
        assertTrue(FileWriterUtil.copyFile(s, d, true));
        assertArrayEquals(body, Files.readAllBytes(dst));

        byte[] other = body.clone();
        // Only the last byte changes, so the comparison must read to the end.
        other[body.length - 1]++;
        Files.write(dst, other);
        assertFalse(FileWriterUtil.compareFiles(s, d)); // same length, last byte differs
    }
}
