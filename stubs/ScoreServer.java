/*
 * Stand-in for the game's score server, for this machine only. Run it with
 * "java stubs/ScoreServer.java [port]" (port 8765 by default, as the JAD's score-url says). It
 * keeps the submitted scores in memory and answers ScoreClient's two calls on /scores, one table
 * row a line, with the row's two fields parted by a tab:
 *   ?score=S&name=N   records N with S and answers "true" and S's rank among the scores held;
 *   ?score=S&count=C  answers "true", then the highest score held with S's rank, then the top C
 *                     entries, padded with "-" entries where it holds fewer.
 * Any other request gets "false" and a message.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private static final List<String> names = new ArrayList<>();
	private static final List<Integer> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/scores", ScoreServer::answer);
		server.start();
		System.out.println("score server on port " + port);
	}

	private static synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}

		StringBuilder body = new StringBuilder();
		try {
			int score = Integer.parseInt(query.get("score"));
			if (query.containsKey("name")) {
				// Entries are kept highest first; a new one goes below those with the same score.
				names.add(above(score - 1), query.get("name"));
				scores.add(above(score - 1), score);
				body.append("true\tYour score ").append(score).append(" ranks ").append(above(score) + 1).append(" of ").append(scores.size()).append('.');
			} else {
				int count = Integer.parseInt(query.get("count"));
				body.append("true\t").append(scores.size()).append(" scores\n");
				body.append(scores.isEmpty() ? 0 : scores.get(0)).append('\t').append(above(score) + 1);
				for (int row = 0; row < count; ++row) {
					body.append('\n').append(row < names.size() ? names.get(row) + "\t" + scores.get(row) : "-\t0");
				}
			}
		} catch (RuntimeException ex) {
			body.append("false\tBad request");
		}

		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// How many held scores are above score
	private static int above(int score) {
		int count = 0;
		while (count < scores.size() && scores.get(count) > score) {
			++count;
		}
		return count;
	}
}
