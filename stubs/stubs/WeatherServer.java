/*
 * Its JSON holds only coord, weather[0].id, main.temp, name and cod, where OpenWeatherMap sends
 * many more fields, and it ignores every query parameter but q, an API key included, where
 * OpenWeatherMap answers 401 without a valid key.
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OpenWeatherMap's current-weather service, which cannot be reached here. It answers
 * /data/2.5/weather?q=Locality,Country from the places in stubs/places.csv, in OpenWeatherMap's
 * JSON shape, and 404 for a place it does not know. The app's URL stays as written: the
 * http.proxyHost and http.proxyPort settings point it at this server on the loopback address.
 */
public class WeatherServer {

	/** The places of stubs/places.csv: locality, country, latitude, longitude, temperature, condition id. */
	public static List<String[]> places() throws IOException {
		List<String[]> places = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs", "places.csv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				places.add(line.split(","));
			}
		}
		return places;
	}

	/** Starts the server on the loopback address and an ephemeral port. */
	public static HttpServer start() throws IOException {
		final List<String[]> places = places();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/data/2.5/weather", (HttpExchange exchange) -> {
			String query = exchange.getRequestURI().getRawQuery();
			String place = null;
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("q=")) {
					place = URLDecoder.decode(pair.substring(2), "UTF-8");
				}
			}
			String body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
			int status = 404;
			for (String[] known : places) {
				if ((known[0] + "," + known[1]).equalsIgnoreCase(place)) {
					status = 200;
					body = "{\"coord\":{\"lon\":" + known[3] + ",\"lat\":" + known[2] + "},"
							+ "\"weather\":[{\"id\":" + known[5] + "}],"
							+ "\"main\":{\"temp\":" + known[4] + "},"
							+ "\"name\":\"" + known[0] + "\",\"cod\":200}";
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
