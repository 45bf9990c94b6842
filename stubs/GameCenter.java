// Stand-in for the game center server, which is not part of this project. It serves
// /gamecenter/night2.jsp on 127.0.0.1, asked directly or in proxy form through the carrier gateway,
// keeps the val1 scores sent for each gameid and answers the rank of the one just sent.
// Start: java stubs/GameCenter.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCenter {
	static Map<String, List<Integer>> scores = new HashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/gamecenter/night2.jsp", GameCenter::answer);
		server.start();
		System.out.println("game center stand-in on 127.0.0.1:" + args[0]);
	}

	static void answer(HttpExchange exchange) throws java.io.IOException {
		String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
		if (host == null)
			host = exchange.getRequestHeaders().getFirst("Host");
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " for " + host);

		Map<String, String> query = new HashMap<>();
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		int score = Integer.parseInt(query.get("val1"));
		List<Integer> sent = scores.computeIfAbsent(query.get("gameid"), k -> new ArrayList<>());
		sent.add(score);
		int rank = 1;
		for (int s : sent)
			if (s > score)
				rank++;

		byte[] body = ("rank " + rank + " of " + sent.size()).getBytes("US-ASCII");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
