/*
 * Part of the replacement for the app's backend server, which can't be had here. Written from the
 * app's calls; it keeps everything in memory.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server: a JDK HttpServer on the port of {@code server_domain} in miracle.properties (system
 * property {@code backend.port} overrides it). {@link #start()} runs it (idempotent), {@link #stop()}
 * ends it and drops all data; {@code main} runs it alone.
 *
 * <p>How modules register. A module is a class implementing {@link Module}, listed once in
 * {@link #modules()}. Its {@code register(s)} is called with this server and uses:
 * <ul>
 * <li>{@code s.on("Module.method", handler)}: an API call. Names are case-insensitive and routed on
 * the last path segment, so /api/User.login and /jobapi/Job.getJobList share one table. A handler
 * takes a {@link Call} (params, files, caller) and returns a {@link Reply}; throwing {@link Fail}
 * answers with that nFlag and message.</li>
 * <li>{@code s.onPath("/exact/path", handler)}: any other POST URL (RongCloud, QiNiu upload).</li>
 * <li>{@code s.table(name, idKey)}: a named in-memory table of JSONObject rows, one per entity, shared
 * by name between modules (created on first use). Keys starting with '_' are never sent.</li>
 * <li>{@code s.users} (accounts, sessions, SMS codes, follows, blacklist, user JSON shapes),
 * {@code s.files} (uploads served back over GET), {@code s.module(NewsModule.class)} (another
 * module's helpers).</li>
 * <li>{@code s.addSearch(section, searcher)} feeds Search.allSearch; {@code s.addProfile(extra)} adds
 * keys (counts, roles) to the User.getinfo data.</li>
 * </ul>
 * Every call runs under this object's lock, so handlers need no synchronisation of their own.
 *
 * <p>Tables so far: dictionaries from data/dictionaries.json (areas, agencies, majors, categories =
 * interest groups as Classify rows, flea_categories, job_types, salaries, trades, mobile_sn, guides,
 * shares, functions, app_versions, patches, cache_commands); users, sessions, follows, blacks, scores
 * (see {@link Users}); messages, devices, feedback, search_keywords, qiniu_tokens, im_users. Share.Rocking
 * reads "jobs" (Job rows keyed nPositionID), which the Job module owns.
 */
public final class ReplacementServer {

	/** One line per module. */
	private static Module[] modules() {
		return new Module[] {
				new UserModule(),
				new SettingModule(),
				new ShareModule(),
				new PushModule(),
				new SearchModule(),
				new QiNiuModule(),
				new RongCloudModule(),
				new ImModule(),
				new NewsModule(),
				new RecommendModule(),
				new FriendModule(),
				new AlumniModule(),
				new OrganizationModule(),
				new OrgActivityModule(),
				new NewsActivityModule(),
				new ActivityModule(),
				new ShopModule(),
				new JobModule(),
		};
	}

	/** An API call handler. */
	public interface Handler {
		Reply handle(Call c) throws Exception;
	}

	/** Finds rows of one kind for a keyword, for Search.allSearch (empty keyword = anything). */
	public interface Searcher {
		List<?> find(String keyword, Call c);
	}

	/** Adds keys to User.getinfo's data for subject as seen by viewer (viewer may be null). */
	public interface Profile {
		void fill(JSONObject data, JSONObject subject, JSONObject viewer);
	}

	private static volatile ReplacementServer running;

	public final String base;
	public final int port;
	public final Users users;
	public final Files files;
	private final Map<String, Table> tables = new HashMap<>();
	private final Map<String, Handler> calls = new HashMap<>();
	private final Map<String, Handler> paths = new HashMap<>();
	private final Map<String, Searcher> searchers = new HashMap<>();
	private final List<Profile> profiles = new ArrayList<>();
	private final Map<Class<?>, Module> loaded = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	private ReplacementServer() {
		ResourceBundle bundle = ResourceBundle.getBundle("miracle");
		String domain = bundle.getString("server_domain");
		int p = URI.create(domain).getPort();
		port = Integer.getInteger("backend.port", p < 0 ? 80 : p);
		base = "http://localhost:" + port + "/";
		files = new Files(base);
		users = new Users(this);
		loadDictionaries();
		for (Module m : modules()) {
			loaded.put(m.getClass(), m);
			m.register(this);
		}
	}

