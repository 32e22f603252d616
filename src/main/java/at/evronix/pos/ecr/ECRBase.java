package at.evronix.pos.ecr;

import at.evronix.helper.JavaAPIConfig;
import at.evronix.pos.ecr.tecs.TecsClient;
import at.evronix.pos.ecr.zvt.ZVTClient;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Subclasses must supply the five-argument cancel and the seven-argument purchase. Every other
 * operation here throws UnsupportedOperationException unless a subclass overrides it. The shorter
 * overloads only fill in defaults: the configured currency, koFlag 1, tip or cashback 0, and a
 * fresh id from newTransactionId.
 */
public abstract class ECRBase {

  protected ILogger log = LogManager.getLogger();

  /**
   * Read timeout in milliseconds, applied to the socket once it is connected; 180000 is three
   * minutes. Per the Socket API, 0 would make reads wait forever.
   */
  protected int timeout = 180000;
  protected String host = "127.0.0.1";
  protected int port = 9900;
  /**
   * Holds the id most recently produced by newTransactionId and stays empty until the first one is
   * generated.
   */
  protected String transactionId = "";
  protected String password = "";
  protected boolean sslflag = true;
  protected String ssl_cert = "";
  protected String ssl_password = "";

  protected String currency = "EUR";

  protected String language = "EN";

  /**
   * Shared by send and closeCommunication. send replaces it on every request, so one instance
   * drives one exchange at a time.
   */
  Socket socket = null;
  /**
   * The JVM's default factory, so keys and trust come from the default JSSE settings unless
   * setSSLSocketFactory replaces it.
   */
  private SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

  protected Properties configFile;
  protected String tid;

  // empty constructor
  public ECRBase()
  {
    // configuration file
    configFile = new java.util.Properties();
    // Any failure in this block ends in the IllegalArgumentException below, not just a missing
    // file. That includes an unparsable com.timeout or com.port. When the file is absent,
    // getResourceAsStream gives null and load then fails.
    try (InputStream resource = getClass().getClassLoader().getResourceAsStream("evronix.properties")) {
      configFile.load(resource);
      
      // A missing key yields null, which overwrites the field default; this holds for tid, host,
      // password, currency and the keystore settings alike.
      tid = configFile.getProperty("tid");
      // Integer.decode also accepts hex and octal: "180000" and "0x2BF20" both give 180000. A
      // leading zero switches to octal, so "0180000" fails.
      timeout = Integer.decode(configFile.getProperty("com.timeout"));
      host = configFile.getProperty("com.host");
      // A missing com.port reaches Integer.valueOf as null and fails, aborting the constructor.
      port = Integer.valueOf(configFile.getProperty("com.port"));
      // Any value other than "true" (ignoring case) turns SSL off, and so does a missing key.
      sslflag = Boolean.valueOf(configFile.getProperty("com.ssl"));
      ssl_cert = configFile.getProperty("com.ssl.keyStore");
      ssl_password = configFile.getProperty("com.ssl.password");
      password = configFile.getProperty("password");
      currency = configFile.getProperty("currency");
      // Only a missing language key is tolerated; the caught exception leaves the "EN" default in
      // place.
      try {
        language = configFile.getProperty("language").toUpperCase();
      } catch (NullPointerException e) {
        log.warn("Can't parse language property, using EN as default!");
      }

    } catch (Exception e) {
      log.fatal("evronix.properties file not found!");
      throw new java.lang.IllegalArgumentException("evronix.properties file not found!");
    }
  }
  
