/*
 * Stand-in for the news server behind JNEWS_MENU_API, JNEWS_NEWS_API and JNEWS_IMAGES_REMOTE_PATH,
 * which cannot be had here: a small HTTP server on this machine that computes its answers from the
 * data set beside it (news.json and images/) and streams each radio station of its menu.
 */
package newsserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsServer {

	public static final int PORT = 8765;
	private static final Path HOME = Paths.get("stubs", "server");
	/** A stream ends by itself after this many chunks of 100 ms. */
	private static final int MAX_CHUNKS = 6000;

	private static JSONObject data;

	/** Starts the server in the background, unless it already runs on this machine. */
	public static synchronized void start() throws Exception {
		if (data != null) {
			return;
		}
		data = new JSONObject(new String(Files.readAllBytes(HOME.resolve("news.json")), StandardCharsets.UTF_8));
		final ServerSocket server;
		try {
			server = new ServerSocket(PORT, 50, InetAddress.getByName("localhost"));
		} catch (BindException alreadyRunning) {
			return;
		}
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String[] request = String.valueOf(in.readLine()).split(" ");
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			}
			OutputStream out = s.getOutputStream();
			// A request line holds the method, the target and the version: a raw space in the target
			// makes it a bad request.
			if (request.length != 3) {
				respond(out, "400 Bad Request", "text/plain", "Bad Request".getBytes());
				return;
			}
			String[] target = request[1].split("\\?", 2);
			String path = target[0];
			Map<String, String> query = new HashMap<>();
			for (String pair : (target.length > 1 ? target[1] : "").split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			Path image = HOME.resolve("images").resolve(path.replaceFirst("^/images/", ""));
			if (path.equals("/menu")) {
				respond(out, "200 OK", "application/json", data.getJSONObject("menu").toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/news")) {
				respond(out, "200 OK", "application/json", news(query).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") && Files.isRegularFile(image)) {
				respond(out, "200 OK", "image/png", Files.readAllBytes(image));
			} else if (path.startsWith("/radio/") && isStation(path)) {
				stream(out, path);
			} else {
				respond(out, "404 Not Found", "text/plain", "Not Found".getBytes());
			}
		} catch (Exception e) {
			System.out.println("news server: " + e);
		}
	}

	/**
	 * One entry a source, {"SOURCE": {"data": [articles]}}: for ?source=a|b|&category=C the sources
	 * asked for, in that order, with their articles in C; for ?searchkey=WORDS the sources with
	 * articles whose title or description hold every word, ignoring case. [] when no article is found.
	 */
	static JSONArray news(Map<String, String> query) throws Exception {
		JSONObject articles = data.getJSONObject("articles");
		String searchKey = query.get("searchkey");
		List<String> sources = new ArrayList<>();
		if (searchKey != null) {
			articles.keys().forEachRemaining(sources::add);
		} else {
			sources.addAll(Arrays.asList(query.getOrDefault("source", "").split("\\|")));
		}
		JSONArray result = new JSONArray();
		boolean found = false;
		for (String source : sources) {
			if (source.isEmpty()) {
				continue;
			}
			JSONObject categories = articles.has(source) ? articles.getJSONObject(source) : new JSONObject();
			JSONArray hits = new JSONArray();
			for (Iterator<String> it = categories.keys(); it.hasNext();) {
				String category = it.next();
				JSONArray list = categories.getJSONArray(category);
				for (int i = 0; i < list.length(); i++) {
					if (searchKey == null ? category.equals(query.get("category")) : holdsWords(list.getJSONObject(i), searchKey)) {
						hits.put(list.getJSONObject(i));
					}
				}
			}
			if (searchKey != null && hits.length() == 0) {
				continue;
			}
			found |= hits.length() > 0;
			result.put(new JSONObject().put(source, new JSONObject().put("data", hits)));
		}
		return found ? result : new JSONArray();
	}

	private static boolean holdsWords(JSONObject article, String words) throws Exception {
		String text = (article.getString("title") + " " + article.getString("description")).toLowerCase(Locale.ROOT);
		for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isStation(String path) throws Exception {
		JSONArray stations = data.getJSONObject("menu").getJSONObject("radio").getJSONArray("data");
		for (int i = 0; i < stations.length(); i++) {
			if (stations.getJSONObject(i).getString("stream").endsWith(path)) {
				return true;
			}
		}
		return false;
	}

	/** Sends silence, a chunk each 100 ms, until the player hangs up. */
	private static void stream(OutputStream out, String path) throws Exception {
		System.out.println("news server: streaming " + path);
		out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes());
		long sent = 0;
		try {
			for (int i = 0; i < MAX_CHUNKS; i++) {
				out.write(new byte[1600]);
				out.flush();
				sent += 1600;
				Thread.sleep(100);
			}
		} catch (IOException hungUp) {
		}
		System.out.println("news server: stream " + path + " ended after " + sent + " bytes");
	}

	private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
		out.write(String.format("HTTP/1.0 %s\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
				status, type, body.length).getBytes());
		out.write(body);
		out.flush();
	}
}
