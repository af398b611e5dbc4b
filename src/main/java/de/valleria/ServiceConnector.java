/*
 * Finds a Bluetooth device by name or hardware address, then a service on it, and keeps the
 * service's connection URL for its owning BluetoothConnection. Requests sent through post go to a
 * MessageDispatcher built around this handler, and handle routes them to connectTo, reconnect or
 * searchService. The discovery library reports back through the DiscoveryListener callbacks. The
 * connecting and searching flags, the found device, the service URL and a failure counter are
 * shared between these paths, so the methods touching them are synchronized. Threads waiting on
 * the owner are notified when a device or service is found.
 */
package de.valleria;

import bluetooth.BluetoothConnector;
import bluetooth.BluetoothDiscovery;
import bluetooth.BluetoothException;
import bluetooth.DiscoveryListener;
import bluetooth.RemoteDevice;
import bluetooth.ServiceRecord;
import bluetooth.ServiceUuid;
import app.logging.Logger;
import app.logging.LoggerFactory;
import de.talrolor.text.MessageDispatcher;
import de.talrolor.text.MessageHandler;
import de.talrolor.text.QueuedEvent;
import de.talrolor.text.Text;

class ServiceConnector implements DiscoveryListener, MessageHandler {
	static Logger log=LoggerFactory.getLogger(ServiceConnector.class);					
	
	/**
	 * Also used by the cancel and connect runnables through this field.
	 */
	BluetoothDiscovery connector;
	private RemoteDevice device;
	private String serviceName=null;
	private boolean connecting=false, searching=false;
	private int failedAttempts=0;
	/**
	 * Id returned by the last startServiceSearch; -1 before any search.
	 */
	int searchId=-1;
	private String targetName=null;
	private final BluetoothConnection owner;
	private MessageDispatcher eventQueue;

	ServiceConnector(BluetoothConnection owner,BluetoothConnector bluetooth) {
		this.owner=owner;
		eventQueue=new MessageDispatcher(this);
		connector=bluetooth.getDiscovery();
	}

	//-------------------- Methods executed via the message queue ---------------------
	
	private synchronized void connectTo(String macAddress) {
		// Don't find the same device twice
		boolean failed=false;
		// Starts discovery only when none is running and no device is held; otherwise nothing
		// happens. A null target still starts discovery, but onDeviceFound then ignores every
		// device, and the owner is disabled.
		if (!connecting&&device==null) {
			// Initialize
			if (macAddress==null) {
				failed=true;
			}
			if (connecting) {
				failed=true;
			}
			targetName=macAddress;
			device=null;
			serviceName=null;
			// Discover devices asynchronously
			try {
				// Raised before the call and lowered again in the catch, so a failed start leaves
				// no discovery marked as running.
				connecting=true;
				connector.startDeviceDiscovery(this);
			} catch(BluetoothException ex) {
				connecting=false;
				log.error("findServer('"+macAddress+"')",ex);
				failed=true;
			}
		}
		if (failed) {
			owner.setEnabled(false);
		}
	}

	/**
	 * Cancellation runs on fresh threads. The flags are left for the status callbacks to lower,
	 * while device and serviceName are cleared here so the next connectTo can start discovery
	 * again.
	 */
	private synchronized void reconnect() {
		if (connecting) {
			new Thread(new ConnectRunnable(this)).start();;
		}
		if (searching) {
			new Thread(new CancelRunnable(this)).start();
		}
		device=null;
		serviceName=null;
	}

	private synchronized void searchService() {
		if (serviceName==null&&!searching) {
			// After two searches have ended without a service, the device is dropped instead of
			// searching again.
			if (failedAttempts>=2) {
				reconnect();
			} else {
				if (!searching) {
					try {
						serviceName=null;
						searching=true;					
						// Searches the held device for the one fixed service UUID, with this
						// object as listener.
						searchId=connector.startServiceSearch(new ServiceUuid [] {new ServiceUuid("3613938EBE3A4CA3B3380EBD0E7252AB")},device,this);
					} catch (Exception ex) {
						searching=false;
						log.error("findService()",ex);
					}
				}
			}
		}
	}
	
