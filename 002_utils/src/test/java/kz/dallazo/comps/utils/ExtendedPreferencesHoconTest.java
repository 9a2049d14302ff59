/*
 * Tests ExtendedPreferencesHocon in three ways: reading a conf file named after the application
 * node from a configured directory, from the working directory of a child JVM that runs this
 * class's main, and from a Config passed to the constructor. The checks cover typed getters,
 * defaults for missing keys, substitution, sub-configs and rejected date formats.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.List;

import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtendedPreferencesHoconTest {
	static final Path DIR = Path.of("target", "tprefs-conf").toAbsolutePath();

	static {
		// read by ExtendedPreferencesProps' static block, whose conf dirs the Hocon constructor searches
		System.setProperty("extended.props.dir", DIR.toString());
	}

	@Test
	void readsConfFileFromConfDir() throws IOException {
		Files.createDirectories(DIR);
		// The file name is the node name "tprefs" followed by "_extended_props.conf", and
		// "${base}/bin" must resolve to "/opt/bin".
		Files.writeString(DIR.resolve("tprefs_extended_props.conf"), String.join("\n", "base = /opt",
				"path = ${base}/bin", "n = 5", "flt = 2.5", "bytes = \"aGk=\"", "list = [1, 2]",
				"date = \"31.12.2024\"", "dt = \"31.12.2024 23:59:58\"", "sub { x = 1 }"));
		ExtendedPreferencesHocon p = new ExtendedPreferencesHocon() {
			@Override
			public String getApplicationNodeName() {
				return "tprefs";
			}
		};
		assertEquals("/opt/bin", p.get("path", null));
		assertEquals("d", p.get("none", "d"));
		assertEquals(5, p.getInt("n", 0));
		assertEquals(7, p.getInt("none", 7));
		assertEquals(2.5f, p.getFloat("flt", 0));
		assertEquals(3.5f, p.getFloat("none", 3.5f));
		assertArrayEquals("hi".getBytes(), p.getByteArray("bytes", null));
		byte[] def = {1};
		// With a missing key, the default array comes back as the same instance, not a copy.
		assertSame(def, p.getByteArray("none", def));
		assertEquals(List.of(1, 2), p.getIntList("list"));
		// A missing list key yields an empty list, while a missing date key throws, as the last
		// test shows.
		assertEquals(List.of(), p.getIntList("none"));
		assertEquals(LocalDate.of(2024, 12, 31), p.getLocalDate("date"));
		assertEquals(LocalDateTime.of(2024, 12, 31, 23, 59, 58), p.getLocalDateTime("dt"));
		ExtendedPreferencesHocon sub = p.getExtendedConfig("sub");
		assertEquals(1, sub.getInt("x", 0));
		// A sub-config keeps the parent's application node name.
		assertEquals("tprefs", sub.getApplicationNodeName());
	}

	/** Run in a child JVM by the test below: prints what node "tprefs_cwd" holds under "k". */
	public static void main(String[] args) {
		ExtendedPreferencesHocon p = new ExtendedPreferencesHocon() {
			@Override
			public String getApplicationNodeName() {
				return "tprefs_cwd";
			}
		};
		System.out.print(p.get("k", "none"));
	}

	@Test
	void readsConfFileFromWorkingDirectory(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("tprefs_cwd_extended_props.conf"), "k = cwd");
		// The child runs with the current runtime's java and classpath, and its working directory
		// is the temp dir, so the conf file can only be found there; stderr is inherited so the
		// child's failures appear in the test output.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), ExtendedPreferencesHoconTest.class.getName())
				.directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Stdout is read to the end before waitFor; "cwd" shows the file was found and read.
		assertEquals("cwd", new String(child.getInputStream().readAllBytes()));
		assertEquals(0, child.waitFor());
	}

	@Test
	void readsGivenConfigAndRejectsBadDates() {
		ExtendedPreferencesHocon p = new ExtendedPreferencesHocon(ConfigFactory.parseString("d = \"1.2.2024\"\nt = \"01.02.2024 10:00:00\"")) {
			@Override
			public String getApplicationNodeName() {
				return "cfg";
			}
		};
		assertEquals(LocalDateTime.of(2024, 2, 1, 10, 0), p.getLocalDateTime("t"));
		// "1.2.2024" has single-digit day and month, so getLocalDate rejects it, and
		// getLocalDateTime also rejects a value with no time part.
		assertThrows(DateTimeParseException.class, () -> p.getLocalDate("d"));
		assertThrows(DateTimeParseException.class, () -> p.getLocalDateTime("d"));
		assertThrows(ConfigException.Missing.class, () -> p.getLocalDate("none"));
	}
}
