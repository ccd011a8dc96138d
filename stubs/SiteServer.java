/*
 * STAND-IN: a small local website for trying the robots and the page set where no outside site
 * is reachable. It is not part of the program. Public pages link each other; /login holds a login
 * form; the pages under /private/ need the session cookie a correct login sets; every signed-in
 * page links to /logout, which ends the session. /notes.txt is plain text; the signed-in pages also
 * hold a repeated link, a link to /notes.txt and a broken link.
 *
 * Start: java stubs/SiteServer.java <port> <user> <password>   (port 0 picks a free one)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SiteServer {

	private static final String LOGIN_FORM = "<form id=\"loginForm\" method=\"post\" action=\"/login\">"
			+ "<input type=\"text\" id=\"user\" name=\"user\"><input type=\"password\" id=\"password\" name=\"password\">"
			+ "<input type=\"submit\" id=\"submit\" value=\"Sign in\"></form>";
	private static final String LOGOUT = "<a href=\"/logout\">Log out</a>";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Site at http://localhost:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts the site on the loopback interface.
	 */
	public static HttpServer start(int port, String user, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		int realPort = server.getAddress().getPort();
		Set<String> sessions = ConcurrentHashMap.newKeySet();
		Map<String, String> pages = new HashMap<>();
		pages.put("/", "<h1 id=\"top\">Home</h1><a href=\"news/1.html\">News</a> <a href=\"/about.html\">About</a>"
				+ " <a href=\"#top\">Top</a> <a href=\"http://127.0.0.1:" + realPort + "/elsewhere.html\">Elsewhere</a>");
		pages.put("/news/1.html", "<h1>News 1</h1><a href=\"2.html\">Next</a> <a href=\"/\">Home</a> <a href=\"1.html#comments\">Comments</a>");
		pages.put("/news/2.html", "<h1>News 2</h1><a href=\"1.html\">Previous</a> <a href=\"/about.html\">About</a>");
		pages.put("/about.html", "<h1>About</h1><div class=\"note\">A <b>small</b> site.</div><a href=\"/news/1.html\">News</a> <a href=\"/login\">Sign in</a>");
		pages.put("/elsewhere.html", "<h1>Another host</h1>");
		pages.put("/private/index.html", "<h1>Private</h1><a href=\"docs/a.html\">Docs</a> <a href=\"docs/a.html\">Doc A</a> <a href=\"/private/profile.html\">Profile</a> " + LOGOUT);
		pages.put("/private/docs/a.html", "<h1>Doc A</h1><a href=\"b.html\">B</a> <a href=\"../index.html\">Index</a> " + LOGOUT);
		pages.put("/private/docs/b.html", "<h1>Doc B</h1><a href=\"a.html\">A</a> " + LOGOUT);
		pages.put("/private/profile.html", "<h1>Profile</h1><a href=\"/notes.txt\">Notes</a> <a href=\"gone.html\">Gone</a> " + LOGOUT);

		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String session = sessionOf(exchange);
			if (path.equals("/login") && exchange.getRequestMethod().equals("POST")) {
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (user.equals(form.get("user")) && password.equals(form.get("password"))) {
					String id = UUID.randomUUID().toString();
					sessions.add(id);
					exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
					redirect(exchange, "/private/index.html");
				} else {
					send(exchange, 401, "<h1>Wrong user name or password</h1>" + LOGIN_FORM);
				}
			} else if (path.equals("/login")) {
				send(exchange, 200, "<h1>Sign in</h1>" + LOGIN_FORM);
			} else if (path.equals("/logout")) {
				sessions.remove(session);
				send(exchange, 200, "<h1>Logged out</h1>");
			} else if (path.startsWith("/private/") && !sessions.contains(session)) {
				redirect(exchange, "/login");
			} else if (path.equals("/notes.txt")) {
				reply(exchange, 200, "text/plain", "Plain notes".getBytes(StandardCharsets.UTF_8));
			} else if (pages.containsKey(path)) {
				send(exchange, 200, pages.get(path));
			} else {
				send(exchange, 404, "<h1>Not found</h1>");
			}
		});
		server.start();
		return server;
	}

	private static String sessionOf(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				if (cookie.trim().startsWith("session=")) {
					return cookie.trim().substring("session=".length());
				}
			}
		}
		return "";
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) {
				form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().add("Location", location);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, "text/html", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Stand-in site</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
