/*
 * STAND-IN for the remote server, which cannot be had here: an HTTP server on this machine at the
 * address of the app's `endpoint` string, serving the six `path_*` strings (GET and POST alike) with
 * the envelope {"status":..,"data":..,"exception":..,"redirect":..} that lib2's Result parses.
 * Sessions by cookie: all but the two sign-in paths answer LOGOUT until the session has signed in.
 * The sign-in: authenticate gives a new authId and a redirect URL carrying it; the companion opens
 * that URL (authenticate?authId=..), which approves the id and gives the check URL with a new
 * authKey; authenticate check with that key signs in the session that holds the id.
 * It keeps the PEIG instances its starter gives it; activate, deactivate and revoke change them.
 */
package com.dralenia.demo.home.stubs;

import android.content.Context;
import android.net.Uri;

import com.dralenia.demo.home.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServerStandIn {

	private static final String COOKIE = "session=";

	/** The instances, by peigId, in the order given. */
	public final Map<String, JSONObject> instances = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

	private final Map<String, String> sessionAuthIds = new ConcurrentHashMap<String, String>();
	private final Set<String> signedIn = ConcurrentHashMap.newKeySet();
	private final Map<String, String> approvedKeys = new ConcurrentHashMap<String, String>();
	private final String endpoint;
	private final Context context;
	private final HttpServer server;

	public ServerStandIn(Context context) throws Exception {
		this.context = context;
		endpoint = context.getString(R.string.endpoint);
		Uri uri = Uri.parse(endpoint);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			try {
				exchange.getRequestBody().readAllBytes();
				String path = exchange.getRequestURI().getPath().substring(uri.getPath().length());
				byte[] body = serve(exchange, path).toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception exc) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** An instance as the server keeps it: every field that lib2's Result reads. */
	public static JSONObject instance(String peigId, String name, boolean active, boolean loggedIn,
			String picture, String buildVersion, String buildNumber) throws Exception {
		JSONObject type = new JSONObject().put("manufacturer", "Dralenia").put("model", name)
				.put("deviceType", "PHONE").put("buildVersion", buildVersion)
				.put("buildNumber", buildNumber).put("ostype", "ANDROID");
		return new JSONObject().put("peigId", peigId).put("peigIdName", name).put("peigIdColor", "00FF00")
				.put("peigIsActive", active).put("peigType", type).put("loggedIn", loggedIn)
				.put("peigTypePictureAdmin", picture).put("peigDeviceTypeColor", "0000FF")
				.put("peigRealColor", "00FF00");
	}

	public void add(JSONObject instance) throws Exception {
		instances.put(instance.getString("peigId"), instance);
	}

	private JSONObject serve(HttpExchange exchange, String path) throws Exception {
		String session = session(exchange);
		String query = exchange.getRequestURI().getRawQuery();
		Uri request = Uri.parse("?" + (query == null ? "" : query));
		if (path.equals(context.getString(R.string.path_authenticate))) {
			String authId = request.getQueryParameter("authId");
			if (authId == null) {
				authId = UUID.randomUUID().toString();
				sessionAuthIds.put(session, authId);
				return answer("OK", new JSONObject().put("refreshTimeout", 30).put("push", false)
						.put("redirectUrl", endpoint + path + "?authId=" + authId).put("qrCodePicture", ""), "");
			}
			if (!sessionAuthIds.containsValue(authId)) {
				return answer("ERROR", "", "unknown authId");
			}
			String authKey = UUID.randomUUID().toString();
			approvedKeys.put(authKey, authId);
			return answer("OK", endpoint + context.getString(R.string.path_authenticate_check) + "?authKey=" + authKey, "");
		}
		if (path.equals(context.getString(R.string.path_authenticate_check))) {
			String authId = approvedKeys.get(String.valueOf(request.getQueryParameter("authKey")));
			if (authId == null || !authId.equals(sessionAuthIds.get(session))) {
				return answer("ERROR", "", "authKey not approved");
			}
			signedIn.add(session);
			return answer("OK", authId, "");
		}
		if (!signedIn.contains(session)) {
			return answer("LOGOUT", "", "");
		}
		if (path.equals(context.getString(R.string.path_my_peig_ids))) {
			synchronized (instances) {
				return answer("OK", new JSONArray(instances.values()), "");
			}
		}
		for (int pathId : new int[] { R.string.path_activate_peig, R.string.path_deactivate_peig, R.string.path_revoke_peig }) {
			String prefix = context.getString(pathId).replace("{0}", "");
			JSONObject instance = path.startsWith(prefix) ? instances.get(path.substring(prefix.length())) : null;
			if (instance != null) {
				if (pathId == R.string.path_revoke_peig) {
					instances.remove(instance.getString("peigId"));
				} else {
					instance.put("peigIsActive", pathId == R.string.path_activate_peig);
				}
				return answer("OK", instance.getString("peigId"), "");
			}
		}
		return answer("ERROR", "", "unknown path or PEIG id: " + path);
	}

	private String session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.contains(COOKIE)) {
			return cookie.substring(cookie.indexOf(COOKIE) + COOKIE.length()).split(";")[0];
		}
		String session = UUID.randomUUID().toString();
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + session + "; Path=/");
		return session;
	}

	private static JSONObject answer(String status, Object data, String exception) throws Exception {
		return new JSONObject().put("status", status).put("data", data).put("exception", exception)
				.put("redirect", "");
	}
}
