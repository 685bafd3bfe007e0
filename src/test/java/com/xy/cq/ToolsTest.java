/*
 * Exercises the operator tools end to end: the Redis dump, load and clear mains run in this JVM
 * against the Redis database named in the configuration, while ClearDb, the generators and the map
 * viewers run as child java processes built by start from this JVM's launcher and class path.
 * Every Redis key a test writes contains the per-instance random tag, and every temporary server
 * tree is recorded in roots, so cleanUp can remove both after each test. The shared jedis
 * connection is opened once in start, after ServerFixture.start, and is used by all tests and by
 * cleanUp.
 */
package com.xy.cq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.xy.Platform;
import com.xy.map.triangulation.Delaunay;
import com.xy.map.triangulation.Polygon2;
import com.xy.map.triangulation.Triangle;
import com.xy.map.triangulation.WorldVertex;
import com.xy.math.Vector2f;

import jif.conf.ConfigData;
import jif.jedis.JedisClear;
import jif.jedis.JedisDump;
import jif.jedis.JedisDump2;
import jif.jedis.JedisLoad;
import jif.persist.impl.HibernateEntityManager;
import redis.clients.jedis.Jedis;

/**
 * Operator tools and generators, run as their users run them: the Redis tools' mains against the
 * Redis DB of config.xml, ClearDb and the generators as java processes from a server directory.
 */
public class ToolsTest {
	private static String host;
	private static int port;
	private static int db;
	private static Jedis jedis;
	private final List<Path> roots = new ArrayList<>();
	/**
	 * A fresh random hex tag for each test instance (JUnit 4 builds one instance per test method),
	 * below 2^24 so at most six hex digits; putting it in every key keeps tests apart and lets
	 * cleanUp find their keys with one pattern.
	 */
	private final String tag = "t" + Integer.toHexString(new Random().nextInt(1 << 24));

	@BeforeClass
	public static void start() throws Exception {
		ServerFixture.start();
		host = ConfigData.getConfiguration().getString("jedis.ip");
		port = ConfigData.getConfiguration().getInt("jedis.port");
		db = ConfigData.getConfiguration().getInt("jedis.dbID");
		jedis = new Jedis(host, port);
		// select switches this connection to the configured db index, so the tests read and write
		// the same database that redis() points the tools at.
		jedis.select(db);
	}

	@After
	public void cleanUp() throws Exception {
		for (Path root : roots) {
			try (Stream<Path> files = Files.walk(root)) {
				// Reverse path order puts every file before its parent directory, so each
				// directory is already empty when its delete runs; a failed delete is ignored.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// The *tag* pattern matches every key holding the tag wherever it sits, including keys the
		// tools created; del is skipped on an empty set because Redis DEL needs at least one key.
		Set<String> keys = jedis.keys("*" + tag + "*");
		if (!keys.isEmpty()) {
			jedis.del(keys.toArray(new String[0]));
		}
	}

	/**
	 * Builds a tool argument list of host, port, an empty third argument and the db index, then
	 * the tool's own arguments; for host h, port 6379 and db 2, redis("f.bin") gives [h, 6379, "",
	 * 2, f.bin].
	 */
	private String[] redis(String... rest) {
		List<String> args = new ArrayList<>(Arrays.asList(host, "" + port, "", "" + db));
		args.addAll(Arrays.asList(rest));
		return args.toArray(new String[0]);
	}

	/**
	 * One key of each Redis type: a string with a 1000 s expiry and a non-ASCII character, a list
	 * with a repeated element, a two-member set, a sorted set with a fractional score and a hash,
	 * so a round trip must keep types, order, duplicates, scores, encoding and TTL.
	 */
	private void putKeys(String prefix) {
		jedis.setex(prefix + ":s", 1000, "v\u00e9");
		jedis.rpush(prefix + ":l", "a", "b", "a");
		jedis.sadd(prefix + ":set", "x", "y");
		jedis.zadd(prefix + ":z", 2.5, "m");
		jedis.hset(prefix + ":h", "f", "g");
	}

	private void assertKeys(String prefix) {
		assertEquals("v\u00e9", jedis.get(prefix + ":s"));
		long ttl = jedis.ttl(prefix + ":s");
		// Above 900 leaves room for the seconds the dump and load take; at most 1000 shows the
		// expiry was carried over and not lengthened.
		assertTrue("ttl " + ttl, ttl > 900 && ttl <= 1000);
		// -1 means the key exists with no expiry, so the list must not have taken on the string's
		// TTL.
		assertEquals(-1L, (long) jedis.ttl(prefix + ":l"));
		assertEquals(Arrays.asList("a", "b", "a"), jedis.lrange(prefix + ":l", 0, -1));
		assertEquals(2L, (long) jedis.scard(prefix + ":set"));
		assertEquals(2.5, jedis.zscore(prefix + ":z", "m"), 0);
		assertEquals("g", jedis.hget(prefix + ":h", "f"));
	}

	@Test
	public void dumpThenLoadRestoresKeysWithTypesAndTtl() throws Exception {
		File file = File.createTempFile("dump", ".bin");
		file.deleteOnExit();
		putKeys("a" + tag);
		// JedisDump gets the file, the source prefix and a target prefix; the test expects the
		// load to create the keys under the b prefix.
		JedisDump.main(redis(file.getPath(), "a" + tag, "b" + tag));
		JedisLoad.main(redis(file.getPath()));
		assertKeys("b" + tag);

		JedisDump2.main(redis(file.getPath(), "b" + tag + ":*"));
		// All five keys are deleted before the second load, so the assertKeys after it can only
		// pass through JedisLoad.
		jedis.del("b" + tag + ":s", "b" + tag + ":l", "b" + tag + ":set", "b" + tag + ":z", "b" + tag + ":h");
		JedisLoad.main(redis(file.getPath()));
		assertKeys("b" + tag);
		// Exactly five keys under the pattern shows the load created nothing beyond the five.
		assertEquals(5, jedis.keys("b" + tag + ":*").size());
	}

	@Test
	public void clearDeletesTheKeysOfItsPatternOnlyAfterYes() throws Exception {
		for (int i = 0; i < 150; i++) {
			jedis.set("c" + tag + ":" + i, "1");
		}
		jedis.set("keep" + tag, "1");
		// JedisClear takes its confirmation from standard input, so System.in is replaced by a
		// scripted answer; the finally restores it even when an assertion fails.
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream("n\n".getBytes()));
			JedisClear.main(redis("c" + tag + ":*"));
			// After the answer n all 150 keys must remain.
			assertEquals(150, jedis.keys("c" + tag + ":*").size());
			System.setIn(new ByteArrayInputStream("y\n".getBytes()));
			JedisClear.main(redis("c" + tag + ":*"));
		} finally {
			System.setIn(in);
		}
		assertTrue(jedis.keys("c" + tag + ":*").isEmpty());
		// The key outside the pattern must survive the answer y.
		assertTrue(jedis.exists("keep" + tag));
	}

