/*
 * Stand-in for the remote controller a device is linked to (the desktop/remote tool whose QR code the
 * app's settings scan): its "add device" service. It is not part of the app; the content server stub
 * serves it at /add-device, so the code to type in the scanner stand-in is http://localhost:8089/add-device.
 * POST (form fields PORT, IP, NAME, DEVICETYPE, DEVICEID, as AddDeviceService sends them) records the
 * device and answers <result code="OK"/>; a POST without NAME or a numeric PORT answers
 * <result code="ERROR" message="..."/>. GET lists the devices recorded so far, the controller's view of
 * whom it can drive on their sync server (http://IP:PORT/...).
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceController implements HttpHandler {

	/** A linked device: where its sync server listens and what it said it is. */
	static class Device {
		String name;
		String ip;
		int port;
		String deviceType;
		String deviceId;
	}

	private final List<Device> devices = new ArrayList<Device>();

	public void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				addDevice(exchange);
			} else {
				answer(exchange, devicesXml());
			}
		} finally {
			exchange.close();
		}
	}

	private void addDevice(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
		String name = form.get("NAME");
		int port;
		try {
			port = Integer.parseInt(form.get("PORT"));
		} catch (NumberFormatException e) {
			answer(exchange, "<result code=\"ERROR\" message=\"PORT is not a number\"/>");
			return;
		}
		if (name == null || name.isEmpty()) {
			answer(exchange, "<result code=\"ERROR\" message=\"NAME is missing\"/>");
			return;
		}
		Device device = new Device();
		device.name = name;
		// A device that can't tell its address is reached at the one it called from
		String ip = form.get("IP");
		device.ip = ip != null && !ip.isEmpty() ? ip : exchange.getRemoteAddress().getAddress().getHostAddress();
		device.port = port;
		device.deviceType = form.get("DEVICETYPE");
		device.deviceId = form.get("DEVICEID");
		synchronized (devices) {
			// The same device linking again replaces its old entry
			for (int i = devices.size() - 1; i >= 0; i--) {
				Device old = devices.get(i);
				if (old.ip.equals(device.ip) && old.port == device.port) {
					devices.remove(i);
				}
			}
			devices.add(device);
		}
		System.out.println("[controller] device linked: " + device.name + " at http://" + device.ip + ":" + device.port + "/");
		answer(exchange, "<result code=\"OK\"/>");
	}

	private String devicesXml() {
		StringBuilder xml = new StringBuilder("<devices>");
		synchronized (devices) {
			for (Device device : devices) {
				xml.append("<device name=\"").append(escape(device.name))
						.append("\" ip=\"").append(escape(device.ip))
						.append("\" port=\"").append(device.port)
						.append("\" deviceType=\"").append(escape(device.deviceType))
						.append("\" deviceId=\"").append(escape(device.deviceId)).append("\"/>");
			}
		}
		return xml.append("</devices>").toString();
	}

	private static void answer(HttpExchange exchange, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toString("UTF-8");
	}

	/** name=value pairs joined by '&', URL-encoded; a name without '=' has no value. */
	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
			form.put(name, equals < 0 ? null : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return form;
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
