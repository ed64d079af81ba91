/*
 * Stand-in for the content server's CDS services (the content delivery service the app signs in to):
 * the three POST services the app calls, answered from the files of the content server's folder
 * (cds/applications.xml: applications by share code and id, with their library XML, CDS config and
 * the default user's publications; cds/users.xml: users, passwords and the publications each may see
 * per application). The files are read again on every request. It is not part of the app: the
 * content server stub registers it (ContentServer.start()).
 *
 *   /coicds-application-resolver                <request shareToken/>
 *       -> <result code="OK" applicationManagerUrl applicationId cdsConfigUrl/>
 *          or <result code="APPLICATION_ID_INCORRECT"/>
 *   /coicds-show-application-info               <request username password applicationId/>
 *       -> the application's library XML, or <result message/>
 *   /coicds-list-valid-application-publications <request [username password] applicationId/>
 *       -> <publications><publication id recursive/>...</publications>, or <result message/>
 *
 * Passwords come as the application's CDS config says (cdsPasswordAlgorithm MD5: MD5 hex), and a
 * request without username gets the default user's publications only when the config's
 * cdsUseDefaultUsername is true.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CdsService implements HttpHandler {

	public static final String RESOLVER_PATH = "/coicds-application-resolver";
	public static final String SHOW_APPLICATION_INFO_PATH = "/coicds-show-application-info";
	public static final String VALID_PUBLICATIONS_PATH = "/coicds-list-valid-application-publications";

	private final File root;

	/**
	 * @param root the content server's folder: the data is in its cds/ folder, and the paths of an
	 *            application's files are relative to it (and served by the content server).
	 */
	public CdsService(File root) {
		this.root = root;
	}

	public void register(HttpServer server) {
		server.createContext(RESOLVER_PATH, this);
		server.createContext(SHOW_APPLICATION_INFO_PATH, this);
		server.createContext(VALID_PUBLICATIONS_PATH, this);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (!"POST".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			Element request;
			try {
				request = parse(exchange.getRequestBody()).getDocumentElement();
			} catch (Exception e) {
				send(exchange, "<result code=\"ERROR\" message=\"" + escape("Unreadable request: " + e.getMessage()) + "\"/>");
				return;
			}
			if (RESOLVER_PATH.equals(path)) {
				resolveApplication(exchange, request);
			} else if (SHOW_APPLICATION_INFO_PATH.equals(path)) {
				showApplicationInfo(exchange, request);
			} else if (VALID_PUBLICATIONS_PATH.equals(path)) {
				listValidPublications(exchange, request);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	/**
	 * The application whose share code is the token, with the absolute URLs of its files on this
	 * server.
	 */
	private void resolveApplication(HttpExchange exchange, Element request) throws Exception {
		Element application = findApplication("shareToken", request.getAttribute("shareToken"));
		if (application == null) {
			send(exchange, "<result code=\"APPLICATION_ID_INCORRECT\"/>");
			return;
		}
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		StringBuilder result = new StringBuilder("<result code=\"OK\"");
		result.append(" applicationManagerUrl=\"").append(escape(base + application.getAttribute("library"))).append('"');
		result.append(" applicationId=\"").append(escape(application.getAttribute("id"))).append('"');
		if (application.hasAttribute("config")) {
			result.append(" cdsConfigUrl=\"").append(escape(base + application.getAttribute("config"))).append('"');
		}
		send(exchange, result.append("/>").toString());
	}

	/**
	 * The application's library XML, for a user of the application.
	 */
	private void showApplicationInfo(HttpExchange exchange, Element request) throws Exception {
		Element application = findApplication("id", request.getAttribute("applicationId"));
		if (application == null) {
			sendError(exchange, "Unknown application.");
			return;
		}
		Element userApplication = userApplication(application, request);
		if (userApplication == null) {
			sendError(exchange, "Wrong username or password.");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		byte[] body = Files.readAllBytes(new File(root, application.getAttribute("library")).toPath());
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	/**
	 * The publications the user (or, without username, the default user) may see in the
	 * application.
	 */
	private void listValidPublications(HttpExchange exchange, Element request) throws Exception {
		Element application = findApplication("id", request.getAttribute("applicationId"));
		if (application == null) {
			sendError(exchange, "Unknown application.");
			return;
		}
		Element publications;
		if (!request.hasAttribute("username")) {
			if (!"true".equals(configValue(application, "cdsUseDefaultUsername"))) {
				sendError(exchange, "A username and a password are needed.");
				return;
			}
			publications = application;
		} else {
			publications = userApplication(application, request);
			if (publications == null) {
				sendError(exchange, "Wrong username or password.");
				return;
			}
		}
		StringBuilder result = new StringBuilder("<publications>");
		for (Element publication : children(publications, "publication")) {
			result.append("<publication id=\"").append(escape(publication.getAttribute("id"))).append('"');
			result.append(" recursive=\"").append("true".equals(publication.getAttribute("recursive"))).append("\"/>");
		}
		send(exchange, result.append("</publications>").toString());
	}

	/**
	 * The user's entry for the application (its publications), when the username and password of
	 * the request are a user's and the user belongs to the application; null otherwise.
	 */
	private Element userApplication(Element application, Element request) throws Exception {
		String username = request.getAttribute("username");
		String password = request.getAttribute("password");
		for (Element user : children(load("users.xml").getDocumentElement(), "user")) {
			if (user.getAttribute("username").equals(username)
					&& sentPassword(application, user.getAttribute("password")).equalsIgnoreCase(password)) {
				for (Element userApplication : children(user, "application")) {
					if (userApplication.getAttribute("id").equals(application.getAttribute("id"))) {
						return userApplication;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The password as the app sends it for this application.
	 */
	private String sentPassword(Element application, String password) throws Exception {
		if (!"MD5".equalsIgnoreCase(configValue(application, "cdsPasswordAlgorithm"))) {
			return password;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * A value of the application's CDS config file, or null.
	 */
	private String configValue(Element application, String name) throws Exception {
		if (!application.hasAttribute("config")) {
			return null;
		}
		Document config = parse(Files.newInputStream(new File(root, application.getAttribute("config")).toPath()));
		NodeList values = config.getElementsByTagName(name);
		return values.getLength() > 0 ? values.item(0).getTextContent().trim() : null;
	}

	private Element findApplication(String attribute, String value) throws Exception {
		for (Element application : children(load("applications.xml").getDocumentElement(), "application")) {
			if (application.getAttribute(attribute).equals(value)) {
				return application;
			}
		}
		return null;
	}

	private Document load(String name) throws Exception {
		return parse(Files.newInputStream(new File(new File(root, "cds"), name).toPath()));
	}

	private static Document parse(InputStream in) throws Exception {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	private static void sendError(HttpExchange exchange, String message) throws IOException {
		send(exchange, "<result message=\"" + escape(message) + "\"/>");
	}

	private static void send(HttpExchange exchange, String xml) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.size());
		OutputStream out = exchange.getResponseBody();
		body.writeTo(out);
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
