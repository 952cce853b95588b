/*
 * Tests URLAvailability against a fresh loopback HTTP server per test. The server answers 200 on
 * /ok, a 302 to /ok on /moved, and 404 elsewhere. The last test drives a background call on an
 * unresolvable host through its waits with interrupts, then makes the host resolvable.
 */
package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class URLAvailabilityTest {
	static { // before the first look-up, so a failed one is not cached
		Security.setProperty("networkaddress.cache.negative.ttl", "0");
	}

	private HttpServer server;
	private String base;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, so parallel runs do not clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Every response carries this header, but only the 302 for /moved uses it. The handler
			// reads base at request time, after start has set it.
			exchange.getResponseHeaders().add("Location", base + "/ok");
			// A length of -1 sends no body.
			exchange.sendResponseHeaders(path.equals("/ok") ? 200 : path.equals("/moved") ? 302 : 404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void isConnectGivesTheUrlThatAnswered200OrNull() {
		assertEquals(base + "/ok", URLAvailability.isConnect(base + "/moved"));
		assertNull(URLAvailability.isConnect(base + "/missing"));
		assertNull(URLAvailability.isConnect(""));
		assertNull(URLAvailability.isConnect(null));
		// With the server gone the connection fails, so a URL that answered before must now give
		// null.
		server.stop(0);
		assertNull(URLAvailability.isConnect(base + "/ok"));
	}

	@Test
	public void mainPrintsTheResultForItsArgument() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			URLAvailability.main(new String[] { base + "/ok" });
		} finally {
			System.setOut(out);
		}
		assertEquals("rr==" + base + "/ok" + System.lineSeparator(), printed.toString());
	}

	@Test(timeout = 60000)
	public void anUnresolvableHostIsWatchedUntilItAnswers() throws Exception {
		Path hosts = Paths.get("target/hosts"); // read through jdk.net.hosts.file
		// An empty hosts file leaves watch.test unresolvable.
		Files.write(hosts, new byte[0]);
		StringWriter log = new StringWriter();
		Logger.getLogger(URLAvailability.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		String url = "http://watch.test:" + server.getAddress().getPort() + "/ok";
		// A one-element array lets the lambda hand back its result.
		String[] result = new String[1];
		Thread watch = new Thread(() -> result[0] = URLAvailability.isConnect(url));
		watch.start();
		// Polling the captured log is bounded by the 60-second test timeout.
		while (!log.toString().contains("开始第1 次"))
			Thread.sleep(50);
		watch.interrupt(); // on to a second wait
		while (!log.toString().contains("开始第2 次"))
			Thread.sleep(50);
		assertTrue(watch.isAlive());
		Files.write(hosts, "127.0.0.1 watch.test".getBytes());
		watch.interrupt(); // instead of the three-minute wait
		watch.join();
		assertEquals(url, result[0]);
		// Split length minus one counts occurrences, so each marker must appear exactly once.
		assertEquals(1, log.toString().split("网络连接状态已断开").length - 1);
		assertEquals(1, log.toString().split("网络成功连接").length - 1);
		assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
	}
}
