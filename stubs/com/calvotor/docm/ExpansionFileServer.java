/*
 * Stand-in for the game's expansion file server, which is not rebuilt: a small HTTP server on
 * 127.0.0.1 that serves, from a folder, the file that a request's "file" header names. A client
 * without the right Basic login gets 401 with a Basic challenge, and a file that the folder lacks
 * gets 404. ExpansionDummyDownloaderActivity fetches from it once DOCMUtil.getpath, getuser and
 * getpass (the docm.path, docm.user and docm.pass settings) point at it.
 */
package com.calvotor.docm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class ExpansionFileServer {
	private final HttpServer server_;

	public ExpansionFileServer(final File folder, String user, String pass) throws IOException {
		final String login = "Basic " + Base64.getEncoder().encodeToString(
				(user + ":" + pass).getBytes(StandardCharsets.UTF_8));
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server_.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestHeaders().getFirst("file");
				File file = new File(folder, new File(String.valueOf(name)).getName());
				if (!login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"obb\"");
					exchange.sendResponseHeaders(401, -1);
				} else if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				exchange.close();
			}
		});
		server_.start();
	}

	/** The URL to give as docm.path. */
	public String getUrl() {
		return "http://127.0.0.1:" + server_.getAddress().getPort() + "/obb";
	}

	public void stop() {
		server_.stop(0);
	}
}
