/*
 * Holds the outcome of one terminal operation as plain fields. Text fields start as empty strings,
 * numbers at zero, transactionType at UNKNOWN and transactionDate at null. A field the reply never
 * sets therefore reads as empty, except for the date. Only setLanguage and setTipAmount are
 * public; every other setter, plus isDiagnosisReturnsDifferentTID and getHardwareTerminalID, is
 * protected.
 */
package at.evronix.pos.ecr;

import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

/**
 * The result of one operation. The client fills it through the protected setters while parsing
 * the terminal's reply; a caller reads it through the public getters. Text fields start empty.
 */
public class Response {

  /**
   * Each instance fetches its logger from LogManager when it is created, and subclasses reach it
   * through this protected field.
   */
  protected ILogger log = LogManager.getLogger();

  /**
   * Stays false until setOk is called, so a response that was never completed reads as failed.
   */
  private boolean ok;
  /**
   * Starts as UNKNOWN rather than null, so callers can compare against that constant without a
   * null check.
   */
  private TransactionType transactionType = TransactionType.UNKNOWN;
  private boolean diagnosisReturnsDifferentTID;
  private String transactionId = "";
  /**
   * Unlike the text fields, this has no default and stays null until set; callers must check it
   * before formatting.
   */
  private java.util.Date transactionDate;
  private String authCode = "";
  private String responseCode = "";
  private String responseText = "";
  private String expiry = "";
  /**
   * PAN and cardNumber are separate fields with separate setters. Nothing here copies one into the
   * other, so a parser may fill either, both or neither.
   */
  private String PAN = "";
  private String cardNumber = "";
  private String acquirer = "";
  private String brand = "";
  private String vu = "";
  private String operator = "";
  private String serialNo = "";
  private String stan = "";
  private String serviceCode = "";
  /**
   * transactionCount, reference, amount and tipAmount start at zero. A caller cannot tell that
   * apart from a reply that really carried zero.
   */
  private int transactionCount;
  private String hardwareTerminal = "";
  private String host = "";
  private String networkMedia = "";
  private String swVersion = "";
  private String packageVersion = "";
  private String terminalIpAddress = "";
  private String terminalSubnetMask = "";
  private String terminalGateway = "";
  private String macAddress = "";
  private boolean contactless;
  private boolean signature;
  private String CVM = "";
  private String applicationIdentifier = "";
  private String actionCode = "";
  private String clientId = "";
  private long reference;
  private String terminal = "";
  private String currency = "";
  private String language = "";
  private double amount;
  private double tipAmount;
  /**
   * The whole receipt as one string. ZVTClient stores here what Helper.encodeReceipt makes of the
   * print lines it collected.
   */
  private String receipt = "";

  public boolean isOk() {
    return ok;
  }

  /**
   * Protected, so outside this package only subclasses can mark a response as ok.
   */
  protected void setOk(boolean ok) {
    this.ok = ok;
  }

  public TransactionType getTransactionType() {
    return transactionType;
  }

  protected void setTransactionType(TransactionType transactionType) {
    this.transactionType = transactionType;
  }

  public String getTransactionId() {
    return transactionId;
  }

  protected void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  /**
   * Returns the stored Date object itself, not a copy, so a caller that modifies it changes this
   * response's date too.
   */
  public java.util.Date getTransactionDate() {
    return transactionDate;
  }

  /**
   * Keeps the caller's Date object, not a copy, so later changes the caller makes to it show up
   * here.
   */
  protected void setTransactionDate(java.util.Date transactionDate) {
    this.transactionDate = transactionDate;
  }

  public String getAuthCode() {
    return authCode;
  }

  protected void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public String getResponseCode() {
    return responseCode;
  }

  protected void setResponseCode(String responseCode) {
    this.responseCode = responseCode;
  }

  public String getResponseText() {
    return responseText;
  }

  protected void setResponseText(String responseText) {
    this.responseText = responseText;
  }

  public String getExpiry() {
    return expiry;
  }

  protected void setExpiry(String expiry) {
    this.expiry = expiry;
  }

  public String getPAN() {
    return PAN;
  }

  protected void setPAN(String PAN) {
    this.PAN = PAN;
  }

  public String getCardNumber() {
    return cardNumber;
  }

  protected void setCardNumber(String cardNumber) {
    this.cardNumber = cardNumber;
  }

  public String getAcquirer() {
    return acquirer;
  }

  protected void setAcquirer(String acquirer) {
    this.acquirer = acquirer;
  }

  public String getBrand() {
    return brand;
  }

  protected void setBrand(String brand) {
    this.brand = brand;
  }

  public String getVu() {
    return vu;
  }

