/*
 * Runs a blocking server that answers one connection at a time with a fresh TecsClientSimulator.
 * It reads a fixed-size request, passes it to processInput, writes the reply with a line end and
 * closes the socket.
 */
package at.evronix.pos.gateway;

import at.evronix.pos.ecr.tecs.TecsClientSimulator;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the TECS terminal simulator: java at.evronix.pos.gateway.Gateway [port], default 9900.
 * Each connection carries one request, and the reply ends with a line end.
 */
public class Gateway {

  public static void main(String[] args) throws Exception {
    try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 9900)) {
      while (true) {
        try (Socket socket = server.accept()) {
          GatewayProtocolBase protocol = new TecsClientSimulator();
          OutputStream out = socket.getOutputStream();
          protocol.setInputStream(socket.getInputStream());
          protocol.setOutputStream(out);
          Reader in = new InputStreamReader(socket.getInputStream());
          char[] request = new char[protocol.getLengthField()];
          int read = 0;
          int n;
          // Stops at the length field or when the peer ends the stream, so a short request is
          // passed on as read.
          while (read < request.length && (n = in.read(request, read, request.length - read)) > 0)
            read += n;
          out.write((protocol.processInput(new String(request, 0, read)) + "\n").getBytes());
          out.flush();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
