package com.zenmeren.codroidbilling.interfaces;

import com.zenmeren.codroidbilling.util.Inventory;

/**
 * Callbacks for a restore. Success may arrive more than once while moreToCheck is true. Empty and
 * error are reported separately.
 */
public interface IOnRestorePurchases {

	/**
	 * Me has pedido que restaure compras pero no hay nada que restaurar.
	 */
	void onRestorePurchasesEmpty();

	/**
	 * He recibido las compras que pedi para restaurar y están en la variable de
	 * la clase pero antes las compruebo en el servidor y solo cuando el
	 * servidor validé cada una se las doy por buenas y notifico.
	 * <p>
	 * el moreToCheck lo envio a true porque tengo compras antiguas pendientes
	 * de comprobar em GooglePlay pero no de confirmar en el servidor
	 * </p>
	 * <p>
	 * el moreToCheck lo envio a false porque no tengo mas compras antiguas para
	 * comprobar ni confirmar
	 * </p>
	 * 
	 * @param moreToCheck
	 */
	void onRestorePurchasesSuccess(Inventory inventory, boolean moreToCheck);

	/**
	 * Ourrio un error mientras se restauraban las compras, por lo cual considero la operacion abortada
	 */
	void onRestorePurchasesError();

}
