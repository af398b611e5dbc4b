/*
 * Asks a remote device for its name and records it. It opens a connection to the address, sends
 * "tr_get_name" ended by 0x1f, reads until 0x1f or end of stream, and splits the reply at 0x1e.
 * Fields of the PcEntry are filled from the parts, a connection entry built from the service
 * record is added and selected, and the PC is queued with ScanManager. Any exception skips this
 * silently; the streams and the connection are then closed, and BluetoothManager's active
 * connection count is lowered and checkFinished called.
 */
package de.valleria;

import de.a.a.settings.ConnectionEntry;
import de.a.a.settings.PcEntry;
import de.talrolor.text.Text;
import bluetooth.ServiceRecord;
import connection.transport.ConnectionOpener;
import connection.transport.IOConnection;

import java.io.InputStream;
import java.io.OutputStream;

final class RemoteNameFetcher implements Runnable {
  final String addr;
  
  final ServiceRecord rec;
  
  final PcEntry pc;
  
  RemoteNameFetcher(String addr, PcEntry pc, ServiceRecord rec) {
    this.addr = addr;
    this.pc = pc;
    this.rec = rec;
  }

  @Override
  public final void run() {
    IOConnection conn = null;
    InputStream in = null;
    OutputStream out = null;

    try {
      conn = (IOConnection) ConnectionOpener.openConnection(addr);
      out = conn.getOutputStream();
      out.write(("tr_get_name" + (char) 0x1f).getBytes());
      out.flush();
      in = conn.getInputStream();
      StringBuffer sb = new StringBuffer();
      int ch;
      while ((ch = in.read()) != -1 && ch != 0x1f) {
        sb.append((char) ch);
      }
      BluetoothManager.log.info("notifyTouchRemoteServiceFound(..): received '" + sb.toString().replace((char) 0x1e, '/').trim() + "'");
      
      String[] results = Text.split(sb.toString(), (char) 0x1e);
      // Part 0 is not used; a reply "a", 0x1e, "b", 0x1e, "c" sets fields 0 and 1 to "b" and field
      // 2 to "c".
      if (results.length >= 2) {
        pc.setField(0, results[1]);
        pc.setField(1, results[1]);
      }
      if (results.length >= 3) {
        pc.setField(2, results[2]);
      }
      ConnectionEntry c = BluetoothManager.createConnectionEntry(pc, rec);
      pc.addEntry(c);
      pc.setSelected(c);
      ScanManager.queuePc(pc);
    }  catch (Exception e) {
      // Could not read name, do nothing
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ignore) {}
      }
      if (out != null) {
        try {
          out.close();
        } catch (Exception ignore) {}
      }
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception ignore) {}
      }
    }
    BluetoothManager.activeConnections--;
    BluetoothManager.checkFinished();
  }
}
