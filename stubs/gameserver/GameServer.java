package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in of the game's server (the real one cannot be had). It keeps players (help balance)
 * in memory and answers GET /index.php?method=purchase|getdetails|usedhelp|bonushelp
 * with {"error":bool,"result":{"userId","help","help_added","purchasedProduct"}} on 127.0.0.1.
 */
public class GameServer {

	static final String SKU_UPGRADE = "geographiq_upgrade";
	static final String SKU_HELP = "geographiq_help_pack";
	static final int HELP_PACK = 25;
	static final int BONUS = 5;
	static final int DEFAULT_HELP = 10;

	static class Player {
		int help;
	}

	private final HttpServer server;
	private final Map<String, Player> players = new HashMap<String, Player>();
	/** upgrade purchase token (or orderId) -> userId */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int lastId;

	private GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				JsonObject out = null;
				try {
					if ("/index.php".equals(exchange.getRequestURI().getPath())) {
						out = answer(query(exchange.getRequestURI().getRawQuery()));
					}
				} catch (RuntimeException e) {
				}
				if (out == null) {
					out = new JsonObject();
					out.addProperty("error", true);
					out.add("result", new JsonObject());
				}
				byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static JsonObject purchase(Map<String, String> q) {
		return new JsonParser().parse(q.get("INAPP_PURCHASE_DATA")).getAsJsonObject();
	}

	private static String token(JsonObject purchase) {
		JsonElement token = purchase.get("purchaseToken");
		return (token != null ? token : purchase.get("orderId")).getAsString();
	}

	private String newPlayer(int help, String token) {
		String userId = "user" + (++lastId);
		Player player = new Player();
		player.help = help;
		players.put(userId, player);
		tokens.put(token, userId);
		return userId;
	}

	/** null means a refused or malformed request. */
	private synchronized JsonObject answer(Map<String, String> q) {
		String method = q.get("method");
		String userId = q.containsKey("user_id") ? q.get("user_id") : "";
		JsonObject result = new JsonObject();
		if ("purchase".equals(method)) {
			JsonObject purchase = purchase(q);
			String sku = purchase.get("productId").getAsString();
			if (SKU_UPGRADE.equals(sku)) {
				if (!players.containsKey(userId)) {
					userId = tokens.get(token(purchase));
				}
				if (userId == null || !players.containsKey(userId)) {
					userId = newPlayer(Integer.parseInt(q.get("currentHelp")), token(purchase));
				}
			} else if (SKU_HELP.equals(sku) && players.containsKey(userId)) {
				players.get(userId).help += HELP_PACK;
				result.addProperty("help_added", HELP_PACK);
			} else {
				return null;
			}
			result.addProperty("purchasedProduct", sku);
		} else if ("getdetails".equals(method)) {
			if (!players.containsKey(userId)) {
				JsonObject purchase = purchase(q);
				if (!SKU_UPGRADE.equals(purchase.get("productId").getAsString())) {
					return null;
				}
				userId = tokens.get(token(purchase));
				if (userId == null) {
					userId = newPlayer(DEFAULT_HELP, token(purchase));
				}
			}
		} else if ("usedhelp".equals(method)) {
			int used = Integer.parseInt(q.get("consumeRequest"));
			if (!players.containsKey(userId) || used < 0) {
				return null;
			}
			Player player = players.get(userId);
			player.help = Math.max(0, player.help - used);
			result.addProperty("help_added", -used);
		} else if ("bonushelp".equals(method)) {
			if (!players.containsKey(userId)) {
				return null;
			}
			players.get(userId).help += BONUS;
			result.addProperty("help_added", BONUS);
		} else {
			return null;
		}
		result.addProperty("userId", userId);
		result.addProperty("help", players.get(userId).help);
		JsonObject out = new JsonObject();
		out.addProperty("error", false);
		out.add("result", result);
		return out;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		GameServer server = start(port);
		System.out.println("GameServer on http://127.0.0.1:" + server.getPort() + "/index.php");
	}
}
