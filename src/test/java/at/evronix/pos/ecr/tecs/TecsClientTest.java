/*
 * Runs the TECS client end to end. A daemon thread starts Gateway on a free loopback port, and
 * each test sends real jobs through TecsClient and checks the simulator's answers. The simulator
 * chooses outcomes from amounts, terminal ids, passwords and its static unattendedMode flag, and
 * the tests rely on its batch and transaction memory within one JVM. Two tests run their own
 * peers: a second gateway process with a prepared properties file, and an SSL server socket that
 * hands requests straight to the simulator.
 */
package at.evronix.pos.ecr.tecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.Response;
import at.evronix.pos.gateway.Gateway;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TECS jobs through TecsClient, the gateway and the simulator on loopback.
 */
public class TecsClientTest {

  private static int port;
  /**
   * JUnit makes a new instance for each test after startGateway has run, so this field already
   * sees the chosen port.
   */
  private ECRBase client = new TecsClient("12345678", "12345678", "127.0.0.1", port, 10000, false, "EN", "EUR");

  @BeforeClass
  public static void startGateway() throws Exception {
    // Takes a port the system reports free and closes it again at once so the gateway can bind it.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    Thread gateway = new Thread(() -> {
      try {
        Gateway.main(new String[] {"" + port});
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    // Daemon, so the endless accept loop does not keep the test JVM alive.
    gateway.setDaemon(true);
    gateway.start();
    for (int i = 0; i < 50; i++) {
      try (Socket probe = new Socket("127.0.0.1", port)) {
        // A whole request of 508 zero bytes, the size the SSL peer below also reads, gets an
        // answer line only once the gateway is serving. It tries up to 50 times, 100 ms apart, and
        // after that the tests run anyway.
        probe.getOutputStream().write(new byte[508]);
        new BufferedReader(new InputStreamReader(probe.getInputStream())).readLine();
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
  }

  @Test
  public void purchaseWithTipReturnsCardData() throws Exception {
    Response rsp = client.purchase(12.50, 1L);
    assertTrue(rsp.getResponseText(), rsp.isOk());
    // The second argument is added to the amount: 12.50 and 1 give 13.50.
    assertEquals(13.50, rsp.getAmount(), 0.001);
    assertTrue(rsp.getCardNumber().matches("X{12}\\d{4}"));
    assertFalse(rsp.getAuthCode().isEmpty());
    assertEquals(6, rsp.getStan().length());
    assertFalse(rsp.getApplicationIdentifier().isEmpty());
    assertEquals("EUR", rsp.getCurrency());
  }

  @Test
  public void motoAndRefund() throws Exception {
    assertTrue(client.moto(10.00).isOk());
    assertTrue(client.refund(5.00).isOk());
  }

  @Test
  public void cancelByReplyIdAndByLastTransactionIdButNotTwice() throws Exception {
    Response first = client.purchase(20.00);
    // Cancels by the id of the first purchase; a second cancel of it is refused with 1007, and
    // cancel without an id takes the last transaction.
    assertTrue(client.cancel(20.00, first.getTransactionId()).isOk());
    Response again = client.cancel(20.00, first.getTransactionId());
    assertFalse(again.isOk());
    assertEquals("1007", again.getResponseCode());

    assertTrue(client.purchase(21.00).isOk());
    assertTrue(client.cancel(21.00).isOk());
  }

  @Test
  public void preauthCaptureAndCancel() throws Exception {
    Response preauth = client.preauth(30.00);
    assertTrue(preauth.isOk());
    // Capturing 25 of a 30 preauthorisation passes and returns 25; capturing 15 against 10 is
    // refused with 1008.
    Response capture = client.capture(25.00, preauth.getTransactionId());
    assertTrue(capture.isOk());
    assertEquals(25.00, capture.getAmount(), 0.001);

    Response small = client.preauth(10.00);
    Response tooHigh = client.capture(15.00, small.getTransactionId());
    assertFalse(tooHigh.isOk());
    assertEquals("1008", tooHigh.getResponseCode());
    assertTrue(client.preauthCancel(10.00, small.getTransactionId()).isOk());
  }

  @Test
  public void statusDiagnosisAndRestart() throws Exception {
    assertTrue(client.status().isOk());
    Response diagnosis = client.diagnosis();
    assertTrue(diagnosis.isOk());
    assertEquals("12345678", diagnosis.getHardwareTerminal());
    assertEquals("WIFI", diagnosis.getNetworkMedia());
    assertEquals("192.168.100.120", diagnosis.getTerminalIpAddress());
    assertEquals("P211199V00034", diagnosis.getSerialNo());
    assertTrue(client.restartPaymentApplication().isOk());
  }

  @Test
  public void closeBatchCountsWhatIsLeft() throws Exception {
    // The first close empties the batch left by earlier tests. Then 10.00 and 5.50 stay while the
    // cancelled 3.00 drops out, giving 2 transactions and 15.50.
    client.closeBatch();
    client.purchase(10.00);
    Response cancelled = client.purchase(3.00);
    client.cancel(3.00, cancelled.getTransactionId());
    client.purchase(5.50);
    Response batch = client.closeBatch();
    assertTrue(batch.isOk());
    assertEquals(2, batch.getTransactionCount());
    assertEquals(15.50, batch.getAmount(), 0.001);
  }

  @Test
  public void wrongTerminalOrPasswordIsRefused() throws Exception {
    assertEquals("1003", new TecsClient("12345679", "12345678", "127.0.0.1", port, 10000, false, "EN", "EUR").purchase(1.00).getResponseCode());
    assertFalse(new TecsClient("12345678", "wrong", "127.0.0.1", port, 10000, false, "EN", "EUR").purchase(1.00).isOk());
  }

  @Test
  public void amountsForceOutcomesAndCards() throws Exception {
    // The simulator picks the outcome from the amount: 9.90 and 9.10 give the codes 1001 and 1002,
    // 8.30 a signature, and 7.30 a contactless payment without CVM.
    assertEquals("1001", client.purchase(9.90).getResponseCode());
    assertEquals("1002", client.purchase(9.10).getResponseCode());
    Response signature = client.purchase(8.30);
    assertTrue(signature.isSignature());
    assertEquals("SIGNATURE", signature.getCVM());
    Response contactless = client.purchase(7.30);
    assertTrue(contactless.isContactless());
    assertEquals("NO CVM", contactless.getCVM());
  }

  @Test
  public void unattendedModeSendsStatusMessagesAndRefusesCreditNotes() throws Exception {
    // The flag is a private static field of the simulator, so setting it by reflection reaches the
    // simulators the gateway thread makes in this JVM; finally resets it for the other tests.
    Field unattended = TecsClientSimulator.class.getDeclaredField("unattendedMode");
    unattended.setAccessible(true);
    unattended.set(null, true);
    try {
      Response paid = client.purchase(11.00);
      assertTrue(paid.isOk());
      assertTrue(paid.getCardNumber().matches("X{12}\\d{4}"));
      assertEquals("1005", client.refund(5.00).getResponseCode());
    } finally {
      unattended.set(null, false);
    }
  }

  @Test
  public void malformedRequestIsAnsweredInvalid() throws Exception {
    try (Socket socket = new Socket("127.0.0.1", port)) {
      // 508 digits make a request of the right length that the simulator does not accept, and it
      // answers with 1004.
      socket.getOutputStream().write(String.format("%0508d", 508).getBytes());
      String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
      assertEquals("1004", new TecsResponse(reply).getResponseCode());
    }
  }

  @Test(expected = ECRCommunicationException.class)
  public void peerClosingWithoutAnswerIsACommunicationError() throws Exception {
    try (ServerSocket silent = new ServerSocket(0)) {
      new Thread(() -> {
        try {
          // Accepts and closes at once, so the client gets no answer and must throw
          // ECRCommunicationException.
          silent.accept().close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }).start();
      new TecsClient("12345678", "12345678", "127.0.0.1", silent.getLocalPort(), 10000, false, "EN", "EUR").status();
    }
  }

  @Test
  public void gatewayStartsWithoutALanguageSetting() throws Exception {
    File dir = Files.createTempDirectory("gateway").toFile();
    // The file has no language key, and the keys after it must still take effect.
    Files.write(new File(dir, "evronix.gateway.properties").toPath(),
        "evronix.tid=87654321\nevronix.tecs.password=87654321\nevronix.terminalComputeNoWaitTime=true\nevronix.tecs.unattendedMode=true\n".getBytes());
    int other;
    try (ServerSocket free = new ServerSocket(0)) {
      other = free.getLocalPort();
    }
    // Starts a separate JVM on another free port, with the temporary directory that holds the
    // properties file as its working directory.
    Process gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        Gateway.class.getName(), "" + other).directory(dir).inheritIO().start();
    try {
      ECRBase unattended = new TecsClient("87654321", "87654321", "127.0.0.1", other, 10000, false, "EN", "EUR");
      // The new process needs time to start, so connection errors are retried every 200 ms and the
      // 51st failure is thrown.
      for (int i = 0; ; i++) {
        try {
          // The settings after the missing language are read too: unattended mode refuses credit notes.
          assertEquals("1005", unattended.refund(5.00).getResponseCode());
          break;
        } catch (ECRCommunicationException e) {
          if (i == 50)
            throw e;
          Thread.sleep(200);
        }
      }
    } finally {
      // destroy in finally stops the extra JVM even when the assertion fails.
      gateway.destroy();
    }
  }

  @Test
  public void sslAcceptsOnlyTheTerminalsHostName() throws Exception {
    assertTrue(sslStatus("ip:127.0.0.1").isOk());
    try {
      sslStatus("dns:terminal.invalid");
      fail();
    } catch (ECRCommunicationException e) {
      // the certificate names another host
    }
  }

  /**
   * Asks for the status over SSL from a terminal whose self-signed certificate names the given
   * host, trusted by the client; the simulator answers.
   */
  private static Response sslStatus(String san) throws Exception {
    File store = File.createTempFile("terminal", ".p12");
    store.delete();
    // keytool makes a self-signed EC key pair with the given SAN, valid for two days; the file is
    // deleted first so keytool creates a new store.
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "terminal",
        "-keyalg", "EC", "-dname", "CN=terminal", "-ext", "SAN=" + san, "-validity", "2", "-storetype", "PKCS12",
        "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store)) {
      keys.load(in, "changeit".toCharArray());
    }
    // The keys are in memory now, so the file is no longer needed.
    store.delete();
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keys, "changeit".toCharArray());
    TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // The same store serves as key store and trust store, so the client trusts exactly this
    // certificate.
    trustManagers.init(keys);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
    try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0)) {
      new Thread(() -> {
        try (Socket socket = server.accept()) {
          byte[] request = new byte[508];
          new DataInputStream(socket.getInputStream()).readFully(request);
          // Serves one connection without the gateway: it reads 508 bytes fully and a new
          // simulator answers with a line end; a refused handshake ends up in the catch.
          socket.getOutputStream().write((new TecsClientSimulator().processInput(new String(request)) + "\n").getBytes());
        } catch (Exception e) {
          // the client refused the certificate
        }
      }).start();
      ECRBase ssl = new TecsClient("12345678", "12345678", "127.0.0.1", server.getLocalPort(), 10000, true, "EN", "EUR");
      ssl.setSSLSocketFactory(context.getSocketFactory());
      return ssl.status();
    }
  }
}
