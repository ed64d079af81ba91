/*
 * Parses the subscription check server's XML reply with Android SAX listeners and writes the
 * results into a CheckSubscrResponse bound to the inventory that was sent. The root result element
 * sets the ok flag and the error message. Each subscription child updates the matching purchase's
 * auto-renew flag and paid period. parseResponse wraps parse and turns any failure into a null
 * return.
 */
package com.zenmeren.codroidbilling.webservice;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.zenmeren.codroidbilling.util.Inventory;
import com.zenmeren.codroidbilling.util.Purchase;
import com.zenmeren.commons.webservice.BaseServiceHandler;

import java.util.Date;

import org.xml.sax.Attributes;

public class CheckSubscrResponseParser extends BaseServiceHandler {

	public CheckSubscrResponse parseResponse(final String XML, final Inventory inv) {
		CheckSubscrResponse response = null;
		try {
			response = new CheckSubscrResponse();
			response.setInventory(inv);
			XML.replaceAll("&", "&amp;");
			// Parseamos el XML con SAX.
			parse(XML, response);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return response;
	}

	/**
	 * Realiza el parse del XML.
	 * 
	 * @param XMLResponse
	 * 
	 * @param response
	 */
	public void parse(final String XMLResponse, final CheckSubscrResponse response) {
		// Defaults to not ok, so a reply with no code attribute, or with a code other than
		// SUCCESS, reads as a failure.
		response.setOk(false);

		RootElement root = new RootElement("result");
		root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equalsIgnoreCase("code")) {
						response.setOk(attributes.getValue(i).equalsIgnoreCase("SUCCESS"));
					} else if (attributes.getQName(i).equalsIgnoreCase("message")) {
						response.setError(attributes.getValue(i));
					}
				}
			}
		});
		
		Element subscr = root.getChild("subscription");
		subscr.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Obtenemos los atributos
				String sku = attributes.getValue("sku");
				// A missing autoRenewing attribute yields false, because the constant is the one
				// compared.
				boolean autoRenew = "true".equalsIgnoreCase(attributes.getValue("autoRenewing"));
				
				Date startDate, endDate;
				try {
					long startTimestamp = Long.parseLong(attributes.getValue("initiationTimestampMsec"));
					long endTimeStamp = Long.parseLong(attributes.getValue("validUntilTimestampMsec"));
					startDate = new Date();
					startDate.setTime(startTimestamp);
					endDate = new Date();
					endDate.setTime(endTimeStamp);
				} catch (NumberFormatException e) {
					return;
				}
				
				Purchase compra = response.getPurchase(sku);
				
				compra.setAutoRenewing(autoRenew);
				compra.setPagadoDesde(startDate);
				compra.setPagadoHasta(endDate);
			}
		});

		try {
			Xml.parse(XMLResponse, root.getContentHandler());
		} catch (Exception e) {
			// Rethrown unchecked so that parseResponse's catch turns it into a null result.
			throw new RuntimeException(e);
		}
	}

}
