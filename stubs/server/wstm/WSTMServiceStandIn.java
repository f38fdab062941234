/*
 * Stand-in for the SmoothText web service (WSTMService.asmx), which can't be had here: a small
 * SOAP 1.2 server on the JDK alone that keeps each user's messages in memory and answers the calls
 * WSTMService makes, by the request element's name. Sign-in is a plain check of the users it was
 * started with. A dispatcher's message reaches a user's inbox through one plain HTTP call:
 *   POST /deliver?user=U&inbox=Terminal|Safety&name=N&surname=S&role=R&text=T   (answers the MessageId)
 *
 * Run: java stubs/server/wstm/WSTMServiceStandIn.java PORT [USER:PASSWORD ...]
 */
package wstm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSTMServiceStandIn {

	static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	static final String NAMESPACE = "http://tmservice.example/";

	static class Message {
		int id;
		String externalId = UUID.randomUUID().toString();
		String dateTimeSent, timezoneSent, text;
		String fromName = "", fromSurname = "", fromRole = "";
		boolean sent, hasReply, isAReply, isDeleted, isRead, isAcknowledged, forTerminal, forSafety;
	}

	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<Message>> messages = new HashMap<>();
	private int nextId = 1;

	/** Listens on the loopback address; port 0 takes a free one. Users are "name:password". */
	public WSTMServiceStandIn(int port, String... users) throws IOException {
		for (String user : users) {
			int colon = user.indexOf(':');
			passwords.put(user.substring(0, colon), user.substring(colon + 1));
			messages.put(user.substring(0, colon), new ArrayList<>());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::soap);
		server.createContext("/deliver", this::deliver);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/SmoothText.WS/WSTMService.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		WSTMServiceStandIn s = new WSTMServiceStandIn(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("WSTMService stand-in at " + s.url());
	}

	private void deliver(HttpExchange x) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = x.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		List<Message> inbox = messages.get(q.get("user"));
		String box = q.getOrDefault("inbox", "");
		if (inbox == null || !(box.equals("Terminal") || box.equals("Safety")) || q.get("text") == null) {
			send(x, 400, "text/plain", "user, inbox (Terminal or Safety) and text are required");
			return;
		}
		Message m = new Message();
		m.id = nextId++;
		m.dateTimeSent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		m.timezoneSent = TimeZone.getDefault().getID();
		m.fromName = q.getOrDefault("name", "");
		m.fromSurname = q.getOrDefault("surname", "");
		m.fromRole = q.getOrDefault("role", "");
		m.text = q.get("text");
		m.forTerminal = box.equals("Terminal");
		m.forSafety = box.equals("Safety");
		inbox.add(m);
		send(x, 200, "text/plain", String.valueOf(m.id));
	}

	private void soap(HttpExchange x) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = (Element) f.newDocumentBuilder().parse(x.getRequestBody())
					.getElementsByTagNameNS(SOAP12, "Body").item(0);
			Element request = element(body.getFirstChild());
			Map<String, String> p = new HashMap<>();
			for (Element e = element(request.getFirstChild()); e != null; e = element(e.getNextSibling())) {
				p.put(e.getLocalName(), e.getTextContent());
			}
			String method = request.getLocalName();
			send(x, 200, "application/soap+xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NAMESPACE
					+ "\"><" + method + "Result>" + answer(method, p) + "</" + method + "Result></" + method + "Response>"));
		} catch (Exception e) {
			send(x, 500, "application/soap+xml; charset=utf-8", envelope("<soap12:Fault><soap12:Code><soap12:Value>soap12:Sender"
					+ "</soap12:Value></soap12:Code><soap12:Reason><soap12:Text xml:lang=\"en\">" + escape(String.valueOf(e.getMessage()))
					+ "</soap12:Text></soap12:Reason></soap12:Fault>"));
		}
	}

	private String answer(String method, Map<String, String> p) {
		if (method.equals("Test2")) {
			return "Ok";
		}
		List<Message> mine = messages.get(p.get("username"));
		if (mine == null || !passwords.get(p.get("username")).equals(p.get("password"))) {
			return result("1", "Invalid username or password", "Usuario o contrasena invalidos", "");
		}
		switch (method) {
			case "Authenticate":
				return result("0", "Ok", "Correcto", "");
			case "RetrieveRecievedMessages":
			case "RetrieveSentMessages":
				return result("0", "Ok", "Correcto", "<Messages>" + list(mine, method.equals("RetrieveSentMessages"), p) + "</Messages>");
			case "SendNewMessage":
				Message m = new Message();
				m.id = nextId++;
				m.sent = true;
				m.dateTimeSent = p.get("localDateTime");
				m.timezoneSent = p.get("localTimeZone");
				m.text = p.get("message");
				m.isAReply = Boolean.parseBoolean(p.get("isAReply"));
				m.forTerminal = Boolean.parseBoolean(p.get("forTerminal"));
				m.forSafety = Boolean.parseBoolean(p.get("forSafety"));
				Message original = find(mine, p.get("previousMessageExternalId"));
				if (m.isAReply && original != null) {
					original.hasReply = true;
				}
				mine.add(m);
				return result("0", "Ok", "Correcto", "");
			case "MarkMessageAsRead":
			case "MarkMessageAsDeleted":
			case "SendAcknowledgement":
				Message target = find(mine, p.get("MessageId"));
				if (target == null) {
					return result("2", "Message not found", "Mensaje no encontrado", "");
				}
				target.isRead |= method.equals("MarkMessageAsRead");
				target.isDeleted |= method.equals("MarkMessageAsDeleted");
				target.isAcknowledged |= method.equals("SendAcknowledgement");
				return result("0", "Ok", "Correcto", "");
			default:
				throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** The user's undeleted sent or received messages of the inboxes asked, newest first, at most "top". */
	private String list(List<Message> mine, boolean sent, Map<String, String> p) {
		boolean terminal = Boolean.parseBoolean(p.get("forTerminal"));
		boolean safety = Boolean.parseBoolean(p.get("forSafety"));
		int top = Integer.parseInt(p.getOrDefault("top", "200"));
		StringBuilder s = new StringBuilder();
		for (int i = mine.size() - 1; i >= 0 && top > 0; i--) {
			Message m = mine.get(i);
			if (m.sent == sent && !m.isDeleted && ((terminal && m.forTerminal) || (safety && m.forSafety))) {
				top--;
				s.append("<BETextMessage>").append(field("MessageId", m.id)).append(field("MessageExternalId", m.externalId))
						.append(field("DateTimeSent", m.dateTimeSent)).append(field("TimezoneSent", m.timezoneSent))
						.append(field("HasReply", m.hasReply)).append(field("IsAReply", m.isAReply))
						.append(field("IsStarred", false)).append(field("IsDeleted", m.isDeleted))
						.append(field("IsRead", m.isRead)).append(field("IsAcknowledged", m.isAcknowledged))
						.append(field("Message", m.text));
				if (!sent) {
					s.append(field("UserFromSmoothComId", 0)).append(field("UserFromName", m.fromName))
							.append(field("UserFromSurname", m.fromSurname)).append(field("UserRoleDescription", m.fromRole));
				}
				s.append(field("IsForTerminal", m.forTerminal)).append(field("IsForSafety", m.forSafety)).append("</BETextMessage>");
			}
		}
		return s.toString();
	}

	private static Message find(List<Message> mine, String externalId) {
		for (Message m : mine) {
			if (m.externalId.equals(externalId)) {
				return m;
			}
		}
		return null;
	}

	private static String result(String code, String message, String messageSpanish, String more) {
		return field("ResponseCode", code) + field("ResponseMessage", message) + field("ResponseMessageSpanish", messageSpanish) + more;
	}

	private static String field(String name, Object value) {
		return "<" + name + ">" + escape(String.valueOf(value)) + "</" + name + ">";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"" + SOAP12 + "\"><soap12:Body>"
				+ body + "</soap12:Body></soap12:Envelope>";
	}

	/** The element at or after n among its siblings. */
	private static Element element(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void send(HttpExchange x, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}
}
