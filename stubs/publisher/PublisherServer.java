/*
 * Stand-in for the publisher's API server, which cannot be had. It serves a catalogue folder:
 * each issue is a folder of numbered article folders with an issue.properties (id, version,
 * title, summary, lang, summary_page) and its cover and preview images. It answers the app's
 * calls from that folder and from the requests:
 *   POST issues/        tk=<token>           the Issues XML of the catalogue
 *   POST allMagazines/  em=<user> pw=<pass>  the same, for the viewer build
 *   GET  files/<issue>.zip                   the issue folder zipped under a top folder <issue>/
 *   GET  files/<issue>/<image>               a cover or preview image
 *   POST connectToken   token=<token>        a new sessionID
 *   POST appInstall     sessionID, xml       status 1 for a known sessionID and well-formed stats
 * Run: java stubs/publisher/PublisherServer.java <catalogue folder> <port> <token> [user password]
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class PublisherServer {

	private static final String[] IMAGES = { "cover_thumb", "coverimage_thumb_vertical", "urlpreview1",
			"urlpreview2", "urlpreview3" };

	private final File catalogue;
	private final String token, user, password;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private HttpServer server;

	public PublisherServer(File catalogue, String token, String user, String password) {
		this.catalogue = catalogue;
		this.token = token;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws IOException {
		PublisherServer publisher = new PublisherServer(new File(args[0]), args[2],
				args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
		publisher.start(Integer.parseInt(args[1]));
		System.out.println("Publisher stand-in on " + publisher.url() + " serving " + args[0]);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL, the value for Utilidades.apiURL; connectToken and appInstall hang from it. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = readForm(exchange);
		try {
			if (path.equals("/issues/"))
				sendXml(exchange, token.equals(form.get("tk")) ? issuesXml() : error("A1"));
			else if (path.equals("/allMagazines/"))
				sendXml(exchange, user != null && user.equals(form.get("em")) && password.equals(form.get("pw"))
						? issuesXml() : error("A2"));
			else if (path.equals("/connectToken"))
				sendXml(exchange, token.equals(form.get("token")) ? newSession() : error("B1"));
			else if (path.equals("/appInstall"))
				sendXml(exchange, sessions.contains(form.getOrDefault("sessionID", ""))
						&& wellFormed(form.get("xml")) ? "<response><status>1</status></response>" : error("B2"));
			else if (path.startsWith("/files/"))
				sendFile(exchange, path.substring("/files/".length()));
			else
				send(exchange, 404, "text/plain", new byte[0]);
		} catch (IOException | RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static String error(String code) {
		return "<response><status>0</status><code>" + code + "</code></response>";
	}

	private String newSession() {
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		return "<response><status>1</status><sessionID>" + session + "</sessionID></response>";
	}

	private static boolean wellFormed(String xml) {
		if (xml == null)
			return false;
		try {
			return "stats".equals(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement().getNodeName());
		} catch (Exception e) {
			return false;
		}
	}

	private File[] issueFolders() {
		File[] issues = catalogue.listFiles(f -> new File(f, "issue.properties").isFile());
		Arrays.sort(issues);
		return issues;
	}

	private String issuesXml() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Issues>");
		for (File issue : issueFolders()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(new File(issue, "issue.properties"))) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
			String files = url() + "files/" + URLEncoder.encode(issue.getName(), StandardCharsets.UTF_8);
			xml.append("<Issue id=\"").append(escape(p.getProperty("id"))).append("\" version=\"")
					.append(escape(p.getProperty("version", "1"))).append("\" name=\"")
					.append(escape(URLEncoder.encode(issue.getName() + ".zip", StandardCharsets.UTF_8)))
					.append("\" lang=\"").append(escape(p.getProperty("lang", ""))).append("\">");
			element(xml, "title", p.getProperty("title", issue.getName()));
			element(xml, "summary", p.getProperty("summary", ""));
			element(xml, "url", files + ".zip");
			for (String image : IMAGES)
				if (new File(issue, image + ".png").isFile())
					element(xml, image, files + "/" + image + ".png");
			element(xml, "summary_page", p.getProperty("summary_page", "0"));
			xml.append("</Issue>");
		}
		return xml.append("</Issues>").toString();
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		name = URLDecoder.decode(name, StandardCharsets.UTF_8);
		for (File issue : issueFolders()) {
			if (name.equals(issue.getName() + ".zip")) {
				send(exchange, 200, "application/zip", zip(issue));
				return;
			}
			File image = new File(issue, name.substring(name.indexOf('/') + 1));
			if (name.startsWith(issue.getName() + "/") && image.getParentFile().equals(issue) && image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				return;
			}
		}
		send(exchange, 404, "text/plain", new byte[0]);
	}

	/** The issue's folders (articles, web/) under a top folder named like the zip; its own files stay out. */
	private static byte[] zip(File issue) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(issue.getName() + "/"));
			File[] children = issue.listFiles(File::isDirectory);
			Arrays.sort(children);
			for (File child : children)
				addToZip(zip, child, issue.getName() + "/" + child.getName());
		}
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File file, String entry) throws IOException {
		if (file.isDirectory()) {
			zip.putNextEntry(new ZipEntry(entry + "/"));
			File[] children = file.listFiles();
			Arrays.sort(children);
			for (File child : children)
				addToZip(zip, child, entry + "/" + child.getName());
		} else {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(Files.readAllBytes(file.toPath()));
		}
		zip.closeEntry();
	}

	private static void sendXml(HttpExchange exchange, String xml) throws IOException {
		send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
