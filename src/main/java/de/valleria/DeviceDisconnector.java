package de.valleria;

import bluetooth.e;

/**
 * Runs connector.b() on whatever thread executes this Runnable.
 */
final class DeviceDisconnector implements Runnable {
	final ServiceConnector service;

	DeviceDisconnector(ServiceConnector service) {
		this.service = service;
	}

	@Override
	public final void run() {
		e connector = this.service.connector;
		int id = this.service.searchId;
		connector.b();
	}
}
