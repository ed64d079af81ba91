/*
 * Empty common supertype of the catalog commands, carrying no state.
 */
package com.zenmeren.cointeractiveviewer.syncserver.command;

public class DeviceCommand {
}
