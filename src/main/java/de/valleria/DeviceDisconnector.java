/*
 * Stops the service search of the ServiceConnector's discovery object when run.
 */
package de.valleria;

import bluetooth.BluetoothDiscovery;

/**
 * Runs connector.stopServiceSearch() on whatever thread executes this Runnable.
 */
final class DeviceDisconnector implements Runnable {
	final ServiceConnector service;

	DeviceDisconnector(ServiceConnector service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The discovery object is read from the ServiceConnector at run time, not at construction.
		BluetoothDiscovery connector = this.service.connector;
		int id = this.service.searchId;
		connector.stopServiceSearch();
	}
}
