package de.valleria;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.DialogPanel;
import de.a.a.screens.ValueFilter;
import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Localizer;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.util.Vector;

/**
 * Handles Bluetooth and network scans and the prompts for PCs and connections found by them.
 */
public class ScanManager implements ValueFilter {
  
  /**
   * Shared by all scans; every field below is static, so only one scan state exists per
   * application.
   */
  private static Logger log = LoggerFactory.getLogger(ScanManager.class);
  
  /** True while a Bluetooth scan is running. */
  private static boolean btScanActive = false;
  
  /** True while a network scan is running. */
  private static boolean lanScanActive = false;
  
  /** Number of new PCs or connections found in last scan. */
  private static int foundCount = 0;
  
  /** Number of connections updated in last scan. */
  private static int updatedCount = 0;
  
  /** True while Bluetooth or network scan is running. */
  private static boolean scanRunning = false;
  
  /** True if scan was canceled manually. */
  private static boolean stopped = false;
  
  /** Unique key for showing status of Bluetooth and network scan. */
  private static String statusKey = "ScanManagerStatus";
  
  /** Number is used to create unique alert keys. */
  private static int notificationCounter = 0;
  
  /** Queue of found PCs waiting to be processed. */
  private static Vector pendingPcs = new Vector();
  
  /**
   * Static initializers run in textual order, so notifier is set before the listener is attached
   * below. RemoteMidlet.mainScreen must exist before this class is first used.
   */
  private static DialogPanel notifier;
  static {
    notifier = RemoteMidlet.mainScreen.newDialog();
  }
  
  private static ScanManager instance = new ScanManager();
  static {
    notifier.setListener(instance);
  }
  
  /** 
   * Marks the scan as stopped, clears the queued PCs and stops the network scanner
   * if no scan is running.
   */
  public static synchronized void cancelScan() {
    // Only acts while no scan is flagged as running. The Cancel action of the status dialog in
    // accept() stops running scans.
    if (!scanRunning) {
      stopped = true;
      pendingPcs.removeAllElements();
      NetworkScanner.start(false);
    }
  }
  
  /**
   * Called when new PC is found. Makes sure only one prompt is shown at a time.
   * 
   * @param pc PC
   */
  public static synchronized void queuePc(PcEntry pc) {
    pendingPcs.addElement(pc);
    
    // Process the PC immediately if no other PC is waiting
    if (pendingPcs.size() == 1) {
      processNextPc();
    }
  }
  
