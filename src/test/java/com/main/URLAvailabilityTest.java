package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class URLAvailabilityTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().add("Location", base + "/ok");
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
		server.stop(0);
		assertNull(URLAvailability.isConnect(base + "/ok"));
	}
}
