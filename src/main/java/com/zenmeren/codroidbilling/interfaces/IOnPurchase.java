package com.zenmeren.codroidbilling.interfaces;

import com.zenmeren.codroidbilling.util.Purchase;

/**
 * Receives the outcome of a purchase. An already-owned item gets its own callback rather than
 * being reported as success or error.
 */
public interface IOnPurchase {

	/**
	 * Compra realizada con exito o suscripcion activada.
	 * @param purchase
	 */
	public void purchaseSuccess(Purchase purchase);
	
	/**
	 * Error realizando la compra.
	 * @param purchase
	 */
	public void purchaseError(Purchase purchase);

	/**
	 * La compra ya existia. Hubo un problema con la compra, 
	 * pero se la has restaurado y desbloqueado de nuevo pero tienes que vigilar las posibles altas accidentales que el usuario haga.
	 * @param purchase
	 */
	void purchaseAlreadyOwned(Purchase purchase);
	
}