  /**
   * Called when the Bluetooth scan failed.
   * 
   * @param error Error message
   */
  public static void showScanError(String error) {
    btScanActive = false;
    // scanRunning stays true while the network scan is still active, because both scans can
    // overlap.
    if (!lanScanActive) {
      scanRunning = false;
    }
    notifier.showAlert(statusKey, "Error", error);
    // After a manual cancel the error is recorded in the status dialog but not brought to the
    // front.
    if (!stopped) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    }
  }
  
  /**
   * Called when Bluetooth scan has finished.
   * 
   * @param canceled True if scan was canceled, false for normal end
   */
  public static void onBluetoothScanFinished(boolean canceled) {
    btScanActive = false;
    if (!lanScanActive) {
      scanRunning = false;
    }
    
    String msg = Localizer.translate("Search for PC via Bluetooth") + " ";
    if (canceled) {
      msg += Localizer.translate("canceled");
      RemoteMidlet.mainScreen.showOptions(2, "ScanCanceled", "Scan Bluetooth", new String[] {msg}, null);
    } else {
      msg += Localizer.translate("finished");
      // The counters cover both scan types, because they are reset only when the first of two
      // overlapping scans starts.
      if ((foundCount == 0) && (updatedCount == 0)) {
        msg += " - " + Localizer.translate("no unknown PC or connection found");
      }
    }
    
    notifier.showOptions(2, statusKey, "Scan Bluetooth", new String[] {msg}, null);
    // Undoes the disconnect done in startBluetoothScan().
    RemoteMidlet.connection.reconnect();
  }
  
  /** 
   * Called when network scan has finished.
   * 
   * @param canceled True if scan was canceled, false for normal end
   * @param lan True to show the result, false to only dismiss the status
   */
  public static void onScanFinished(boolean canceled, boolean lan) {
    lanScanActive = false;
    if (!btScanActive) {
      scanRunning = false;
    }

    if (lan) {
      String msg = Localizer.translate("Search for PC in Local Area Network") + " ";
      if (canceled) {
        msg += Localizer.translate("canceled");
        RemoteMidlet.mainScreen.showOptions(2, "ScanCanceled", "Scan Network", new String[] {msg}, null);
      } else {
        msg += Localizer.translate("finished");
        if ((foundCount == 0) && (updatedCount == 0)) {
          msg += " - " + Localizer.translate("no unknown PC or connection found");
        }
        notifier.showOptions(2, statusKey, "Scan Network", new String[] {msg}, null);
      }
    } else {
      RemoteMidlet.mainScreen.dismissDialog(statusKey);
    }
  }
  
  /** 
   * Starts a Bluetooth scan.
   */
  public static synchronized void startBluetoothScan() {
    stopped = false;
    // A repeated start while the Bluetooth scan runs only shows the status dialog again.
    if (scanRunning && btScanActive) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    } else {
      notifier.showAlert(statusKey, "Scan Bluetooth", "Initialising scan...");
      RemoteMidlet.mainScreen.showDialogBox(notifier);
      // The Bluetooth scan runs without the current connection and stops any network scan. Queued
      // PCs from an earlier scan are dropped.
      RemoteMidlet.connection.disconnect();
      if (lanScanActive) {
        NetworkScanner.cancel();
      }
      pendingPcs.removeAllElements();

      // Null means discovery started; anything else is the error text to show.
      String status = BluetoothManager.startDiscovery();
      if (status != null) {
        RemoteMidlet.mainScreen.showMessage(2, "BtScanError", status);
        RemoteMidlet.connection.reconnect();
      } else {
        RemoteMidlet.mainScreen.dismissDialog("InitScan");
        RemoteMidlet.connection.reconnect();
      }
    }
  }

  /**
   * Called when the network scan failed.
   * 
   * @param error Error message
   */
  public static void showNetworkScanError(String error) {
    lanScanActive = false;
    if (!btScanActive) {
      scanRunning = false;
    }
    notifier.showAlert(statusKey, "Error", error);
    if (!stopped) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    }
  }
  
  /** 
   * Starts a network scan.
   */
  public static synchronized void startNetworkScan() {
    stopped = false;
    // Refused while either scan type runs, unlike the Bluetooth start, which replaces a running
    // network scan.
    if (scanRunning) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    } else {
      notifier.showAlert(statusKey, "Scan Network", "Initialising scan...");
      RemoteMidlet.mainScreen.showDialogBox(notifier);
      pendingPcs.removeAllElements();
      NetworkScanner.start(true); // Start new scan via the NetworkScanner class
    }
  }
  
  /**
   * Sets Bluetooth scan flag.
   */
  public static void markBluetoothScanRunning() {
    btScanActive = true;
    if (!scanRunning) {
      // Reset only when no scan was running, so counts from an overlapping scan are kept.
      foundCount = 0;
      updatedCount = 0;
    }
    scanRunning = true;
    String msg = Localizer.translate("Search for PC via Bluetooth") + " " + Localizer.translate("running") + "...";
    notifier.showOptions(5, statusKey, "Scan Bluetooth", new String[] {msg}, null);
    if (!stopped) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    }
  }
  
  /**
   * Sets network scan flag.
   */
  public static void markNetworkScanRunning() {
    lanScanActive = true;
    if (!scanRunning) {
      foundCount = 0;
      updatedCount = 0;
    }
    scanRunning = true;
    String msg = Localizer.translate("Search for PC in Local Area Network") + " " + Localizer.translate("running") + "...";
    notifier.showOptions(5, statusKey, "Scan Network", new String[] {msg}, null);
    if (!stopped) {
      RemoteMidlet.mainScreen.showDialogBox(notifier);
    }
  }
  
  /**
   * Processes the next queued PC and asks the user whether to save new PCs and connections.
   */
  private static synchronized void processNextPc() {
    try {
      // New PC found? => alert and update settings ...
      if (!pendingPcs.isEmpty()) {
        // The head is removed before its prompt is shown, so the prompt's param is the only
        // reference left to it.
        PcEntry pc = (PcEntry) pendingPcs.elementAt(0);
        pendingPcs.removeElementAt(0);
        
        // A PC is known by name; its connections are then matched by host or fallback host.
        PcEntry found = RemoteMidlet.preferences.findPcEntry(pc.getName());
        if (found != null) {
          Vector entries2 = pc.getEntries();
          for (int i = 0; i < entries2.size(); i++) {
            boolean connUpdated = false;
            ConnectionEntry c2 = (ConnectionEntry) entries2.elementAt(i);
            ConnectionEntry c1 = found.findEntry(c2.getHost(), c2.getFallbackHost());
            if (c1 != null) {
              // Update the hosts of the known connection and take over a changed MAC address
              connUpdated = c1.updateHosts(c2.getHost(), c2.getFallbackHost());
              if (!c2.getField(5).equals(c1.getField(5))) {
                c1.setField(5, c2.getField(5));
                connUpdated = true;
              }
              RemoteMidlet.preferences.refreshConnection(c1);
            }

            // A connection not found on the known PC is offered for saving. The method returns
            // after the first such prompt, and the next queued PC follows once accept() handles
            // it.
            if (c1 == null) {
              foundCount++;
              notificationCounter++;
              String createdHostName = Localizer.translate("New connection found for PC '" + found.getAddress() + "'");
              String[] ss = {
                createdHostName, " ", "Connection via " + c2.getField(1),
                (c2.getField(1).equalsIgnoreCase("BT") ? "Bluetooth ID" : "Address") + ": " + c2.getField(2),
                " ", "Save this to settings?"
              };
              String add = c2.getField(4);
              if (add != null && add.length() > 0) {
                ss[3] += " (" + add + ")";
              }
              // notificationCounter keeps each prompt key unique. c2 comes back as param in
              // accept().
              RemoteMidlet.mainScreen.showOptionsWith(1, "ConnectionFound_" + notificationCounter, "New Connection found", ss, instance, c2);
              return;
            } else if (connUpdated) {
              updatedCount++;
              String[] ss = new String[] {
                "Connection" + " '" + c1.getName() + "' " + "updated."
              };
              // updatedCount doubles as the unique key suffix here.
              RemoteMidlet.mainScreen.showOptions(2, "ConnectionUpdated_" + updatedCount, "Connection updated", ss, instance);
            } else {
              processNextPc();
            }
          }
        } else {
          // This is a completely new PC
          foundCount++;
          notificationCounter++;
          String createdName = Localizer.translate("Name") + ": " + pc.getName();
          // A PC without entries throws here; the exception is caught and logged below, and that
          // PC is skipped.
          ConnectionEntry e = (ConnectionEntry) pc.getEntries().firstElement();
          String[] ss = null;
          ss = new String[] {
            createdName, " ", "Connection via " + e.getField(1),
            "Address: " + e.getField(2), " ", "Save this to settings?"
          };
          String add = e.getField(4);
          if (add != null && add.length() > 0) {
            ss[3] += " (" + add + ")";
          }
          RemoteMidlet.mainScreen.showOptionsWith(1, "PCfound_" + notificationCounter, "New PC found", ss, instance, pc);
        } 
      }
    } catch (Exception e) {
      log.error("handlePcFound()", e);
    }
  }
  
  // Called when alert has been dismissed
  @Override
  public final boolean accept(String key, String action, Object param) {
    // Prompt keys for PCs and connections return false; the status key and unknown keys return
    // true.
    boolean processed = false;
    if (key.equals(statusKey)) {
      RemoteMidlet.mainScreen.dismissDialog(statusKey);
      // Cancel stops whichever scan types are still flagged active.
      if (action.endsWith("Cancel")) {
        if (btScanActive) {
          BluetoothManager.cancelDiscovery();
        }
        if (lanScanActive) {
          NetworkScanner.cancel();
        }
      }
      processed = true;
    } else if (key.startsWith("PCfound")) { // New PC?
      if (action.endsWith("Ok")) {
        // Saving a found PC also stops the running scans before the PC is stored.
        if (btScanActive) {
          BluetoothManager.cancelDiscovery();
        }
        if (lanScanActive) {
          NetworkScanner.cancel();
        }
        RemoteMidlet.preferences.addScannedPcEntry((PcEntry) param);
      }
      RemoteMidlet.mainScreen.dismissDialog(key);
      try {
        // Pauses 500 ms between dismissing this prompt and showing the next queued one.
        Thread.sleep(500);
      } catch (Exception ignore) {}
      processNextPc();
    } else if (key.startsWith("ConnectionFound")) { // New Connection?
      if (action.endsWith("Ok")) {
        if (btScanActive) {
          BluetoothManager.cancelDiscovery();
        }
        if (lanScanActive) {
          NetworkScanner.cancel();
        }
        RemoteMidlet.preferences.addScannedConnectionEntry((ConnectionEntry) param);
      }
      RemoteMidlet.mainScreen.dismissDialog(key);
      try { Thread.sleep(500); } catch (Exception ignore) {}
      processNextPc();
    } else if (key.startsWith("ConnectionUpdated")) { // Show connection update?
      RemoteMidlet.mainScreen.dismissDialog(key);
      try { Thread.sleep(500); } catch (Exception ignore) {}
      processNextPc();
    } else {
      processed = true;
    }
    return processed;
  }
}