	@Test
	public void clearDbWipesThePartitionKeysAndTheGameTables() throws Exception {
		// A key under the server's partition prefix, with the tag inside so cleanUp still removes
		// it if ClearDb does not.
		String partitionKey = ConfigData.PARTITION + ConfigData.SERVERID + ":" + tag + ":1";
		jedis.set(partitionKey, "1");
		jedis.set("keep" + tag, "1");
		db().executeNativeSQL("insert into mail(title) values(?)", tag);
		db().executeNativeSQL("insert into guildlog(logs) values(?)", tag);

		java(new File("."), "test.ClearDb");
		assertFalse(jedis.exists(partitionKey));
		assertTrue(jedis.exists("keep" + tag));
		// The tables must be empty afterwards, not just free of the two rows inserted above.
		assertEquals(0, db().nativeQuery("select id from mail").size());
		assertEquals(0, db().nativeQuery("select id from guildlog").size());
	}

	@Test
	public void langUtilsAndExportTriangleReproduceTheShippedFiles() throws Exception {
		File server = serverCopy();
		java(server, "test.gen.LangUtils");
		// The copy's ../src is the empty tree serverCopy makes beside it, so D.java exists there
		// only if LangUtils wrote it, and it must equal the shipped one.
		assertEquals(read(new File("../src/main/java/com/xy/D.java")),
				read(new File(server, "../src/main/java/com/xy/D.java")));
		File tri = new File(server, "data/mapData/server/servermaptri_2004.json");
		// Deleting the copied file first (the assert also proves it was copied) means the
		// comparison below sees only what ExportTriangle writes.
		assertTrue(tri.delete());
		java(server, "test.gen.ExportTriangle");
		assertEquals(read(new File("data/mapData/server/servermaptri_2004.json")), read(tri));
	}

	@Test
	public void generatorsWriteTheirClassesIntoTheSourceTree() throws Exception {
		File server = serverCopy();
		File src = new File(server, "../src/main/java/com/xy");
		java(server, "test.gen.CsvProcessorUtils");
		// The four generators run in this order in one copy; DataUtils is checked last against
		// JobTemplate.java, the file CsvProcessorUtils wrote.
		assertTrue(read(new File(src, "template/JobTemplate.java")).contains("public class JobTemplate extends JsonTemplate"));
		java(server, "com.xy.util.GenBuff");
		assertTrue(read(new File(src, "world/buff/auto/AutoGeneratedBuff_73.java")).contains("class AutoGeneratedBuff_73"));
		java(server, "com.xy.util.GenSkill");
		assertTrue(new File(src, "world/skill/auto/AutoGeneratedSkill_101.java").isFile());
		java(server, "com.xy.util.DataUtils");
		assertTrue(read(new File(src, "template/JobTemplate.java"))
				.contains("@JsonElement(name = \"\u804c\u4e1a\u540d\u79f0\", tType=\"\")\n    private String name;"));
	}

