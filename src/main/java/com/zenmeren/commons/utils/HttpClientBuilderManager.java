/*
 * Hands out an HttpClient built by DefaultHttpsDummyClientBuilder from an empty list, through its
 * thread-safe build method; each call runs that build again rather than keeping a client.
 */
package com.zenmeren.commons.utils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;

/**
 * Punto único del que sacan su cliente HTTP las descargas y los servicios comunes.
 */
public class HttpClientBuilderManager {

	/**
	 * Un cliente nuevo con pool de conexiones (un mismo cliente sirve peticiones seguidas o de
	 * varios hilos) y verificación HTTPS normal.
	 */
	public static HttpClient buildHttpClient() {
		return new DefaultHttpsDummyClientBuilder(new ArrayList<String>()).buildHttpClientThreadSafe();
	}
}
