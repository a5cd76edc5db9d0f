/*
 * Stand-in for the test-delivery server, which cannot be had here. A small working replacement
 * on 127.0.0.1: it signs students in from its data folder, serves their test parts (encrypted
 * with each student's key, as the client expects), keeps the responses it is sent, resumes and
 * scores from them, and answers as a test accelerator under /accel/.
 *
 * Start: java -cp target/itester.jar stub.TestDeliveryServer [port] [data folder]
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.SecretKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.java.XmlUtil;

/**
 * The stand-in server. Its data folder holds users.xml (the students, their profiles and parts)
 * and parts/&lt;partId&gt;/ (directions, test form and the files of the part's jar).
 */
public class TestDeliveryServer
{
	private static final Logger logger = Logger.getLogger(TestDeliveryServer.class.getName());

	private final File dataDir;
	private final int port;
	private final Element users;
	// Stored state per "sessionid|testuserformpartid"
	private final Map<String, PartState> states = new HashMap<String, PartState>();
	private final Map<String, String> workstations = new LinkedHashMap<String, String>();
	// Correct answers of every item in the data, by item id
	private final Map<String, String> answerKeys = new HashMap<String, String>();
	// The key of the last student who signed in, for accelerator downloads that name no student
	private String lastUser;

	/**
	 * What the server keeps of one part of one student.
	 */
	static class PartState
	{
		final Map<String, String> items = new LinkedHashMap<String, String>();
		final Map<String, Double> times = new HashMap<String, Double>();
		final List<String> rawResponses = new ArrayList<String>();
		String lastItemViewed = "";
		String timeLeft = "";
		boolean submitted;
	}

	public TestDeliveryServer(int port, File dataDir) throws IOException
	{
		this.port = port;
		this.dataDir = dataDir;
		users = XmlUtil.parse(Files.newInputStream(new File(dataDir, "users.xml").toPath())).getDocumentElement();
		File parts = new File(dataDir, "parts");
		for (File part : parts.listFiles())
			collectAnswerKeys(part);
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		new TestDeliveryServer(port, data).start();
		logger.info("Test-delivery stand-in listening on http://127.0.0.1:" + port + "/");
	}

	/**
	 * Starts serving on 127.0.0.1.
	 */
	public HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String text = new String(body, StandardCharsets.UTF_8);
			boolean accelerator = path.startsWith("/accel/");
			if (accelerator)
				path = path.substring("/accel".length());
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (contentType.contains("soap+xml"))
				reply(exchange, "application/soap+xml; charset=utf-8", soap(text));
			else if (path.startsWith("/TestResources/"))
				download(exchange, path.substring("/TestResources/".length()), accelerator);
			else if (path.equals("/updates.xml"))
				reply(exchange, "text/xml", new String(Files.readAllBytes(new File(dataDir, "updates.xml").toPath()), StandardCharsets.UTF_8));
			else
				reply(exchange, "text/xml; charset=utf-8", form(path.substring(path.lastIndexOf('/') + 1), parseForm(text)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			byte[] message = String.valueOf(ex).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, message.length);
			exchange.getResponseBody().write(message);
		}
		finally
		{
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, String contentType, String text) throws IOException
	{
		reply(exchange, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, String contentType, byte[] data) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
	}

