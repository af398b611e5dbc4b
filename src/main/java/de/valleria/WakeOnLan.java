package de.valleria;

import de.a.remote.RemoteMidlet;
import de.a.a.screens.ItemListener;
import de.a.a.settings.ConnectionEntry;
import de.talrolor.text.Localizer;
import de.bravemex.platform.PlatformFacade;
import connection.transport.AddressedDatagramConnection;
import connection.transport.ConnectionOpener;
import connection.transport.DatagramBuffer;
import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.IOException;
import java.util.Vector;

/** Sends Wake on LAN magic packets to PCs whose connections have a MAC address defined
 * (called when selecting a connection in the list of connections with MAC address).
 */
public class WakeOnLan implements ItemListener {
  private static Logger log = LoggerFactory.getLogger(WakeOnLan.class);
  /**
   * Shared by all send methods during one sendWakePacket() call, and set back to null afterwards.
   */
  private static AddressedDatagramConnection datagramConnection = null;
  
  // Port to use for Wake on LAN
  private static int wolPort = 9;
  
  public static WakeOnLan instance = new WakeOnLan();
  
  /** Shows the connections that have a MAC address defined or a message if there are none. */
  public static void wakeAllPcs() {
    Vector connections = RemoteMidlet.preferences.refreshListener();
    if (connections.isEmpty()) {
      RemoteMidlet.mainScreen.showMessage(2, "wakeOnLan", Localizer.translate("No LAN connections found that have MAC address defined."));
    } else {
      RemoteMidlet.mainScreen.openConnections(connections);
    }
  }
  
  /**
   * Tries to wake host with specified MAC address (mac is the MAC address of the host to be
   * woken up in the format XX:XX:XX:XX:XX:XX).
   * 
   * @param addr  Host address to send unicast package to.
   * @param mac  MAC address of remote host to be woken.
   * @return True if magic packet is sent successfully.
   */
  private static synchronized boolean sendWakePacket(String addr, String mac) {
    try {  
      // remote.wol.port points the packets at another port (runs and tests on this machine)
      wolPort = Integer.getInteger("remote.wol.port", 9).intValue();
      String origin = "datagram://" + System.getProperty("remote.broadcast", "255.255.255.255") + ":" + wolPort;
      // On platform type 4 the connection is opened without a host on the wifi interface; every
      // target below adds the same suffix.
      if (PlatformFacade.getPlatformType() == 4) {
        origin = "datagram://" + ":" + wolPort + ";interface=wifi";
      }
      datagramConnection = (AddressedDatagramConnection) ConnectionOpener.openConnection(origin);
        
      if (datagramConnection != null) {
        // An invalid MAC throws IllegalArgumentException, which is caught below, so the method
        // returns false.
        byte[] mac2 = parseMacAddress(mac);
        // Magic packet: 6 bytes 0xFF, then the MAC 16 times. For a 6-byte MAC this is 6 + 16 * 6 =
        // 102 bytes.
        byte[] pkt = new byte[6 + 16 * mac2.length];
        for (char u = 0; u < 6; u++) {
          pkt[(int) u] = (byte) 0xFF;
        }
        // Each step copies one full MAC, so i runs 6, 12, ..., 96.
        for (int i = 6; i < pkt.length; i += mac2.length) {
          System.arraycopy(mac2, 0, pkt, i, mac2.length);
        }
        // The limited broadcast is always tried; subnet broadcast and unicast only with an
        // address. The result is true if any one send succeeded.
        boolean sent = sendLimitedBroadcast(pkt);
        if (addr != null && addr.length() > 0) {
          sent |= sendSubnetBroadcast(addr, pkt);
          sent |= sendUnicast(addr, pkt);
        }
        if (sent) {
          log.info("sendWakePacket(..): magic packet sent!");
        } else {
          log.info("sendWakePacket(..): magic packet could not been sent!");
        }
        return sent;
      }
    } catch (Exception e) {
      log.error("sendWakePacket(): failed to send magic packet with MAC " + mac + ": ", e);
    } finally {
      closeConnection();
    }
    return false;
  }
  
  /** 
   * Send UDP broadcast to the host's network, with the last byte of the address replaced by 255.
   */
  private static boolean sendSubnetBroadcast(final String addr, final byte[] pkt) {
    boolean sent = false;
    try {
      if (datagramConnection != null && addr != null && addr.length() > 0) {
        String bcAddr = null;
        int pos = addr.lastIndexOf('.');
        if (pos != -1) {
          bcAddr = addr.substring(0, ++pos) + "255";
        }

        String origin = "datagram://" + bcAddr + ":" + wolPort;
        if (PlatformFacade.getPlatformType() == 4) {
          origin += "/" + ";interface=wifi";
        }
        DatagramBuffer buf = datagramConnection.createBufferFor(pkt, pkt.length, origin);
        log.info("sendSubnetBroadcast(..): Datagram address: " + buf.getAddress());
        datagramConnection.send(buf);
        log.info("sendSubnetBroadcast(..): Datagram sent to " + buf.getAddress());
        sent = true;
      }
    } catch (Exception e) {
      log.error("sendSubnetBroadcast(..)", e);
    }
    return sent;
  }
  
