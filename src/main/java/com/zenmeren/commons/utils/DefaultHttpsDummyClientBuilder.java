/*
 * buildHttpClientThreadSafe registers plain sockets for http on port 80 and
 * WhiteListSSLSocketFactory for https on 443, then puts both behind a pooling connection manager.
 * For each https connection, the factory connects a plain socket, takes the host name and layers
 * TLS over it. Whether the host is in whiteListSSL decides which SSLContext is used and whether
 * host-name checking is turned on. The accept-everything context is built once per factory, on
 * first use, under the factory's lock.
 */
package com.zenmeren.commons.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpInetSocketAddress;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Construye clientes HTTP/HTTPS. Los hosts de la lista blanca se aceptan con cualquier
 * certificado (certificados propios o autofirmados de servidores conocidos, el "dummy" del
 * nombre); el resto se verifica como siempre (cadena de confianza y nombre del host).
 */
public class DefaultHttpsDummyClientBuilder {

	/**
	 * Checked with List.contains, so a host must equal an entry exactly as a String; an entry for
	 * a parent domain doesn't cover its subdomains.
	 */
	private final List<String> whiteListSSL;

	public DefaultHttpsDummyClientBuilder(List<String> whiteListSSL) {
		// Null means no host is listed. A given list is kept by reference, so the caller's later
		// changes to it apply to new connections.
		this.whiteListSSL = whiteListSSL == null ? new ArrayList<String>() : whiteListSSL;
	}

	/**
	 * Un DefaultHttpClient (los llamantes hacen el cast) con un pool de conexiones que se puede
	 * usar desde varios hilos.
	 */
	public HttpClient buildHttpClientThreadSafe() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new WhiteListSSLSocketFactory()));
		// These ports apply when a URL names no port.
		return new DefaultHttpClient(new PoolingClientConnectionManager(registry));
	}

	/**
	 * Capa TLS con javax.net.ssl: SSLContext por defecto, o uno que confía en todo para los hosts
	 * de la lista blanca.
	 */
	private class WhiteListSSLSocketFactory implements SchemeLayeredSocketFactory {

		private SSLContext trustAllContext;

		@Override
		public Socket createSocket(HttpParams params) {
			// Left unconnected; connectSocket binds and connects it.
			return new Socket();
		}

		@Override
		public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpParams params) throws IOException {
			Socket sock = socket != null ? socket : new Socket();
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			// The read timeout is set before connecting, and the connect timeout is passed to
			// connect; both come from the client's params.
			sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
			sock.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
			// Prefers the host name the request used over a reverse lookup of the resolved
			// address, so the whitelist and the name check see the name the caller asked for.
			String host = remoteAddress instanceof HttpInetSocketAddress ? ((HttpInetSocketAddress) remoteAddress).getHttpHost().getHostName() : remoteAddress.getHostName();
			return createLayeredSocket(sock, host, remoteAddress.getPort(), params);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
			boolean trustAll = whiteListSSL.contains(host);
			// autoClose true means closing the TLS socket also closes the plain socket under it.
			SSLSocket sslSocket = (SSLSocket) getContext(trustAll).getSocketFactory().createSocket(socket, host, port, true);
			// For hosts outside the list, the "HTTPS" endpoint identification makes the handshake
			// check that the certificate matches host; listed hosts skip that check.
			if (!trustAll) {
				SSLParameters sslParameters = sslSocket.getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParameters);
			}
			// The handshake runs now, so a certificate failure shows up as an IOException while
			// connecting instead of on the first read.
			sslSocket.startHandshake();
			return sslSocket;
		}

		@Override
		public boolean isSecure(Socket socket) {
			// http connections use a plain Socket, so this returns false for them.
			return socket instanceof SSLSocket;
		}

		/**
		 * synchronized because pooled connections can open from several threads while
		 * trustAllContext is created lazily.
		 */
		private synchronized SSLContext getContext(boolean trustAll) throws IOException {
			try {
				if (!trustAll) {
					return SSLContext.getDefault();
				}
				if (trustAllContext == null) {
					trustAllContext = SSLContext.getInstance("TLS");
					trustAllContext.init(null, new TrustManager[] { new X509TrustManager() {
						public void checkClientTrusted(X509Certificate[] chain, String authType) {
						}

						public void checkServerTrusted(X509Certificate[] chain, String authType) {
						}

						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					} }, null);
				}
				// After the first call, the same context is returned for every listed host.
				return trustAllContext;
			} catch (GeneralSecurityException e) {
				// Provider errors become IOException, which HttpClient treats as a failed
				// connection.
				throw new IOException(e);
			}
		}
	}
}
