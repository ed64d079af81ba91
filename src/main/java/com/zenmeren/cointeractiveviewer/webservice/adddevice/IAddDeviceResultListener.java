/*
 * Callbacks reporting whether registering the device succeeded or failed.
 */
package com.zenmeren.cointeractiveviewer.webservice.adddevice;

public interface IAddDeviceResultListener {

	public void deviceAdded();

	public void errorAddingDevice();

}
