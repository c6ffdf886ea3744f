package com.talmetec.xanalyticssdk.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The analytics server: uploads go to <base>upload, the event config comes from <base>config.
 * The system property emu.analytics sets the base address.
 */
final class Endpoint
{
  private static final int TIMEOUT = 15000;

  private Endpoint() {
  }

  static String url(String path) {
    // The path is appended as is, so the base must end with a slash.
    return System.getProperty("emu.analytics", "https://analytics.example/") + path;
  }

  /** POSTs the bytes; true when the server took them (HTTP 200). */
  static boolean post(String path, byte[] body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      // Fixed-length streaming sends a Content-Length and does not buffer the body a second time.
      connection.setFixedLengthStreamingMode(body.length);
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
      // Any status but 200, 204 included, gives false and the caller keeps its rows.
      return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
    } finally {
      connection.disconnect();
    }
  }

  /** GETs the path; the body as UTF-8 text, or null unless the server answers HTTP 200. */
  static String get(String path) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
    try {
      connection.setConnectTimeout(TIMEOUT);
      connection.setReadTimeout(TIMEOUT);
      // getResponseCode sends the request; an error status returns here before getInputStream is
      // reached.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
        body.write(buffer, 0, n);
      }
      in.close();
      // Decoded once the whole body is in, so a multi-byte character split across reads stays
      // whole.
      return body.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }
}
