/*
 * Maps each operation onto a TECS message type and origin, then funnels it through one private
 * request method. That method builds a fresh TecsECR from the client's terminal id, password and
 * language plus the call's arguments. It sends the generated text through send, strips any leading
 * status messages, and lets the same TecsECR parse the final reply. IOException is turned into
 * ECRCommunicationException.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.Response;

import java.io.IOException;

/**
 * Speaks TECS: each operation fills a TecsECR, sends its text in one exchange and parses the
 * reply.
 */
public class TecsClient extends ECRBase {

  public TecsClient() {
    super();
  }

  public TecsClient(String tid, String password) {
    super(tid, password);
  }

  public TecsClient(String tid, String password, String host, int port) {
    super(tid, password, host, port);
  }

  public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag) {
    super(tid, password, host, port, timeout, sslflag);
  }

  public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language) {
    super(tid, password, host, port, timeout, sslflag, language);
  }

  public TecsClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency) {
    super(tid, password, host, port, timeout, sslflag, language, currency);
  }

  @Override
  public Response purchase(String transactionId, String currency, double amount, double cashback, long tip, int koFlag, boolean moto)
      throws ECRException, ECRCommunicationException
  {
    // moto true sends origin MOTO, false sends FACE2FACE; the long tip is widened to double for
    // the request.
    return request(TecsMessageType.PURCHASE, moto ? TecsTxOriginIdentifier.MOTO : TecsTxOriginIdentifier.FACE2FACE,
        transactionId, currency, amount, tip, null);
  }

  @Override
  public Response preauth(String transactionId, String currency, double amount, long tip, int koFlag) throws ECRException, ECRCommunicationException
  {
    // A pre-authorisation goes out as a PURCHASE message, and only the PRE_AUTHORIZATION origin
    // marks it as such.
    return request(TecsMessageType.PURCHASE, TecsTxOriginIdentifier.PRE_AUTHORIZATION, transactionId, currency, amount, tip, null);
  }

  @Override
  public Response capture(String currency, double amount, String transactionId, String reference, int koFlag) throws ECRException, ECRCommunicationException
  {
    // No tip is sent, and the reference becomes the original transaction id.
    // TecsSimulatorTransaction treats a CANCELLATION code with the CAPTURE origin as a capture, so
    // the origin is what tells the two apart.
    return request(TecsMessageType.CAPTURE, TecsTxOriginIdentifier.CAPTURE, transactionId, currency, amount, 0, reference);
  }

  @Override
  public Response cancel(String currency, double amount, String transactionId, String reference, int koFlag) throws ECRException, ECRCommunicationException
  {
    // The reference must be the numeric id of the earlier transaction, because request parses it
    // with Long.parseLong.
    return request(TecsMessageType.CANCELLATION, TecsTxOriginIdentifier.FACE2FACE, transactionId, currency, amount, 0, reference);
  }

  @Override
  public Response preauthCancel(String currency, double amount, String transactionId, String reference, int koFlag)
      throws ECRException, ECRCommunicationException
  {
    // Delegates to cancel, so a pre-authorisation is cancelled with the same message as a payment.
    return cancel(currency, amount, transactionId, reference, koFlag);
  }

  @Override
  public Response refund(String transactionId, String currency, double amount, long tip, int koFlag) throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.CREDIT_NOTE, TecsTxOriginIdentifier.FACE2FACE, transactionId, currency, amount, tip, null);
  }

  @Override
  @Deprecated
  public Response gratuity(String currency, double amount, String transactionId, String reference, String gratuity, int koFlag)
      throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.GRATUITY, TecsTxOriginIdentifier.FACE2FACE, transactionId, currency, amount, 0, reference);
  }

  @Override
  public Response status() throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.TERMINAL_STATUS);
  }

  @Override
  public Response diagnosis() throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.DIAGNOSIS);
  }

  @Override
  public Response closeBatch(int koFlag) throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.CLOSE_BATCH);
  }

  @Override
  public Response restartPaymentApplication() throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.KILL_APPLICATION);
  }

  @Override
  public Response openSystemMenu() throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.SYSTEM_MENU);
  }

  @Override
  public Response connectionStatus() throws ECRException, ECRCommunicationException
  {
    return request(TecsMessageType.CONNECTION_STATUS);
  }

  /**
   * A request that refers to no transaction keeps the id TecsECR makes itself, so
   * getLastTransactionId still names the last payment.
   */
  private Response request(TecsMessageType msgType) throws ECRException, ECRCommunicationException
  {
    // Uses the client's own currency field, zero amount and tip, and FACE2FACE as origin.
    return request(msgType, TecsTxOriginIdentifier.FACE2FACE, null, currency, 0, 0, null);
  }

  private Response request(TecsMessageType msgType, TecsTxOriginIdentifier origin, String transactionId, String currency,
      double amount, double tip, String originalTransactionId) throws ECRException, ECRCommunicationException
  {
    TecsECR ecr = new TecsECR();
    // A non-numeric terminal id throws NumberFormatException before anything is sent, and that
    // exception is not wrapped as an ECRException.
    ecr.setTerminal(Long.parseLong(tid));
    ecr.setPassword(password);
    ecr.setCurrency(currency);
    ecr.setAmount(amount);
    ecr.setTip(tip);
    ecr.setLanguage(language);
    ecr.setMsgType(msgType);
    ecr.setTxOriginIdentifier(origin);
    if (transactionId != null)
      ecr.setTransactionId(transactionId);
    // The original goes out in the 20-digit form in which the request carried its id.
    if (originalTransactionId != null)
      ecr.setOriginalTransactionId(String.format("%020d", Long.parseLong(originalTransactionId)));
    // The reference "12345" goes out as 00000000000000012345. A non-numeric reference throws
    // NumberFormatException, which propagates outside this try.
    try {
      String reply = send(ecr.generate());
      // Status messages, each with its own length, may come ahead of the transaction response.
      while (reply.length() > 28 && TecsMessageType.STATUS_MESSAGE.getCode().equals(reply.substring(24, 28)))
        reply = reply.substring(Integer.parseInt(reply.substring(0, 4)));
      // The first four characters give a status message's length, and the loop skips that many.
      // For example, a reply starting 0040 followed by a status message loses its first 40
      // characters and is checked again. The loop stops once characters 24 to 28 are not
      // STATUS_MESSAGE or the reply is 28 characters or fewer.
      return ecr.getResponse(reply);
    } catch (IOException e) {
      // Only I/O failures are wrapped; a NumberFormatException from a malformed length prefix
      // passes through unchanged.
      throw new ECRCommunicationException(e);
    }
  }
}
