package com.zenmeren.codroidbilling.interfaces;

import com.zenmeren.codroidbilling.util.Purchase;

/**
 * Callback pair for a request that fills in extra data on one purchase.
 */
public interface IOnGetMoreInfo {

	/**
	 * Se ha recibido más informacion de la compra.
	 * 
	 * @param purchase
	 */
	void onGetMoreInfoSuccess(Purchase purchase);

	/**
	 * Hubo un error obteniendo mas informacion.
	 */
	void onGetMoreInfoError();
}
