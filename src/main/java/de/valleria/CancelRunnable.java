/*
 * Stops the owning connector's service search on whatever thread runs it.
 */
package de.valleria;

final class CancelRunnable implements Runnable {
	final ServiceConnector owner;

	CancelRunnable(ServiceConnector owner) {
		this.owner=owner;
	}

	@Override
	public final void run() {
    	owner.connector.stopServiceSearch();
	}
}
