/*
 * Asks ConnectivityManager whether the active network is connected, and walks the device's network
 * interfaces for an IPv4 address.
 */
package com.zenmeren.commons.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Estado de la red y dirección del dispositivo en la red local.
 */
public class NetworkUtils {

	/**
	 * True si hay una red activa conectada.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager counts as no network, and so does the lack of an active network.
		NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * La primera dirección IPv4 que no es de loopback de un interfaz activo (p. ej.
	 * "192.168.1.20"), por la que otros equipos llegan al servidor de sincronización; null si no
	 * hay ninguna.
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Interfaces that are down or loopback are skipped before their addresses are
				// read.
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// IPv6 addresses are passed over even on a usable interface; the first IPv4
					// address found is returned, in the order the platform lists interfaces and
					// addresses.
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtils.e(e);
		}
		return null;
	}
}
