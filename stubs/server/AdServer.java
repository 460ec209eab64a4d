// Stand-in for the AdsMogo ad server and the map geocoder it asks, which can't be had here. The SDK's
// host names stay: the JVM's http.proxyHost/proxyPort point them at this server, which answers by
// the path: GetInfo.ashx (the config of an app id newer than t), Audiance.ashx (an audience report)
// and maps/api/geocode/json (reverse geocode from a small table of places). It records every request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements HttpHandler {

	/** lat, lng, city, province of the places the geocoder knows. */
	static final Object[][] PLACES = { { 39.9042, 116.4074, "北京市", "北京市" }, { 31.2304, 121.4737, "上海市", "上海市" },
			{ 28.2282, 112.9388, "长沙市", "湖南省" }, { 23.1291, 113.2644, "广州市", "广东省" } };

	private final HttpServer http;
	private final Map<String, String[]> configs = new HashMap<String, String[]>();
	/** Every request, as host + path + "?" + query. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AdServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy at this server, so the SDK's hosts reach it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the config of an app id. */
	public synchronized void putConfig(String appid, String timestamp, int locationOn) {
		configs.put(appid, new String[] { timestamp, String.valueOf(locationOn) });
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
				: ex.getRequestHeaders().getFirst("Host");
		requests.add(host + path + "?" + ex.getRequestURI().getRawQuery());
		Map<String, String> q = BackendServer.query(ex.getRequestURI().getRawQuery(), "UTF-8");
		String body;
		if (path.endsWith("/GetInfo.ashx")) {
			String[] config;
			synchronized (this) {
				config = configs.get(q.get("aid"));
			}
			if (config == null || config[0].equals(q.get("t"))) {
				body = "";
			} else {
				Map<String, Object> extra = new LinkedHashMap<String, Object>();
				extra.put("timestamp", config[0]);
				extra.put("locationOn", Integer.parseInt(config[1]));
				body = BackendServer.json(Collections.singletonMap("extra", extra));
			}
		} else if (path.endsWith("/Audiance.ashx")) {
			body = "ok";
		} else if (path.endsWith("/maps/api/geocode/json")) {
			body = geocode(q.get("latlng"));
		} else {
			BackendServer.send(ex, 404, "text/plain", "no such page".getBytes("UTF-8"));
			return;
		}
		BackendServer.send(ex, 200, "text/plain; charset=UTF-8", body.getBytes("UTF-8"));
	}

	/** The place within one degree of "lat,lng", as the geocoder's JSON. */
	static String geocode(String latlng) {
		String[] ll = latlng.split(",");
		double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
		List<Object> results = new ArrayList<Object>();
		for (Object[] place : PLACES) {
			if (Math.abs((Double) place[0] - lat) <= 1 && Math.abs((Double) place[1] - lng) <= 1) {
				List<Object> components = Arrays.<Object>asList(component(place[2], place[2], "locality"),
						component(place[3], place[3], "administrative_area_level_1"),
						component("中国", "CN", "country"));
				results.add(Collections.singletonMap("address_components", components));
				break;
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("results", results);
		reply.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		return BackendServer.json(reply);
	}

	private static Map<String, Object> component(Object longName, Object shortName, String type) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("long_name", longName);
		c.put("short_name", shortName);
		c.put("types", Arrays.asList(type, "political"));
		return c;
	}
}
