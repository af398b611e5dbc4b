/*
 * Calls cancelDeviceDiscovery on the owner's discovery object, passing the owner as argument.
 */
package de.valleria;

final class ConnectRunnable implements Runnable {
	final ServiceConnector owner;

	ConnectRunnable(ServiceConnector owner) {
		this.owner=owner;
	}

	@Override
	public final void run() {
    	owner.connector.cancelDeviceDiscovery(owner);
	}
}
