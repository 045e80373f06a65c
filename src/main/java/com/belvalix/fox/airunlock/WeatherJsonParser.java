/*
 * Downloads one JSON document over HTTP on the calling thread and turns it into an immutable
 * Weather pair holding the temperature and the condition id as strings.
 */
package com.belvalix.fox.airunlock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches OpenWeatherMap's current-weather JSON and reads main.temp and weather[0].id from it.
 */
public class WeatherJsonParser {

	/**
	 * Returns null when the fetch fails, the server answers with an error, or the JSON lacks
	 * the fields.
	 */
	public Weather parse(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 answer, such as 404 for an unknown place, returns null without reading the
			// body; the finally block still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			// getString also accepts a number and returns its text, so a temp of 18.5 in the JSON
			// becomes "18.5".
			String temp = json.getJSONObject("main").getString("temp");
			String code = json.getJSONArray("weather").getJSONObject(0).getString("id");
			return new Weather(temp, code);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after an IOException or JSONException was caught and printed.
		return null;
	}

	public static class Weather {
		private final String temp;
		private final String code;

		public Weather(String temp, String code) {
			this.temp = temp;
			this.code = code;
		}

		public String getTemp() {
			return temp;
		}

		public String getCode() {
			return code;
		}
	}
}
