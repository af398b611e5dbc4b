/*
 * Wraps an RFCOMM Bluetooth socket as an IOConnection; it connects when constructed and passes
 * stream access and closing straight to the socket.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;

import connection.transport.IOConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BluetoothConnection implements IOConnection {
  private BluetoothSocket socket;
 
  public BluetoothConnection(BluetoothSocket socket) throws IOException {
   this.socket = socket;
   // Connecting in the constructor means an instance exists only after connect succeeded; on
   // failure the IOException escapes and the caller still owns the socket.
   socket.connect();
  }
 
  @Override
  public final InputStream getInputStream() throws IOException {
   return socket.getInputStream();
  }
  
  @Override
  public final OutputStream getOutputStream() throws IOException {
   return socket.getOutputStream();
  }
  
  @Override
  public final void close() throws IOException {
   socket.close();
  }
}
