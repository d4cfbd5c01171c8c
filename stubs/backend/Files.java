/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Uploaded (and generated) files, kept in memory and served back at base + "files/<id>/<name>". */
public final class Files {

	/** One stored file. */
	public static final class Stored {
		public final String id;
		public final String name;
		public final String url;
		public final byte[] data;

		Stored(String id, String name, String url, byte[] data) {
			this.id = id;
			this.name = name;
			this.url = url;
			this.data = data;
		}
	}

	private final String base;
	private final Map<String, Stored> byId = new ConcurrentHashMap<>();
	private final AtomicInteger seq = new AtomicInteger();

	Files(String base) {
		this.base = base;
	}

	/** Stores the data and returns it with its id and URL. */
	public Stored save(String fileName, byte[] data) {
		String id = String.valueOf(seq.incrementAndGet());
		String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.isEmpty()) {
			name = "file";
		}
		Stored s = new Stored(id, name, base + "files/" + id + "/" + name, data);
		byId.put(id, s);
		return s;
	}

	/** Stores an uploaded part and returns its URL ("" when there is no part). */
	public String save(Call.Part part) {
		return part == null ? "" : save(part.fileName, part.data).url;
	}

	public Stored get(String id) {
		return byId.get(id);
	}

	/** A plain grey PNG of that size, stored like an upload (pictures of the dictionaries). */
	String placeholder(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, 0xC8C8C8);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return save(w + "x" + h + ".png", out.toByteArray()).url;
	}

	/** GET /files/<id>/<name>; anything else is 404. */
	void serve(HttpExchange ex, String path) throws IOException {
		String[] seg = path.split("/");
		Stored s = seg.length >= 3 && seg[1].equals("files") ? byId.get(seg[2]) : null;
		if (s == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(s.name);
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, s.data.length == 0 ? -1 : s.data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(s.data);
		}
	}
}
