package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FileWriterUtilTest {

    @Test
    void loadsFileFromUrlWithItsMetaData() throws IOException {
        // larger than the 16 KB read buffer
        byte[] body = new byte[40_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 251);
        }
        byte[] text = "без имени".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/report")) {
                ex.getResponseHeaders().add("Content-Type", "application/pdf");
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report 1.pdf\"");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (path.equals("/text")) {
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
                ex.sendResponseHeaders(200, 0); // chunked: no length
                ex.getResponseBody().write(text);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            FileMetaData file = FileWriterUtil.loadFileFromUrlToByteArray(base + "/report");
            assertEquals("application/pdf", file.getContentType());
            assertEquals(body.length, file.getContentLength());
            assertEquals(200, file.getResponseCode());
            assertEquals("report 1.pdf", file.getFileName());
            assertArrayEquals(body, file.getContent());

            file = FileWriterUtil.loadFileFromUrlToByteArray(base + "/text");
            assertEquals("text/plain; charset=UTF-8", file.getContentType());
            assertEquals(-1, file.getContentLength());
            assertNull(file.getFileName());
            assertArrayEquals(text, file.getContent());

            assertThrows(IOException.class,
                    () -> FileWriterUtil.loadFileFromUrlToByteArray(base + "/missing"));
        } finally {
            server.stop(0);
        }
    }
}