  /** 
   * Send UDP broadcast to 255.255.255.255 host.
   */
  private static boolean sendLimitedBroadcast(final byte[] pkt) {
    try {
      if (datagramConnection != null) {
        String origin = "datagram://" + System.getProperty("remote.broadcast", "255.255.255.255") + ":" + wolPort;
        if (PlatformFacade.getPlatformType() == 4) {
          origin += "/" + ";interface=wifi";
        }
        DatagramBuffer buf = datagramConnection.createBufferFor(pkt, pkt.length, origin);
        log.info("sendLimitedBroadcast(..): Datagram address: " + buf.getAddress());
        datagramConnection.send(buf);
        log.info("sendLimitedBroadcast(..) Datagram sent to " + buf.getAddress());
        return true;
      }
    } catch (Exception e) {
      log.error("sendLimitedBroadcast(..)", e);
    }
    return false;
  }
  
  /**
   * Parses the specified MAC address.
   * 
   * @param mac MAC address in the format XX:XX:XX:XX:XX:XX
   * @return The 6 MAC address bytes.
   * @exception IllegalArgumentException Invalid MAC specified
   */
  private static byte[] parseMacAddress(final String mac) {
    // Every character that is not a hex digit is dropped, so ':' or '-' separators, or none at
    // all, are accepted.
    char[] chars = mac.toLowerCase().toCharArray();
    StringBuffer tempSb = new StringBuffer();
    for (int i = 0; i < chars.length; i++) {
      if ((chars[i] >= '0' && chars[i] <= '9')
       || (chars[i] >= 'a' && chars[i] <= 'f')) {
        tempSb.append(chars[i]);
      }
    }
    String tmpString = tempSb.toString();
    // Exactly 12 hex digits are required, e.g. "00:1A:2B:3C:4D:5E" becomes "001a2b3c4d5e".
    if (tmpString.length() != 12) {
      throw new IllegalArgumentException("Invalid MAC address.");
    }

    byte[] retVal = new byte[6];
    for (char j = 0; j < 6; j++) {
      // Values above 0x7F become negative bytes with the same bit pattern, e.g. "ff" gives (byte)
      // -1.
      retVal[j] = (byte) Integer.parseInt(tmpString.substring(j * 2, j * 2 + 2), 16);
    }
    return retVal;
  }
  
  private static void closeConnection() {
    try {
      if (datagramConnection != null) {
        datagramConnection.close();
      }
    } catch (IOException e) {
      log.error("run()", e);
    } finally {
      // The field is cleared even if close() fails, so the next call always opens a fresh
      // connection.
      datagramConnection = null;
    }
  }
  
  private static boolean sendUnicast(final String addr, final byte[] pkt) {
    try {
      if (datagramConnection != null && addr != null && addr.length() > 0) {
        // A connection's host may carry the session port ("ip:port"); the packet goes to wolPort.
        String origin = "datagram://" + (addr.indexOf(':') >= 0 ? addr.substring(0, addr.indexOf(':')) : addr) + ":" + wolPort;
        if (PlatformFacade.getPlatformType() == 4) {
          origin += "/" + ";interface=wifi";
        }
        DatagramBuffer buf = datagramConnection.createBufferFor(pkt, pkt.length, origin);
        log.info("sendUnicast(..): Datagram address: " + buf.getAddress());
        datagramConnection.send(buf);
        log.info("sendUnicast(..): Datagram sent to " + buf.getAddress());
        return true;
      }
    } catch (Exception e) {
      log.error("sendUnicast(..)", e);
    }
    return false;
  }
  
  /** Called when user selects a connection to wake. */
  @Override
  public final void onItemSelected(ConnectionEntry c) {
    // Waking the connection that is currently connected is refused with a message.
    if (c.equals(ConnectionManager.currentDetails) && ConnectionManager.isConnected()) {
      String pcAddr = c.getParent().getAddress();
      RemoteMidlet.mainScreen.showMessage(2, "AlreadyConnected", Localizer.translate("Already connected to " + pcAddr + "."));
    } else {
      if (c != null) {
        try {
          // Address for subnet broadcast and unicast
          String ip = c.getFallbackHost();
          // MAC address stored with the connection
          String mac = c.getField(5);
          // A null or empty MAC is reported to the user before any packet is built.
          if (mac == null || mac.equals("")) {
            RemoteMidlet.mainScreen.showMessage(2, "settings", Localizer.translate("Connection has no MAC defined."));
          } else {
            String pcAddr = c.getParent().getAddress();
            if (sendWakePacket(ip, mac)) {
              RemoteMidlet.mainScreen.showMessage(2, "MagicPacketSent", Localizer.translate("Magic packet sent to " + pcAddr + "."));
            } else {
              RemoteMidlet.mainScreen.showMessage(2, "MagicPacketNotSent", Localizer.translate("Magic packet could not been sent! Make sure MAC address has the correct format."));
            }
          }
        } catch (Exception e) {
          log.error("doWake(..)", e);
        }
      }
    }
  }
}