	//-------------------- Discovery Listener Methods ------------------------
	
	@Override
	public final synchronized void onDiscoveryStatus(int status) {
		String error=null;
		switch (status) {
		case 0: 
		case 5:
		case 7:
			break;
		default:
			error=status+"";
		}
		// Any status, success or error, ends the discovery and resets the failure count.
		failedAttempts=0;
		connecting=false;
	}

	/**
	 * Queues a typed request: 1 reconnects, 2 connects to the target name or address in data, 3
	 * searches for the service; other types are ignored by handle.
	 */
	public final void post(int type,Object data) {
		eventQueue.enqueue(new QueuedEvent(type,data));
	}

	@Override
	public final synchronized void onDeviceFound(RemoteDevice remote) {
		if (targetName!=null) {
			// Check the device name or hardware address
			boolean isAddress=Text.countOccurrences(targetName,':')==5;
			String valueToCheck;
			if (isAddress) {
				// Strip the separators from the hardware address
				StringBuffer buffer=new StringBuffer(targetName.length());
				int length=targetName.length();
				for (int i=0;i<length;i++) {
					char ch=targetName.charAt(i);
					if (ch!=':') {
						buffer.append(ch);
					}
				}
				valueToCheck=buffer.toString();
			} else {
				valueToCheck=targetName;
			}
			// Check the device
			try {
				log.debug("deviceDiscovered(..): "+remote.getAddress()+": '"+remote.getName()+"'");
				// A match stores the device, hands further work to a DeviceConnector thread and
				// wakes threads waiting on the owner.
				if (isAddress&&remote.getAddress().equalsIgnoreCase(valueToCheck)||
					!isAddress&&remote.getName().equalsIgnoreCase(valueToCheck)) {
					// Save the device
					device=remote;
					// Handle the found device asynchronously
					new Thread(new DeviceConnector(this)).start();
					// Notify anyone waiting
					synchronized(owner) {
						owner.notify();
					}
				}
			} catch(Exception ex) {
				log.error("deviceDiscovered(...): error",ex);
			}
		}
	}

	
	// --------------------- MessageHandler methods --------------------------------
	
	@Override
	public final void handle(QueuedEvent event) {
		// Exceptions from a request are logged and not rethrown.
		try {
		switch (event.type) {
			case 1:
				reconnect();
				break;
			case 2:
				connectTo((String)event.data);
				break;
			case 3:
				searchService();
				break;
			default:
				break;
			}
		} catch(Exception ex) {
			log.error("execute(): "+ex);
		}
	}

	// --------------------- Service Search Methods
	
	@Override
	public final synchronized void onServicesFound(ServiceRecord[] services) {
		String name=null,url=null;
		// Every record is checked by its attribute 256, read as a String; a later matching record
		// overwrites the URL of an earlier one.
		for (int i=0;i<services.length;i++) {
			url=services[i].getUrl();
			name=(String)services[i].getAttribute(256).getValue();
			if (name.equalsIgnoreCase("TouchRemoteBtService")) {
				// Save the connection URL of the service
				serviceName=url;
				// Stop searching as soon as we have found one.
				if (searching) {
					new Thread(new DeviceDisconnector(this)).start();
				}
				synchronized(owner) {
					owner.notify();
				}
			}
		}
	}

	@Override
	public final synchronized void onServiceStatus(int status) {
		String error=null;
		switch (status) {
		case 1: 
		case 2: 
		case 3: 
		case 4: 
		case 6: 
			break;
		default:
			error=status+"";	
		}
		// A search that ends without a URL counts as a failure; after two, searchService
		// reconnects instead.
		if (serviceName==null) {
			failedAttempts++;
		} else {
			failedAttempts=0;
		}
		searching=false;
	}

	/**
	 * True once onDeviceFound has matched a device, even before any service URL is known.
	 */
	final boolean isConnected() {
		return device!=null;
	}
	
	final boolean hasServiceName() {
		return serviceName!=null;
	}

	/**
	 * Connection URL of the matched service, or null.
	 */
	final String getServiceName() {
		return serviceName;
	}


}
