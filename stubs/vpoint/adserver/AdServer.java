// Stand-in for the maker's popup-ad web service (adspopup.asmx) that vpoint.ads.AdManager calls: serves ads.xml beside it.
package vpoint.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the paths of AdManager's three addresses and the image of each media ad. The ads file
 * is a vAds element, optionally with Message="disable", holding vAd elements in the shape that
 * vpoint.ads.parser.Parser reads; media images are files beside it, named as the last part of the
 * ad's mediaURL. Clients reach it as their HTTP proxy, so ads.example is never resolved.
 */
public class AdServer {
	private final File file;
	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();
	private final Map<String, AtomicInteger> impressions = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, AtomicInteger> clicks = new ConcurrentHashMap<String, AtomicInteger>();

	public AdServer(File file, int port) throws IOException {
		this.file = file;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/adspopup.asmx/RequestAds", this::requestAds);
		server.createContext("/adspopup.asmx/InsertImpression", e -> count(e, impressions));
		server.createContext("/adspopup.asmx/UpdateClick", e -> count(e, clicks));
		server.createContext("/", this::media);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The number of RequestAds calls answered. */
	public int requests() {
		return requests.get();
	}

	public int impressions(String id) {
		AtomicInteger n = impressions.get(id);
		return n == null ? 0 : n.get();
	}

	public int clicks(String id) {
		AtomicInteger n = clicks.get(id);
		return n == null ? 0 : n.get();
	}

	// RequestAds: the file's ads from index from up to to, less those in exceptIDs, and AllCount,
	// the number of ads in the file
	private void requestAds(HttpExchange e) throws IOException {
		try {
			Map<String, String> p = params(e);
			Document doc = load();
			Element root = doc.getDocumentElement();
			List<String> except = Arrays.asList(p.getOrDefault("exceptIDs", "").split(","));
			List<Element> feed = vAds(doc);
			int from = Math.max(0, Integer.parseInt(p.getOrDefault("from", "0")));
			int to = Math.min(feed.size(), Integer.parseInt(p.getOrDefault("to", "" + feed.size())));
			List<Element> ads = new ArrayList<Element>();
			for (int i = from; i < to; i++) {
				if (!except.contains(text(feed.get(i), "idads")))
					ads.add(feed.get(i));
			}

			Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element result = out.createElement("vResult");
			result.setAttribute("Message", root.hasAttribute("Message") ? root.getAttribute("Message") : "ok");
			Element all = out.createElement("AllCount");
			all.setTextContent(String.valueOf(feed.size()));
			result.appendChild(all);
			Element list = out.createElement("vAds");
			for (Element ad : ads)
				list.appendChild(out.importNode(ad, true));
			result.appendChild(list);
			out.appendChild(result);

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			t.transform(new DOMSource(out), new StreamResult(body));
			requests.incrementAndGet();
			log(e, p + " -> " + ads.size() + " of " + feed.size());
			send(e, 200, "text/xml; charset=utf-8", body.toByteArray());
		} catch (Exception ex) {
			log(e, ex.toString());
			send(e, 500, "text/plain", ex.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// InsertImpression and UpdateClick: add one to the ad's count and answer the new count
	private void count(HttpExchange e, Map<String, AtomicInteger> counts) throws IOException {
		try {
			String id = params(e).get("idads");
			boolean known = false;
			for (Element ad : vAds(load()))
				known |= text(ad, "idads").equals(id);
			if (!known) {
				log(e, "unknown ad " + id);
				send(e, 404, "text/plain", ("unknown ad " + id).getBytes(StandardCharsets.UTF_8));
				return;
			}
			int n = counts.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
			log(e, "ad " + id + ": " + n);
			send(e, 200, "text/xml; charset=utf-8", ("<int>" + n + "</int>").getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			log(e, ex.toString());
			send(e, 500, "text/plain", ex.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// Any other path: the image of the media ad whose mediaURL has this path
	private void media(HttpExchange e) throws IOException {
		try {
			String path = e.getRequestURI().getPath();
			for (Element ad : vAds(load())) {
				String url = text(ad, "mediaURL");
				if (url.length() > 0 && URI.create(url).getPath().equals(path)) {
					File img = new File(file.getAbsoluteFile().getParentFile(), path.substring(path.lastIndexOf('/') + 1));
					log(e, img.getName());
					send(e, 200, Files.probeContentType(img.toPath()), Files.readAllBytes(img.toPath()));
					return;
				}
			}
			log(e, "not found");
			send(e, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception ex) {
			log(e, ex.toString());
			send(e, 500, "text/plain", ex.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// The file is read on every request, so edits show at once
	private Document load() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static List<Element> vAds(Document doc) {
		List<Element> rs = new ArrayList<Element>();
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("vAd");
		for (int i = 0; i < nodes.getLength(); i++)
			rs.add((Element) nodes.item(i));
		return rs;
	}

	private static String text(Element e, String name) {
		NodeList n = e.getElementsByTagName(name);
		return n.getLength() > 0 ? n.item(0).getTextContent().trim() : "";
	}

	// Parameters of the query and of a form-encoded body (HttpUtils posts them)
	private static Map<String, String> params(HttpExchange e) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = e.getRequestURI().getRawQuery();
		for (String s : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange e, int status, String type, byte[] body) throws IOException {
		e.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		e.sendResponseHeaders(status, body.length);
		OutputStream os = e.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void log(HttpExchange e, String s) {
		System.out.println("adserver: " + e.getRequestMethod() + " " + e.getRequestURI() + " " + s);
	}

	/** Arguments: [port, default 8089; 0 picks a free one] [ads file, default stubs/vpoint/adserver/ads.xml] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File file = new File(args.length > 1 ? args[1] : "stubs/vpoint/adserver/ads.xml");
		if (!file.isFile())
			throw new IOException("no ads file: " + file);
		AdServer server = new AdServer(file, port);
		System.out.println("adserver: " + file + " on 127.0.0.1:" + server.port()
				+ " (use it as the HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
	}
}
