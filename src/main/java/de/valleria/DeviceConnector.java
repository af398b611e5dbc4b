package de.valleria;

/**
 * Runs connector.cancelDeviceDiscovery(service) on whatever thread executes this Runnable.
 */
final class DeviceConnector implements Runnable {
	
	final ServiceConnector service;
	
	DeviceConnector(ServiceConnector service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		this.service.connector.cancelDeviceDiscovery(this.service);
	}

}