  /**
   * Unlike the other constructors this one does not read evronix.properties, so the keystore fields
   * keep their built-in defaults. An empty or null language falls back to "EN". currency is taken
   * as given, even null.
   */
  public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency)
  {
    this.tid = tid;
    this.password = password;
    this.host = host;
    this.port = port;
    this.sslflag = sslflag;
    this.timeout = timeout;
    this.language = ((language != null) && !language.isEmpty()) ? language.toUpperCase() : "EN";
    this.currency = currency;
  }

  public ECRBase(String tid, String password)
  {
    // Loads evronix.properties first, so the file must exist even here; the arguments then override
    // what it set.
    this();
    this.tid = tid;
    this.password = password;
  }

  public ECRBase(String tid, String password, String host, int port)
  {
    this();
    this.tid = tid;
    this.password = password;
    this.host = host;
    this.port = port;
  }

  public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag)
  {
    this();
    this.tid = tid;
    this.password = password;
    this.host = host;
    this.port = port;
    this.sslflag = sslflag;
    this.timeout = timeout;
  }
  
  public ECRBase(String tid, String password, String host, int port, int timeout, boolean sslflag, String language)
  {
    // Settings not passed here, such as currency, keep the values read from evronix.properties.
    this();
    this.tid = tid;
    this.password = password;
    this.host = host;
    this.port = port;
    this.sslflag = sslflag;
    this.timeout = timeout;
    this.language = ((language != null) && !language.isEmpty()) ? language.toUpperCase() : "EN";
  }

  public static ECRBase getTecsClient()
  {
    // Each call builds a new client, which reads evronix.properties again.
    return new TecsClient();
  }
  
  public static ECRBase getZVTClient()
  {
    return new ZVTClient();
  }

  /**
   * Sign off
   */
  public void logoff()
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Closes connection
   */
  public void closeCommunication()
  {
    try {
      // Does nothing when no socket was opened or it is already closed. Closing while send is
      // blocked in readLine makes that read fail, and send reports it as
      // ECRCommunicationException.
      if ((socket != null) && !socket.isClosed()) {
        log.debug("Closing socket forced by operations.");
        // Output is shut down before input. The socket is closed even where a shutdown fails, as
        // SSL sockets may refuse it; any failure is swallowed.
        try {
          socket.shutdownOutput();
          socket.shutdownInput();
        } finally {
          socket.close();
        }
        log.debug("Socket closed!");
      }
    } catch (Exception e) {
      // if we can't close it, we ignore it
    }
  }

  /**
   * Open connection
   */
  public void openCommunication()
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Sign on
   */
  public void logon()
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Return currency configured
   * 
   * @return configured currency
   */
  public String getCurrency()
  {
    return currency;
  }

  /**
   * Generate a new transaction id from the current time
   * 
   * @return 20 chars long transaction id
   */
  public String newTransactionId()
  {
    // Digits are not pattern letters, so "000" is copied literally. SSS prints milliseconds three
    // digits wide, so the id is always 20 characters long. Two calls within the same millisecond
    // give the same id, and the default time zone applies.
    SimpleDateFormat sdf = new SimpleDateFormat("000yyyyMMddHHmmssSSS");

    // Overwrites the last id even if the request that was meant to use it is never sent.
    transactionId = sdf.format(new Date());

    log.debug("Generated new transactionId {" + transactionId + "}");

    return transactionId;
  }

  /**
   * Return the last used transaction id
   * 
   * @return 20 chars long transaction id
   */
  public String getLastTransactionId()
  {
    return transactionId;
  }

  /**
   * Sets language
   * 
   * @param language
   *          language code, EN if null or empty
   */
  public void setLanguage(final String language)
  {
    this.language = ((language != null) && !language.isEmpty()) ? language.toUpperCase() : "EN";
  }

  /**
   * capture payment with currency and reference
   * 
   * @param amount
   *          amount
   * @param reference
   *          unique id transaction reference
   * @throws ECRException
   * @return response
   */
  public final Response capture(double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Uses the configured currency and, through the next overload, koFlag 1.
    return capture(currency, amount, reference);
  }

  /**
   * capture payment with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param reference
   *          unique id transaction reference
   * @throws ECRException
   * @return response
   */
  public final Response capture(String currency, double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return capture(currency, amount, reference, 1);
  }

  /**
   * capture payment with currency and reference
   * 
   * @param amount
   *          amount
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public final Response capture(double amount, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return capture(currency, amount, reference, koFlag);
  }

  /**
   * capture payment with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param transactionId
   *          unique id transaction reference
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public Response capture(String currency, double amount, String transactionId, String reference, int koFlag)  throws ECRException, at.evronix.pos.ecr.ECRCommunicationException 
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * capture payment with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public Response capture(String currency, double amount, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // The generated id becomes getLastTransactionId's value before the request starts.
    return capture(currency, amount, newTransactionId(), reference, koFlag);
  }

  /**
   * Get status of POS
   * 
   * @return response
   * @throws ECRException
   */
  public Response status() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  /**
   * Open System Menu / Sub-Menu Parameters
   * 
   * @return response
   * @throws ECRException
   */
  public Response openSystemMenu() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  
  /**
   * Get connection status 
   * 
   * @return response
   * @throws ECRException
   */
  public Response connectionStatus() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  
  /**
   * Restarts Payment App (Restart Terminal) 
   * 
   * @return response
   * @throws ECRException
   */
  public Response restartPaymentApplication() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  
  /**
   * Run Diagnosis Routine 
   * 
   * @return response
   * @throws ECRException
   */
  public Response diagnosis() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * End batch
   * 
   * @return response
   * @throws ECRException
   */
  public final Response closeBatch() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return closeBatch(1);
  }

  /**
   * End batch
   * 
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public Response closeBatch(int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Get batch totals
   * 
   * @return response
   * @throws ECRException
   */
  public final Response batchTotals() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return batchTotals(1);
  }

  /**
   * Get batch totals
   * 
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @return response
   * @throws ECRException
   */
  public Response batchTotals(int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Repeat receipt
   * 
   * @return response
   * @throws ECRException
   */
  public Response repeatReceipt() throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Cancel Transaction
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @param reference
   *          unique id transaction reference
   * @return response
   * @throws ECRException
   */
  public Response cancel(String currency, double amount, String reference, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // The cancel gets its own new id; reference names the transaction being cancelled.
    return cancel(currency, amount, newTransactionId(), reference, koFlag);
  }

  /**
   * Cancel Transaction
   * 
   * @deprecated use cancel(double amount, String reference)!
   * @param amount
   *          Amount
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public Response cancel(double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // getLastTransactionId is evaluated before the four-argument cancel generates a new id. The
    // reference is therefore the id from the previous id-generating call, whatever operation that
    // was.
    return cancel(amount, getLastTransactionId());
  }

  /**
   * Cancel Transaction
   * 
   * @param amount Amount
   * @param reference unique id transaction reference
   * @return response
   * @throws ECRException
   */
  public Response cancel(double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return cancel(currency, amount, reference, 1);
  }

  /**
   * Cancel Transaction
   * 
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public Response cancel(double amount, String reference, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return cancel(currency, amount, reference, koFlag);
  }

  /**
   * Cancel Transaction
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @return response
   * @throws ECRException
   */
  public Response cancel(String currency, double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return cancel(currency, amount, reference, 1);
  }

  /**
   * Cancel Transaction
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param transactionId
   *          unique transaction reference
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public abstract Response cancel(String currency, double amount, String transactionId, String reference, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException;

  /**
   * Refund Transaction
   * 
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response refund(double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Tip 0; the chain then adds a newly generated id and koFlag 1.
    return refund(currency, amount, 0);
  }

  /**
   * Refund Transaction
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response refund(double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return refund(currency, amount, tip);
  }

  /**
   * Refund Transaction
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response refund(double amount, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return refund(newTransactionId(), currency, amount, tip, koFlag);
  }
  
  /**
   * Refund Transaction
   * 
   * @param currency currency code (ISO)
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response refund(String currency, double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return refund(newTransactionId(), currency, amount, tip);
  }
  
  /**
   * Refund Transaction
   * 
   * @param transactionId unique transaction reference
   * @param currency currency code (ISO)
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response refund(String transactionId, String currency, double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return refund(transactionId, currency, amount, tip, 1);
  }
  
  /**
   * Refund Transaction
   * 
   * @param transactionId unique transaction reference
   * @param currency currency code (ISO)
   * @param amount amount in cent
   * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public Response refund(String transactionId, String currency, double amount, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @param gratuity
   *          unique gratuity id
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public Response gratuity(String currency, double amount, String reference, String gratuity, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return gratuity(currency, amount, newTransactionId(), reference, gratuity, koFlag);
  }
  
  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param transactionId
   *          unique transaction reference
   * @param reference
   *          unique id transaction reference
   * @param gratuity
   *          unique gratuity id
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public Response gratuity(String currency, double amount, String transactionId, String reference, String gratuity, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  
  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @param gratuity
   *          Gratuity Vi
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public final Response gratuity(double amount, String reference, String gratuity)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return gratuity(currency, amount, reference, gratuity, 1);
  }

  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public final Response gratuity(double amount, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // An empty gratuity string is passed when none is given.
    return gratuity(currency, amount, reference, "", koFlag);
  }

  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public final Response gratuity(double amount, String reference)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return gratuity(currency, amount, reference, "", 1);
  }

  /**
   * Add gratuity to transaction
   * 
   * @deprecated
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          Amount
   * @param reference
   *          unique id transaction reference
   * @param gratuity
   *          Gratuity Via
   * @return response
   * @throws ECRException
   */
  @Deprecated
  public final Response gratuity(String currency, double amount, String reference, String gratuity)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return gratuity(currency, amount, reference, gratuity, 1);
  }

  /**
   * Preauthorize with generated transaction id
   * 
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response preauth(double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Tip 0 and koFlag 1.
    return preauth(newTransactionId(), currency, amount, 0, 1);
  }

  /**
   * Preauthorize with generated transaction id
   * 
   * @param currency currency code (ISO)
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response preauth(String currency, double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauth(newTransactionId(), currency, amount, tip, 1);
  }

  /**
   * Preauthorize with given transaction id
   * 
   * @param transactionId unique transaction reference
  * @param currency currency code (ISO)
 * @param amount amount in cent
  * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public Response preauth(String transactionId, String currency, double amount, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }
  
  /**
   * Preauthorize with generated transaction id
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response preauth(double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Goes through the three-argument overload, which generates the id and uses koFlag 1.
    return preauth(currency, amount, tip);
  }
  
  /**
   * Preauthorize with generated transaction id
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response preauth(double amount, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauth(newTransactionId(), currency, amount, tip, koFlag);
  }

  /**
   * cancel preauthorization with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param reference
   *          unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public Response preauthCancel(String currency, double amount, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauthCancel(currency, amount, newTransactionId(), reference, koFlag);
  }

  /**
   * cancel preauthorization with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param transactionId
   *          unique transaction reference
   * @param reference
   *          previous unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public Response preauthCancel(String currency, double amount, String transactionId, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    throw new UnsupportedOperationException("Not implemented/supported!");
  }

  /**
   * cancel preauthorization with reference
   * 
   * @param amount
   *          amount
   * @param reference
   *          previous unique id transaction reference
   * @throws ECRException
   * @return response
   */
  public final Response preauthCancel(double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauthCancel(currency, amount, reference, 1);
  }

  /**
   * cancel preauthorization with reference
   * 
   * @param amount
   *          amount
   * @param reference
   *          previous unique id transaction reference
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @throws ECRException
   * @return response
   */
  public final Response preauthCancel(double amount, String reference, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauthCancel(currency, amount, reference, koFlag);
  }

  /**
   * cancel preauthorization with currency and reference
   * 
   * @param currency
   *          currency code (ISO)
   * @param amount
   *          amount
   * @param reference
   *          previous unique id transaction reference
   * @throws ECRException
   * @return response
   */
  public final Response preauthCancel(String currency, double amount, String reference) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return preauthCancel(currency, amount, reference, 1);
  }

  /**
   * MOTO - Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response moto(double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // The int literal 0 widens to long, so this lands on moto(double, long) with tip 0.
    return moto(amount, 0);
  }
  
  /**
   * MOTO - Direct sale with given transaction id
   * 
   * @param transactionId  unique transaction reference
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response moto(String transactionId, double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return moto(transactionId, currency, amount, 0, 1);
  }

  /**
   * MOTO - Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response moto(double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return moto(currency, amount, tip);
  }

  /**
   * MOTO - Direct sale with generated reference
   * 
   * @param currency ISO currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @return response
   * @throws ECRException
   */
  public final Response moto(String currency, double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return moto(currency, amount, tip, 1);
  }
  
  /**
   * MOTO - Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response moto(double amount, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return moto(currency, amount, tip, koFlag);
  }
  
  /**
   * MOTO - Direct sale with generated reference
   * 
   * @param currency ISO currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @return response
   * @throws ECRException
   */
  public final Response moto(String currency, double amount, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return moto(newTransactionId(), currency, amount, tip, koFlag);
  }
  
  /**
   * MOTO - Direct sale with given transaction id
   * 
   * @param transactionId  unique transaction reference
   * @param currency ISO currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses
   * @return response
   * @throws ECRException
   */
  public final Response moto(String transactionId, String currency, double amount, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // MOTO takes the same purchase path with the moto flag set; subclasses see it only through the
    // seven-argument purchase.
    return purchase(transactionId, currency, amount, tip, koFlag, true);
  }

  /**
   * Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Both purchase(double, double) and purchase(double, long) accept an int 0. Java picks the
    // long overload as more specific, so this 0 is a tip, not cashback.
    return purchase(amount, 0);
  }

  /**
   * Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @param cashback amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount, double cashback) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // cashback is a double, so this resolves to purchase(double, double, long) and the 0 is the
    // tip.
    return purchase(amount, cashback, 0);
  }

  /**
   * Direct sale with given transaction id
   * 
   * @param transactionId  unique transaction reference
   * @param amount amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String transactionId, double amount) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Configured currency, tip 0, koFlag 1.
    return purchase(transactionId, currency, amount, 0, 1);
  }
  
  /**
   * Direct sale with given transaction id
   * 
   * @param transactionId  unique transaction reference
   * @param amount amount in cent
   * @param cashback amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String transactionId, double amount, double cashback) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // With a double third argument, this overload wins over purchase(String currency, double
    // amount, long tip). So purchase("EUR", 10.0, 0.0) treats "EUR" as the transaction id, while
    // an integer third argument selects the currency overload instead.
    return purchase(transactionId, currency, amount, cashback, 0, 1);
  }
  
  /**
   * Direct sale with generated reference
   * 
   * @param amount  amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // tip is a long, so this picks purchase(String, double, long) with the currency first, not the
    // transaction-id overload taking a double.
    return purchase(currency, amount, tip);
  }
  
  /**
   * Direct sale with generated reference
   * 
   * @param amount  amount in cent
   * @param cashback amount in cent
   * @param tip amount in cent
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount, double cashback, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(currency, amount, cashback, tip);
  }

  /**
   * Direct sale with generated reference
   * 
   * @param currency ISO currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String currency, double amount, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(currency, amount, tip, 1);
  }

  /**
   * Direct sale with generated reference
   *
   * @param currency ISO currency
   * @param amount amount in cent (depends on currency)
   * @param cashback amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String currency, double amount, double cashback, long tip) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(currency, amount, cashback, tip, 1);
  }

  /**
   * Direct sale with generated reference
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(currency, amount, tip, koFlag);
  }
  
  /**
   * Direct sale with generated reference and currency
   * 
   * @param amount amount in cent
   * @param tip amount in cent
   * @param cashback amount in cent
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(double amount, double cashback, long tip, int koFlag) throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(currency, amount, cashback, tip, koFlag);
  }

  /**
   * Direct sale with generated reference and currency
   * 
   * @param currency ISO Currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String currency, double amount, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // A new id is generated here for each call.
    return purchase(newTransactionId(), currency, amount, tip, koFlag);
  }

  /**
   * Direct sale with generated reference and currency
   *
   * @param currency ISO Currency
   * @param amount amount in cent (depends on currency)
   * @param cashback amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String currency, double amount, double cashback, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(newTransactionId(), currency, amount, cashback, tip, koFlag);
  }

  /**
   * Direct sale with given transaction id and currency
   * 
   * @param currency ISO Currency
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String transactionId, String currency, double amount, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // The non-MOTO path passes moto false.
    return purchase(transactionId, currency, amount, tip, koFlag, false);
  }

  /**
   * Direct sale with given transaction id and currency
   *
   * @param currency ISO Currency
   * @param amount amount in cent (depends on currency)
   * @param cashback amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @return response
   * @throws ECRException
   */
  public final Response purchase(String transactionId, String currency, double amount, double cashback, long tip, int koFlag)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    return purchase(transactionId, currency, amount, cashback, tip, koFlag, false);
  }

  /**
   * Direct sale with given transaction id
   * 
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @param moto mail order / telephone order
   * @return response
   * @throws ECRException
   */
  public Response purchase(String transactionId, String currency, double amount, long tip, int koFlag, boolean moto)
      throws ECRException, at.evronix.pos.ecr.ECRCommunicationException
  {
    // Cashback 0. Every purchase and MOTO path ends in the abstract seven-argument overload.
    return purchase(transactionId, currency, amount, 0, tip, koFlag, moto);
  }

  /**
   * Direct sale with given transaction id
   *
   * @param amount amount in cent (depends on currency)
   * @param tip amount in cent (depends on currency)
   * @param koFlag
   *          0 = No processing of acquirer responses; 1 = Default processing of acquirer responses; 2 = Turn off
   *          processing of acquirer responses Get batch Totals
   * @param moto mail order / telephone order
   * @return response
   * @throws ECRException
   */
  public abstract Response purchase(String transactionId, String currency, double amount, double cashback, long tip, int koFlag, boolean moto)
    throws ECRException, at.evronix.pos.ecr.ECRCommunicationException;

  /**
   * Send request to configured ECR
   * 
   * @param message
   *          Request
   * @return Response
   * @throws ECRCommunicationException 
   * @throws IOException 
   * @throws UnknownHostException 
   */
  protected String send(String message) throws UnknownHostException, IOException, ECRCommunicationException
  {
    // Uses the configured host and port.
    return send(message, host, port);
  }

  /**
   * Send request to configured ECR with custom host and port
   * 
   * @param message
   *          Request
   * @param host
   *          Host
   * @param port
   *          Port
   * @return Response
   * @throws ECRCommunicationException 
   * @throws IOException 
   * @throws UnknownHostException 
   */
  protected String send(String message, String host, int port) throws UnknownHostException, IOException, ECRCommunicationException
  {
    String response = new String();

    // A new connection is opened for every message and closed in finally, so no connection state
    // carries over between requests.
    try {
      if (sslflag) {
        log.debug("Open SSL connection to " + host + ":" + port);
        // createSocket(host, port) connects without a connect timeout, so an unreachable host
        // blocks until the system gives up, regardless of timeout. The TLS handshake runs on the
        // first write, so handshake errors surface there as IOExceptions.
        socket = getSSLSocketFactory().createSocket(host, port);
        // The server certificate must name host, as for HTTPS.
        SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(parameters);
      } else {
        log.debug("Open Connection to " + host + ":" + port);
        socket = new Socket(host, port);
      }

      // Both the Socket constructor and createSocket(host, port) connect before returning and
      // throw on failure.
      if (socket.isConnected()) {
        log.debug("Host connected.");

        // Limits each blocking read, not the whole exchange.
        socket.setSoTimeout(timeout);

        log.debug("[SEND >>] " + message);

        // setting stream reader
        BufferedReader is = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        // setting stream writer
        OutputStream os = socket.getOutputStream();

        // sending query message
        os.write(message.getBytes());
        // No line terminator is added, and getBytes uses the platform default charset, so message
        // must already carry any framing the terminal expects.
        os.flush();

        // getting response message
        response = is.readLine();
        // readLine returns only the first line, with its terminator stripped; anything sent after
        // it is discarded when the socket closes.
        log.debug("[RECV <<] " + response);

        // Verify response message
        if (response == null) {
          // Null means the peer closed before sending a line. This IOException is caught by the
          // IOException handler below and rethrown as ECRCommunicationException.
          throw new IOException("Invalid response or connection lost.");
        }
        
        // Close SocketOutputStream
        os.close();
        
        // Close BufferedReader is 
        is.close();
      }
    } catch (ConnectException e) {
      // ConnectException must be caught before SocketException, its superclass. It is the only
      // failure rethrown unwrapped.
      log.debug("Can't connect to host.");
      throw e;
    } catch (SocketTimeoutException timeouted) {
      // SocketTimeoutException is also an IOException, so this catch must stay above the
      // IOException catch.
      log.warn("Timeout is set to " + timeout + ". Probably too low! Need cleanup of transactions.");
      throw new ECRCommunicationException(timeouted);
    } catch (SocketException e) {
      log.warn("Socket Exception. Need transaction cleanup. " + e.getMessage());
      e.printStackTrace();
      throw new ECRCommunicationException(e);
    } catch (IOException e) {
      // Also catches UnknownHostException and SSL errors, so callers get ECRCommunicationException
      // rather than the declared UnknownHostException.
      log.warn("Connection lost. Need cleanup of transactions.");
      e.printStackTrace();
      throw new ECRCommunicationException(e);
    } finally {
      // If socket creation failed, socket still holds the previous request's socket or null.
      // Closing it again, or the resulting NullPointerException, is only printed, so the original
      // exception still propagates.
      try {
        log.debug("Closing client socket.");
        socket.close();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    return response;
  }

  /**
   * Factory used for SSL Sockets.
   * 
   * @return the SSLSocketFactory in use
   */
  protected SSLSocketFactory getSSLSocketFactory()
  {
    // send always obtains its factory through this method, so a subclass can override it to supply
    // another.
    return sslSocketFactory;
  }

  /**
   * You can inject a custom SSLSocketFactory for customized usage (keystore/truststore, ...)
   * 
   * @param sslSocketFactory
   */
  public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
  {
    // A null factory throws NullPointerException here, before the field is assigned, so the
    // previous factory stays in use.
    log.debug("Set custom SSLSocketFactory: " + sslSocketFactory.toString());
    this.sslSocketFactory = sslSocketFactory;
  }

  /**
   * @return the current version of this library implementation.
   */
  protected static String getImplementationVersion()
  {
    return JavaAPIConfig.VERSION;
  }
  
}
