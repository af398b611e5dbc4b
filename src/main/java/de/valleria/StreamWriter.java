/*
 * Writes queued DiscoveryPacket buffers to a TcpConnection on its own thread, in FIFO order, woken
 * by enqueue under the object lock. A failed write hands the failing stream to connection.disable
 * and goes on with the next packet. An exception from getOutputStream, which sits outside the
 * inner try, instead leaves the loop and ends the thread after a fatal log entry.
 */
package de.valleria;

import app.logging.Logger;
import app.logging.LoggerFactory;

import java.io.OutputStream;
import java.util.Vector;

class StreamWriter extends Thread {
  
  static Logger log = LoggerFactory.getLogger(StreamWriter.class);
  
  private Vector queue;

  private final TcpConnection connection;
  
  public StreamWriter(TcpConnection connection) {
    this.connection = connection;
    queue = new Vector();
  }
  
  public final synchronized void enqueue(DiscoveryPacket packet) {
    queue.addElement(packet);
    notify();
  }
  
  @Override
  public void run() {
    try { 
      while (true) {
        DiscoveryPacket packet;
        synchronized (this) {
          while (queue.isEmpty()) {
            try {
              wait();
            } catch (InterruptedException ignored) {}
          }
          packet = (DiscoveryPacket) queue.firstElement();
          queue.removeElementAt(0);
        }
        OutputStream output = connection.getOutputStream();
        try {
          if (output != null) {
            output.write(packet.buffer);
            output.flush();
          }
        } catch (Exception e) {
          connection.disable(output);
        }
      }
    } catch (Exception e) {
      log.fatal("run(): error while executing thread", e);
    }
  }
}