  protected void setVu(String vu) {
    this.vu = vu;
  }

  public String getOperator() {
    return operator;
  }

  protected void setOperator(String operator) {
    this.operator = operator;
  }

  public String getSerialNo() {
    return serialNo;
  }

  protected void setSerialNo(String serialNo) {
    this.serialNo = serialNo;
  }

  public String getStan() {
    return stan;
  }

  protected void setStan(String stan) {
    this.stan = stan;
  }

  public String getServiceCode() {
    return serviceCode;
  }

  protected void setServiceCode(String serviceCode) {
    this.serviceCode = serviceCode;
  }

  public int getTransactionCount() {
    return transactionCount;
  }

  protected void setTransactionCount(int transactionCount) {
    this.transactionCount = transactionCount;
  }

  public String getHardwareTerminal() {
    return hardwareTerminal;
  }

  protected void setHardwareTerminal(String hardwareTerminal) {
    this.hardwareTerminal = hardwareTerminal;
  }

  public String getHost() {
    return host;
  }

  protected void setHost(String host) {
    this.host = host;
  }

  public String getNetworkMedia() {
    return networkMedia;
  }

  protected void setNetworkMedia(String networkMedia) {
    this.networkMedia = networkMedia;
  }

  public String getSwVersion() {
    return swVersion;
  }

  protected void setSwVersion(String swVersion) {
    this.swVersion = swVersion;
  }

  public String getPackageVersion() {
    return packageVersion;
  }

  protected void setPackageVersion(String packageVersion) {
    this.packageVersion = packageVersion;
  }

  public String getTerminalIpAddress() {
    return terminalIpAddress;
  }

  protected void setTerminalIpAddress(String terminalIpAddress) {
    this.terminalIpAddress = terminalIpAddress;
  }

  public String getTerminalSubnetMask() {
    return terminalSubnetMask;
  }

  protected void setTerminalSubnetMask(String terminalSubnetMask) {
    this.terminalSubnetMask = terminalSubnetMask;
  }

  public String getTerminalGateway() {
    return terminalGateway;
  }

  protected void setTerminalGateway(String terminalGateway) {
    this.terminalGateway = terminalGateway;
  }

  public String getMacAddress() {
    return macAddress;
  }

  protected void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public boolean isContactless() {
    return contactless;
  }

  protected void setContactless(boolean contactless) {
    this.contactless = contactless;
  }

  public boolean isSignature() {
    return signature;
  }

  protected void setSignature(boolean signature) {
    this.signature = signature;
  }

  public String getCVM() {
    return CVM;
  }

  protected void setCVM(String CVM) {
    this.CVM = CVM;
  }

  public String getApplicationIdentifier() {
    return applicationIdentifier;
  }

  protected void setApplicationIdentifier(String applicationIdentifier) {
    this.applicationIdentifier = applicationIdentifier;
  }

  public String getActionCode() {
    return actionCode;
  }

  protected void setActionCode(String actionCode) {
    this.actionCode = actionCode;
  }

  public String getClientId() {
    return clientId;
  }

  protected void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public long getReference() {
    return reference;
  }

  protected void setReference(long reference) {
    this.reference = reference;
  }

  public String getTerminal() {
    return terminal;
  }

  protected void setTerminal(String terminal) {
    this.terminal = terminal;
  }

  public String getCurrency() {
    return currency;
  }

  protected void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getLanguage() {
    return language;
  }

  /**
   * Public, unlike most setters, so any holder of a response can overwrite its language.
   */
  public void setLanguage(String language) {
    this.language = language;
  }

  public double getAmount() {
    return amount;
  }

  protected void setAmount(double amount) {
    this.amount = amount;
  }

  public double getTipAmount() {
    return tipAmount;
  }

  /**
   * Public as well, so a caller can change the tip on a response after the client has filled it.
   */
  public void setTipAmount(double tipAmount) {
    this.tipAmount = tipAmount;
  }

  public String getReceipt() {
    return receipt;
  }

  protected void setReceipt(String receipt) {
    this.receipt = receipt;
  }

  /**
   * Protected, so it is not part of what ordinary callers read; stays false unless a parser sets
   * it.
   */
  protected boolean isDiagnosisReturnsDifferentTID() {
    return diagnosisReturnsDifferentTID;
  }

  protected void setDiagnosisReturnsDifferentTID(boolean diagnosisReturnsDifferentTID) {
    this.diagnosisReturnsDifferentTID = diagnosisReturnsDifferentTID;
  }

  /**
   * Reads the same field as getHardwareTerminal, so setHardwareTerminal changes what both return.
   */
  protected String getHardwareTerminalID() {
    return hardwareTerminal;
  }
}
