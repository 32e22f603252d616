package at.evronix.pos.gateway;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A protocol the gateway hosts: it gets the connection's streams, one request framed as its
 * protocol type says, and returns the reply.
 */
public abstract class GatewayProtocolBase {

  public abstract String processInput(String request);

  public abstract void setInputStream(InputStream in);

  public abstract void setOutputStream(OutputStream out);

  public abstract ProtocolType getProtocolType();

  public abstract int getLengthField();
}