	@Test
	public void mapViewersStartUnderAVirtualDisplay() throws Exception {
		// Each viewer is passed the log line it prints once started.
		window("test.TestPathFinder3", "[LOAD_MAPDATA]ID[1003]");
		window("test.TestRvoService", "[SERVICE]START[com.xy.service.ChatServiceEx]");
	}

	@Test
	public void theViewersTriangulationLeavesOutItsSuperTriangle() {
		WorldVertex wv = new WorldVertex(new ArrayList<>(Arrays.asList(new Vector2f(10, 10), new Vector2f(20, 10),
				new Vector2f(20, 20), new Vector2f(10, 20))));
		ArrayList<Polygon2> square = new ArrayList<>(Arrays.asList(new Polygon2(wv, new int[] { 0, 1, 2, 3 })));
		ArrayList<Triangle> triangles = new Delaunay().createDelaunay(wv, square);
		// An empty result would let the loop below pass with nothing checked, so it is ruled out
		// first.
		assertFalse(triangles.isEmpty());
		for (Triangle t : triangles) {
			// the super triangle is the only one with all three corners 10000 from the axis
			assertFalse(Math.abs(t.getPointA().y) == 10000 && Math.abs(t.getPointB().y) == 10000
					&& Math.abs(t.getPointC().y) == 10000);
		}
	}

	private static HibernateEntityManager db() {
		// The cast expects the platform's entity manager to be the Hibernate one, which offers
		// executeNativeSQL and nativeQuery.
		return (HibernateEntityManager) Platform.getEntityManager();
	}

	/** A server directory of its own (config.xml, the shipped CSVs) beside an empty source tree. */
	private File serverCopy() throws Exception {
		Path root = Files.createTempDirectory("tools");
		roots.add(root);
		// Layout: root/server holds config.xml and a copy of data, beside an empty
		// root/src/main/java/com/xy/template, so a generator writing to ../src from its working
		// directory stays inside root, which cleanUp deletes.
		Path server = root.resolve("server");
		Path data = new File("data").toPath();
		Files.createDirectories(root.resolve("src/main/java/com/xy/template"));
		Files.createDirectories(server);
		Files.copy(new File("config.xml").toPath(), server.resolve("config.xml"));
		try (Stream<Path> files = Files.walk(data)) {
			// The walk yields each directory before its contents, so createDirectories runs before
			// any file below it is copied; relativize against data mirrors the tree under
			// server/data.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = server.resolve("data").resolve(data.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return server.toFile();
	}

	/** Runs a main class as `java -cp <classes> main` in dir and expects it to end normally. */
	private static void java(File dir, String main) throws Exception {
		File log = File.createTempFile(main, ".log");
		// The child's output goes to a temporary log, which becomes the failure message when the
		// exit code is not 0; the child must finish within 120 s.
		Process p = start(dir, log, main);
		assertTrue(main + " did not end", p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(read(log), 0, p.exitValue());
	}

	/** Runs a window program under xvfb-run here: 5 s after its log shows started, it runs without an exception. */
	private static void window(String main, String started) throws Exception {
		File log = File.createTempFile(main, ".log");
		// xvfb-run -a chooses a free display number and runs the java command under a virtual X
		// server, so the window program can open windows with no real display.
		Process p = start(new File("."), log, "xvfb-run", "-a", main);
		try {
			String out = "";
			// Polls every 100 ms for at most 600 rounds (60 s), stopping early when the process
			// exits, the marker appears or an Exception is printed.
			for (int i = 0; i < 600 && p.isAlive() && !(out = read(log)).contains(started) && !out.contains("Exception"); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(5000);
			out = read(log);
			// The whole log is the failure message, so a failing viewer shows its output.
			assertTrue(out, p.isAlive() && out.contains(started) && !out.contains("Exception"));
		} finally {
			// Descendants are destroyed first, since the X server and java process started by
			// xvfb-run may otherwise outlive the destroyed wrapper.
			p.descendants().forEach(ProcessHandle::destroy);
			p.destroy();
		}
	}

	/** Starts `[prefix...] java -cp <classes> main` in dir, its output going to log. */
	private static Process start(File dir, File log, String... prefixAndMain) throws Exception {
		log.deleteOnExit();
		List<String> cmd = new ArrayList<>(Arrays.asList(prefixAndMain));
		// The launcher and class path go in before the last element, the main class, so a prefix
		// stays in front: [xvfb-run, -a, main] becomes [xvfb-run, -a, java, -cp, classpath, main].
		cmd.addAll(cmd.size() - 1, Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		// Standard error is merged into the log, so one file holds all the child printed.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
	}

	private static String read(File f) throws Exception {
		// Read as UTF-8 so generated files with non-ASCII text compare exactly.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
