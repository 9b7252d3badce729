// Part of the backend stand-in: uploaded files. A photo is posted as the raw body to
// mobile/pic_upload.php and answered {"filename": url}; a voice clip is posted as multipart/form-data
// to mobile/wbsound_upload.php and answered <upload><file filename="url"/></upload>. Each file is
// kept in memory and served back at files/<name> (a photo's small copy, <name>.48.jpg, is the photo), as are
// the pages of the seed's table pages (the products' detail pages).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Uploads {

	/** Kept files by name. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final BackendServer server;

	Uploads(BackendServer server, HttpServer http) {
		this.server = server;
		http.createContext("/mobile/", this::upload);
		http.createContext("/files/", this::download);
	}

	private void upload(HttpExchange ex) throws IOException {
		byte[] body = BackendServer.readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		String answer;
		if (path.endsWith("wbsound_upload.php")) {
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			String url = keep(filePart(body, ct.substring(ct.indexOf("boundary=") + 9)), ".amr");
			answer = "<upload><file filename=\"" + url + "\"/></upload>";
		} else {
			answer = "{\"filename\":\"" + keep(body, ".jpg") + "\"}";
		}
		send(ex, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private String keep(byte[] data, String ext) {
		String name = (files.size() + 1) + ext;
		files.put(name, data);
		System.out.println("[backend] upload " + name + " (" + data.length + " bytes)");
		return server.url() + "files/" + name;
	}

	/** The content of the multipart body's file part. */
	static byte[] filePart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		Map<String, Object> page = server.store.first("pages", "name", name);
		byte[] data = page != null ? ((String) page.get("html")).getBytes(StandardCharsets.UTF_8) : files.get(name.replace(".48.jpg", ""));
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, data, page != null ? "text/html; charset=utf-8" : "application/octet-stream");
	}

	private static void send(HttpExchange ex, byte[] out, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
