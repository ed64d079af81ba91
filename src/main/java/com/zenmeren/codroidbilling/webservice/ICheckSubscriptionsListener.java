/*
 * Receives the parsed subscription check reply, while failures arrive through the inherited
 * onError.
 */
package com.zenmeren.codroidbilling.webservice;

import com.zenmeren.commons.webservice.IServiceResponse;

public interface ICheckSubscriptionsListener extends IServiceResponse {
	
	public void onSubscriptionsChecked(final CheckSubscrResponse response);

}
