/*
 * Stand-in for Facebook's Graph servers (a sign-in service that can't be had here): a small HTTP
 * server on this machine that answers from the users and friends it is given. It serves the token's
 * user (/me), their friends (/me/friends, /me/invitable_friends), a user's picture and the POSTs of
 * app activation (/{app-id}/activities). A setting (the tests' connection shadow) points the SDK at it.
 */
package com.facebook.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer implements AutoCloseable {
	/** Each POST as "path body". */
	public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, JSONArray> friends = new HashMap<String, JSONArray>();
	private final HttpServer http;

	public GraphServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** A user whose access token is token. */
	public GraphServer addUser(String token, String id, String name, String email) throws JSONException {
		users.put(token, new JSONObject().put("id", id).put("name", name).put("email", email));
		friends.put(token, new JSONArray());
		return this;
	}

	public GraphServer addFriend(String token, String id, String name, boolean installed) throws JSONException {
		JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", url() + "/pictures/" + id));
		friends.get(token).put(new JSONObject().put("id", id).put("name", name).put("picture", picture).put("installed", installed));
		return this;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// The SDK puts the Graph API version first: /v2.2/me.
		String path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+/+", "/");
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		try {
			if (exchange.getRequestMethod().equals("POST")) {
				posts.add(path + " " + body);
				send(exchange, 200, "application/json", new JSONObject().put("success", true).toString().getBytes("UTF-8"));
			} else if (path.startsWith("/pictures/")) {
				send(exchange, 200, "image/png", picture(path.substring(10)));
			} else if (path.endsWith("/picture")) {
				// Graph answers /{id}/picture with a redirect to the image by default, and with
				// this JSON only when redirect=false; this stub ignores the query and always sends
				// the JSON.
				String id = path.substring(1, path.length() - 8);
				JSONObject data = new JSONObject().put("url", url() + "/pictures/" + id).put("is_silhouette", false);
				send(exchange, 200, "application/json", new JSONObject().put("data", data).toString().getBytes("UTF-8"));
			} else if (path.startsWith("/me")) {
				String token = query.get("access_token");
				if (!users.containsKey(token)) {
					JSONObject error = new JSONObject().put("message", "Invalid OAuth access token.")
							.put("type", "OAuthException").put("code", 190);
					send(exchange, 400, "application/json", new JSONObject().put("error", error).toString().getBytes("UTF-8"));
					return;
				}
				Object answer = users.get(token);
				if (!path.equals("/me")) {
					boolean installed = path.equals("/me/friends");
					JSONArray data = new JSONArray();
					JSONArray all = friends.get(token);
					for (int i = 0; i < all.length(); i++)
						if (all.getJSONObject(i).getBoolean("installed") == installed)
							data.put(all.getJSONObject(i));
					answer = new JSONObject().put("data", data);
				}
				send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			} else {
				// Any other GET gets an empty JSON object with status 200, whereas Graph answers
				// an unknown path with an error.
				send(exchange, 200, "application/json", "{}".getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
		}
	}

	/** A small one-colour PNG, its colour made from the user id. */
	static byte[] picture(String id) throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				image.setRGB(x, y, id.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public void close() {
		http.stop(0);
	}
}