	/** Starts the server once; later calls return the running one. */
	public static synchronized ReplacementServer start() {
		if (running != null) {
			return running;
		}
		ReplacementServer s = new ReplacementServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), s.port), 50);
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot listen on port " + s.port, e);
		}
		s.http.createContext("/", s::exchange);
		s.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.start();
		System.out.println("backend: listening on " + s.base);
		running = s;
		return s;
	}

	/** Stops the running server, if any; its data goes with it. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.pool.shutdown();
			running = null;
		}
	}

	/** The last SMS code sent to a mobile ("cc-mobile" or bare), or null. */
	public static String latestSmsCode(String mobile) {
		ReplacementServer s = running;
		return s == null ? null : s.users.latestCode(mobile);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	// ---- registration -------------------------------------------------------------------------

	public void on(String name, Handler h) {
		if (calls.put(name.toLowerCase(Locale.ROOT), h) != null) {
			throw new IllegalStateException("two handlers for " + name);
		}
	}

	public void onPath(String path, Handler h) {
		if (paths.put(path.toLowerCase(Locale.ROOT), h) != null) {
			throw new IllegalStateException("two handlers for " + path);
		}
	}

	public void addSearch(String section, Searcher s) {
		searchers.put(section, s);
	}

	public Searcher searcher(String section) {
		return searchers.get(section);
	}

	public void addProfile(Profile p) {
		profiles.add(p);
	}

	List<Profile> profiles() {
		return profiles;
	}

	/**
	 * The table of that name, created on first use; idKey names its int id field. Owners get their
	 * tables in register(); other modules look them up only inside handlers, so the owner sets the key.
	 */
	public synchronized Table table(String name, String idKey) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table(name, idKey);
			tables.put(name, t);
		} else if (idKey != null && !idKey.equals(t.idKey)) {
			throw new IllegalStateException("table " + name + " has id key " + t.idKey + ", not " + idKey);
		}
		return t;
	}

	/** The table of that name, whatever its id key (a keyless one if nobody made it yet). */
	public Table table(String name) {
		return table(name, null);
	}

	@SuppressWarnings("unchecked")
	public <T extends Module> T module(Class<T> type) {
		return (T) loaded.get(type);
	}

	/** Now in epoch seconds (int, as the app's models hold it). */
	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// ---- transport ----------------------------------------------------------------------------

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				files.serve(ex, path);
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			Handler h = paths.get(path.toLowerCase(Locale.ROOT));
			if (h == null) {
				h = calls.get(name.toLowerCase(Locale.ROOT));
			}
			if (h == null) {
				System.out.println("backend: no handler for " + path);
			}
			Call c = new Call(this, name, ex);
			Reply r;
			synchronized (this) {
				try {
					r = h == null ? Reply.fail("Unknown call " + name) : h.handle(c);
				} catch (Fail f) {
					r = f.reply();
				} catch (Exception e) {
					e.printStackTrace();
					r = Reply.fail("Server error: " + e);
				}
			}
			byte[] body = r.json().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	// ---- dictionaries -------------------------------------------------------------------------

	/** Loads backend/data/dictionaries.json (class path, else stubs/ under the working directory). */
	private void loadDictionaries() {
		JSONObject all = JSON.parseObject(new String(readData("dictionaries.json"), StandardCharsets.UTF_8),
				Feature.OrderedField);
		for (String name : all.keySet()) {
			if (name.startsWith("_")) {
				continue;
			}
			JSONObject spec = all.getJSONObject(name);
			Table t = table(name, spec.getString("key"));
			for (Object row : spec.getJSONArray("rows")) {
				JSONObject r = (JSONObject) row;
				for (Map.Entry<String, Object> e : r.entrySet()) {
					if (e.getValue() instanceof String) {
						e.setValue(expand((String) e.getValue()));
					}
				}
				t.insert(r);
			}
		}
	}

	private String expand(String v) {
		if (v.startsWith("img:")) {
			String[] wh = v.substring(4).split("x");
			return files.placeholder(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		}
		return v.replace("{base}", base);
	}

	private static byte[] readData(String file) {
		try (InputStream in = openData(file)) {
			return Call.readAll(in);
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot read data/" + file, e);
		}
	}

	private static InputStream openData(String file) throws IOException {
		InputStream in = ReplacementServer.class.getResourceAsStream("data/" + file);
		return in != null ? in : new FileInputStream(new File("stubs/backend/data/" + file));
	}
}
