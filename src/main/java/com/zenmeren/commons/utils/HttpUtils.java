/*
 * Builds GET and HEAD requests for Apache HttpClient and fills java.net connections from one
 * shared header table, so both HTTP stacks send the same no-cache pair.
 */
package com.zenmeren.commons.utils;

import java.net.HttpURLConnection;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

/**
 * Peticiones HTTP con las cabeceras por defecto de la aplicación: sin caché intermedia, para que
 * bibliotecas, catálogos y tamaños lleguen siempre actualizados del servidor.
 */
public class HttpUtils {

	private static final String[][] DEFAULT_HEADERS = { { "Cache-Control", "no-cache" }, { "Pragma", "no-cache" } };

	public static HttpGet createDefaultGet(String url) {
		HttpGet request = new HttpGet(url);
		// setHeader replaces any header of the same name, so filling a request twice leaves one
		// copy of each.
		fillRequestHeaders(request);
		return request;
	}

	public static HttpHead createDefaultHead(String url) {
		HttpHead request = new HttpHead(url);
		fillRequestHeaders(request);
		return request;
	}

	/**
	 * Las mismas cabeceras en una conexión de java.net, pidiendo además el cuerpo sin comprimir
	 * para que getContentLength sea el tamaño real del fichero.
	 */
	public static void fillConnectionHeaders(HttpURLConnection connection) {
		for (String[] header : DEFAULT_HEADERS) {
			connection.setRequestProperty(header[0], header[1]);
		}
		// Only the java.net path asks for identity encoding; the GET and HEAD requests built above
		// send no Accept-Encoding.
		connection.setRequestProperty("Accept-Encoding", "identity");
	}

	private static void fillRequestHeaders(HttpRequest request) {
		for (String[] header : DEFAULT_HEADERS) {
			request.setHeader(header[0], header[1]);
		}
	}
}
