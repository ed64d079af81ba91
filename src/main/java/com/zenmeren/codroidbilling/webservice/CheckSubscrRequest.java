/*
 * Builds the XML body for the subscription check service. The body is a request node carrying the
 * app package, with one subscription child holding the sku and token of each purchase of type subs
 * in the held inventory. Callers set the package and the inventory before calling getXML.
 */
package com.zenmeren.codroidbilling.webservice;

import com.zenmeren.codroidbilling.util.Inventory;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.commons.webservice.BaseServiceRequest;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import java.io.StringWriter;

public class CheckSubscrRequest extends BaseServiceRequest {
	
	
	/**
	 * Paquete de la app
	 */
	private String appPackage;

	private Inventory inventory;
	
	public String getAppPackage() {
		return appPackage;
	}

	/**
	 * @param appPackage
	 */
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	
	
	
	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * @param inventory
	 */
	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public String getXML() {
		StringWriter tXMLWriter = new StringWriter();
		SimpleXMLSerializer serializer = new SimpleXMLSerializer(tXMLWriter);
		serializer.startDocument("UTF-8");
		serializer.startNode("request");
		serializer.addAttribute("package", getAppPackage())	;
		
		// Only purchases of type subs are sent, and with none the request node is written empty.
		// The inventory must be set first or this loop throws.
		for (Purchase compra : inventory.getAllPurchases("subs")) {
			serializer.startNode("subscription");
			serializer.addAttribute("sku", compra.getSku());
			serializer.addAttribute("token", compra.getToken());
			serializer.closeNode();
		}
		
		serializer.closeNode();
		
		serializer.endDocument();
		return tXMLWriter.toString();
	}
	
}