	/**
	 * Form values: split on "&" and the first "=", each decoded leniently; repeated names keep
	 * every value, joined by "\n".
	 */
	static Map<String, String> parseForm(String body)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String name = pair.substring(0, eq);
			String value = decode(pair.substring(eq + 1));
			values.merge(name, value, (a, b) -> a + "\n" + b);
		}
		return values;
	}

	private static String decode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (IllegalArgumentException | IOException ex)
		{
			return value;
		}
	}

	// ---------------------------------------------------------------- form calls

	private synchronized String form(String call, Map<String, String> p) throws Exception
	{
		switch (call)
		{
			case "checkSystemProperties":
				return "<xml>" + checkVersion(p) + "</xml>";
			case "requestTest":
				return "<xml>" + signIn(p.get("username"), p.get("password")) + "</xml>";
			case "activateSession":
				return "<boolean>" + activate(p.get("session_id"), p.get("part_xml")) + "</boolean>";
			case "getPrefilledResponses":
				return "<xml>" + prefilled(p.get("sessionid"), p.get("testuserformpartid")) + "</xml>";
			case "insertResponse":
			case "insertSurveyResponse":
				storeResponses(p.get("response"));
				return "<boolean>true</boolean>";
			case "insertStoredResponse":
				return "<boolean>" + storeEncrypted(p.get("response")) + "</boolean>";
			case "insertWorkstationInfo":
				workstations.put(p.get("session_id") + "|" + p.get("testuserformpartid"), p.toString());
				logger.info("Workstation readiness: " + p);
				return "<boolean>true</boolean>";
			case "getHostedServices":
				return "<xml><hosted_services resources=\"true\" student_responses=\"true\" student_logins=\"true\"/></xml>";
			default:
				throw new IllegalArgumentException("Unknown call " + call);
		}
	}

	private String checkVersion(Map<String, String> p)
	{
		String required = users.getAttribute("requiredVersion");
		boolean compatible = compareVersions(String.valueOf(p.get("clientVersion")), required) >= 0;
		if (users.getAttribute("servicePassCode").equals(p.get("passcode")))
			workstations.put("system " + p.get("propertyValue"), p.get("propertyName"));
		return "<check compatibleVersion=\"" + compatible + "\" msg=\"This client is older than version " + required
				+ ", which the server requires.\" serverDateTime=\"" + new java.util.Date() + "\"/>";
	}

	static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}

	private Element user(String name)
	{
		for (Element user : XmlUtil.getChildElements(users, "user"))
		{
			if (user.getAttribute("name").equals(name))
				return user;
		}
		return null;
	}

	private String signIn(String name, String password) throws Exception
	{
		Element user = user(name);
		if (user == null || !user.getAttribute("password").equals(password))
			return "null";
		lastUser = name;
		Element testprofile = XmlUtil.getChildElement(user, "optiongroup");
		Document doc = XmlUtil.newDocument();
		Element profile = XmlUtil.createRootElement(doc, "profile");
		Element url = XmlUtil.createElement(profile, "optiongroup");
		url.setAttribute("label", "url");
		url.setAttribute("value", "http://127.0.0.1:" + port + "/TestResources/" + name + "/");
		url.setAttribute("version", users.getAttribute("requiredVersion"));
		Element group = (Element) doc.importNode(testprofile, false);
		profile.appendChild(group);
		group.setAttribute("key", user.getAttribute("key"));
		group.setAttribute("proctorpasscode", sha1(user.getAttribute("proctorPassword")));
		String session = group.getAttribute("sessionid");
		for (Element part : XmlUtil.getChildElements(testprofile, "option"))
		{
			Element option = XmlUtil.createElement(group, "option");
			for (String attribute : new String[] { "label", "partid", "testuserformpartid", "proctor", "iconid" })
				option.setAttribute(attribute, part.getAttribute(attribute));
			if (part.hasAttribute("sessionPassword"))
				option.setAttribute("sessionkey", sha1(part.getAttribute("sessionPassword")));
			PartState state = states.get(session + "|" + part.getAttribute("testuserformpartid"));
			boolean stored = state != null && !state.rawResponses.isEmpty();
			option.setAttribute("prefill", stored ? "1" : "0");
			if (stored)
			{
				option.setAttribute("lastitemviewed", state.lastItemViewed);
				option.setAttribute("timeleft", state.timeLeft);
				if (state.submitted)
					option.setAttribute("partid", "");
			}
		}
		return XmlUtil.stripXmlDeclaration(XmlUtil.toString(doc));
	}

	/**
	 * Lowercase hex SHA-1 of the UTF-8 text, as the client compares passwords.
	 */
	static String sha1(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private Element partOfSession(String session, String partId)
	{
		for (Element user : XmlUtil.getChildElements(users, "user"))
		{
			Element testprofile = XmlUtil.getChildElement(user, "optiongroup");
			if (!testprofile.getAttribute("sessionid").equals(session))
				continue;
			for (Element part : XmlUtil.getChildElements(testprofile, "option"))
			{
				if (part.getAttribute("partid").equals(partId))
					return part;
			}
		}
		return null;
	}

	private boolean activate(String session, String partId)
	{
		Element part = partOfSession(session, partId);
		if (part == null)
			return false;
		PartState state = states.get(session + "|" + part.getAttribute("testuserformpartid"));
		return state == null || !state.submitted;
	}

	private String prefilled(String session, String formPartId)
	{
		StringBuilder xml = new StringBuilder("<responses>");
		PartState state = states.get(session + "|" + formPartId);
		if (state != null)
		{
			for (Map.Entry<String, String> item : state.items.entrySet())
			{
				xml.append("<r item_id=\"").append(escape(item.getKey())).append("\" response=\"").append(escape(item.getValue()))
						.append('"');
				if (answerKeys.containsKey(item.getKey()))
					xml.append(" ans_key=\"").append(escape(answerKeys.get(item.getKey()))).append('"');
				xml.append("/>");
			}
		}
		return xml.append("</responses>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Merges a posted responses document into the stored state of its part.
	 */
	PartState storeResponses(String xml)
	{
		Element root = XmlUtil.parse(xml).getDocumentElement();
		Element session = XmlUtil.getChildElement(root, "session");
		String id = session.getAttribute("id") + "|" + session.getAttribute("testuserformpartid");
		PartState state = states.computeIfAbsent(id, k -> new PartState());
		state.rawResponses.add(xml);
		for (Element child : XmlUtil.getChildElements(root))
		{
			switch (child.getLocalName() != null ? child.getLocalName() : child.getNodeName())
			{
				case "item":
					state.items.put(child.getAttribute("id"), child.getAttribute("response"));
					break;
				case "last_item_viewed":
					state.lastItemViewed = child.getAttribute("item");
					break;
				case "time_left":
					state.timeLeft = child.getAttribute("time");
					break;
				case "disable":
					state.submitted = true;
					break;
				case "time":
					for (Element item : XmlUtil.getChildElements(child, "item"))
						state.times.merge(item.getAttribute("id"), Double.parseDouble(item.getTextContent().trim()), Double::sum);
					break;
				default:
					break;
			}
		}
		return state;
	}

	/**
	 * A response file the client saved while the server was away: Base64 of DESede under the
	 * key of one of the students, which is found by trying each.
	 */
	private boolean storeEncrypted(String text) throws Exception
	{
		if (text == null || text.trim().isEmpty())
			return true;
		byte[] cipher = Base64.getMimeDecoder().decode(text.trim());
		for (Element user : XmlUtil.getChildElements(users, "user"))
		{
			try
			{
				byte[] plain = TripleDESEncryptorDecryptor.decrypt(cipher, key(user.getAttribute("name")));
				storeResponses(new String(plain, StandardCharsets.UTF_8));
				return true;
			}
			catch (IOException | RuntimeException ex)
			{
				// not this student's key
			}
		}
		return false;
	}

	private SecretKey key(String userName) throws Exception
	{
		return TripleDESEncryptorDecryptor.createKey(user(userName).getAttribute("key").getBytes(StandardCharsets.US_ASCII));
	}

	// ---------------------------------------------------------------- SOAP calls

	private synchronized String soap(String request) throws Exception
	{
		Element body = XmlUtil.getChildElement(XmlUtil.parse(request).getDocumentElement(), "Body");
		Element call = XmlUtil.getChildElements(body).get(0);
		String method = call.getLocalName();
		String result;
		switch (method)
		{
			case "getTestFormPartRawScore":
				result = score(param(call, "session_id"), param(call, "testuserformpartid"));
				break;
			case "insertResponse":
				result = String.valueOf(storeEncrypted(param(call, "response")));
				break;
			case "insertStoredResponse":
				result = String.valueOf(storeEncrypted(new String(Base64.getMimeDecoder().decode(param(call, "response").trim()),
						StandardCharsets.UTF_8)));
				break;
			default:
				throw new IllegalArgumentException("Unknown SOAP method " + method);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://www.dalviza.net/\"><" + method + "Result>" + result + "</"
				+ method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	private static String param(Element call, String name)
	{
		Element child = XmlUtil.getChildElement(call, name);
		return child == null ? "" : child.getTextContent();
	}

	/**
	 * Scores the stored answers against the answer keys: one XHTML element holding a table.
	 */
	String score(String session, String formPartId)
	{
		PartState state = states.get(session + "|" + formPartId);
		int correct = 0, answered = 0, total = 0;
		if (state != null)
		{
			for (Map.Entry<String, String> item : state.items.entrySet())
			{
				if (!answerKeys.containsKey(item.getKey()))
					continue;
				total++;
				if (!item.getValue().isEmpty() && !item.getValue().equals("[]"))
					answered++;
				if (answerKeys.get(item.getKey()).equals(item.getValue()))
					correct++;
			}
		}
		return "<div xmlns=\"http://www.w3.org/1999/xhtml\"><table><tr><td>Correct</td><td>" + correct + "</td></tr><tr><td>Answered</td><td>"
				+ answered + "</td></tr><tr><td>Scored items answered or seen</td><td>" + total + "</td></tr></table></div>";
	}

	/**
	 * Reads the answer key of every item: a question's key attribute is the 1-based index of its
	 * correct option for choice items, the answer itself otherwise.
	 */
	private void collectAnswerKeys(File file) throws IOException
	{
		if (file.isDirectory())
		{
			for (File child : file.listFiles())
				collectAnswerKeys(child);
			return;
		}
		if (!file.getName().endsWith(".xml"))
			return;
		NodeList groups = XmlUtil.parse(Files.newInputStream(file.toPath())).getElementsByTagName("optiongroup");
		for (int i = 0; i < groups.getLength(); i++)
		{
			Element group = (Element) groups.item(i);
			if (!group.hasAttribute("type") || !group.hasAttribute("key"))
				continue;
			String key = group.getAttribute("key");
			if (group.getAttribute("type").equals("radiobutton"))
				key = "[" + XmlUtil.getChildElements(group, "option").get(Integer.parseInt(key) - 1).getAttribute("label") + "]";
			answerKeys.put(group.getAttribute("label"), key);
		}
	}

	// ---------------------------------------------------------------- downloads

	/**
	 * GET TestResources/&lt;user&gt;/&lt;file&gt;; an accelerator download names no student and
	 * takes the key of the last one who signed in.
	 */
	private void download(HttpExchange exchange, String path, boolean accelerator) throws Exception
	{
		String userName = accelerator ? lastUser : path.substring(0, path.indexOf('/'));
		String file = accelerator ? path : path.substring(path.indexOf('/') + 1);
		String partId = file.substring(0, file.lastIndexOf('.'));
		String extension = file.substring(file.lastIndexOf('.') + 1);
		File partDir = new File(new File(dataDir, "parts"), partId);
		if (user(userName) == null || !partDir.isDirectory())
		{
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		SecretKey key = key(userName);
		switch (extension)
		{
			case "html":
				reply(exchange, "text/html", Files.readAllBytes(new File(partDir, file).toPath()));
				break;
			case "xml":
				reply(exchange, "application/octet-stream",
						TripleDESEncryptorDecryptor.encrypt(Files.readAllBytes(new File(partDir, file).toPath()), key));
				break;
			case "jar":
				reply(exchange, "application/java-archive", jar(partDir, key));
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
		}
	}

	/**
	 * Zips the part folder; its test form, CAT pool and CAT items are encrypted with the key.
	 */
	static byte[] jar(File partDir, SecretKey key) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			addToJar(zip, partDir, "", partDir.getName(), key);
		}
		return bytes.toByteArray();
	}

	private static void addToJar(ZipOutputStream zip, File dir, String prefix, String partId, SecretKey key) throws Exception
	{
		for (File file : dir.listFiles())
		{
			String name = prefix + file.getName();
			if (file.isDirectory())
			{
				addToJar(zip, file, name + "/", partId, key);
				continue;
			}
			if (name.equals(partId + ".html"))
				continue;
			byte[] data = Files.readAllBytes(file.toPath());
			boolean encrypted = name.equals(partId + ".xml") || name.endsWith(".meta") || (name.startsWith("items/") && name.endsWith(".xml"));
			zip.putNextEntry(new ZipEntry(name));
			zip.write(encrypted ? TripleDESEncryptorDecryptor.encrypt(data, key) : data);
			zip.closeEntry();
		}
	}
}
