/*
 * Simulates a TECS card terminal for point-of-sale tests. processInput parses one request string
 * into a TecsSimulatorTransaction, checks its TID and password against settings read from
 * evronix.gateway.properties, acts by message type and returns a fixed-width response string with
 * a four-digit length prefix. Configuration, the transaction history and the end-of-day turnover
 * are static, so all instances share them. The turnover lasts until CLOSE_BATCH, and the history
 * lasts for the life of the class. Cancels and captures look up earlier successful purchases,
 * pre-authorizations or credit notes in that history and adjust the turnover that CLOSE_BATCH
 * totals. In unattended mode a purchase also writes status messages straight to the output stream
 * via send, so setOutputStream must be called before such a request.
 */
package at.evronix.pos.ecr.tecs;

import at.evronix.helper.CardTechnology;
import at.evronix.helper.I18n;
import at.evronix.helper.StringHelper;
import at.evronix.helper.TestCards;
import at.evronix.pos.gateway.GatewayProtocolBase;
import at.evronix.pos.gateway.ProtocolType;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

public class TecsClientSimulator extends GatewayProtocolBase {

    /**
     * Fixed values written into every approved purchase or credit note and into every accepted
     * cancel or capture response.
     */
    private static final String OPERATOR_ID = "00000542980 ";
    private static final String SERIAL_NO = "00 012 80";
    private static final String VU = "3510000001";

    private InputStream in;
    private OutputStream out;

    /**
     * An empty TID marks the configuration as not yet loaded: the constructor reads the settings
     * file only then, and resetConfig empties it to force a reload. If reading fails, tid stays
     * empty and each new instance tries again.
     */
    private static String tid = "";
    private static String password;
    private static String terminalLanguage;
    /**
     * After a successful load this default is replaced by the file's value, and a missing key
     * gives false; only a failed load keeps it true.
     */
    private static boolean terminalComputeNoWaitTime = true; // Durchlaufenlassen aller Zwischenschritte in Millisekunden
    private static boolean partialCancelAllowed;
    private static boolean unattendedMode; // Unbeaufsichtigt entgegennehmen von Karten.

    /**
     * Holds the transactions counted at end of day. Cancels remove entries, partial cancels
     * reduce them, and CLOSE_BATCH replaces the whole list.
     */
    private static List<TecsSimulatorTransaction> turnOver = new LinkedList<>();
    /**
     * History of every request that parsed, appended at the end of processInput whatever its
     * result. Cancel and capture search it for the original, and nothing here removes entries.
     */
    private static List<TecsSimulatorTransaction> transactions = new ArrayList<>();

    private static ILogger log;


    /**
     * The shared logger is set before loadConfig runs, because loadConfig logs through it.
     */
    public TecsClientSimulator() {
        log = LogManager.getLogger();
        if (tid.isEmpty())
            loadConfig();
    }

    // load some params for test execution from settings
    private static void loadConfig() {
        try (FileInputStream settings = new FileInputStream(new File("evronix.gateway.properties"))) {
            Properties properties = new Properties();
            properties.load(settings);

            // The TID is padded to eight characters on the left and the spaces become zeros, so
            // with space padding 1234 becomes 00001234. A request's TID must equal this exactly.
            String evronixTID = properties.getProperty("evronix.tid", "00000000");
            evronixTID = StringHelper.padLeft(evronixTID, 8);
            tid = evronixTID.replace(' ', '0');
            // The default is eight spaces, and a shorter value is padded to eight, the same width
            // as that default.
            password = properties.getProperty("evronix.tecs.password", "        ");
            password = StringHelper.padLeft(password, 8);
            // Uppercased before being handed to I18n, so en and EN are passed on the same way.
            terminalLanguage = properties.getProperty("evronix.terminalLanguage", "EN");
            terminalLanguage = terminalLanguage.toUpperCase();
            // parseBoolean gives true only for the text true in any letter case; a missing key or
            // any other text gives false.
            terminalComputeNoWaitTime = Boolean.parseBoolean(properties.getProperty("evronix.terminalComputeNoWaitTime"));
            partialCancelAllowed = Boolean.parseBoolean(properties.getProperty("evronix.tecs.partialCancelAllowed"));
            unattendedMode = Boolean.parseBoolean(properties.getProperty("evronix.tecs.unattendedMode"));

            I18n.setLanguage(terminalLanguage);
        } catch (IOException e) {
            log.warn("Can't load zvt config params! " + e.getMessage());
        }
        // log config
        log.debug("TECS Client Config");
        log.debug("-----------------");
        log.debug("Terminal ID (TID): " + tid);
        // Only whether a password is set is logged, never its value.
        log.debug("Terminal Password: " + (password == null ? "null" : "********"));
        log.debug("Terminal Language: " + terminalLanguage);
        log.debug("Unattended Mode: " + unattendedMode);
        log.debug("Partial Cancel allowed: " + partialCancelAllowed);
        log.debug("No wait time while terminal compute: " + terminalComputeNoWaitTime);
    }

    protected static String getTid() {
        return tid;
    }
    protected static String getPassword() {
        return password;
    }
    protected static String getTerminalLanguage() {return terminalLanguage; }

    /**
     * This method should only be used for test!!!
     */
    public static void resetConfig() {
        // Only tid is cleared, so the next constructor reloads the file; the other settings and
        // both transaction lists keep their contents.
        tid = "";
    }

    /**
     * Converts an amount to whole cents as a digit string with no separator, so 12.5 gives 1250.
     * DecimalFormat rounds the product to the nearest integer, half-even by default. This absorbs
     * binary error: 0.29 * 100 is 28.999999999999996, which prints as 29.
     */
    private static String getBCDAmount(double amount) {
        BigDecimal amountBigDecimal = BigDecimal.valueOf(amount * 100);
        DecimalFormat format = new DecimalFormat("#");
        format.setDecimalSeparatorAlwaysShown(false);
        return format.format(amountBigDecimal);
    }


    /**
     * Handles one request and returns its response; a purchase in unattended mode sends status
     * messages first. Every parsed request, with its result code set, is added to transactions.
     */
    @Override
    public String processInput(String request) {
        log.debug("TecsClientSimulator started...");
        log.debug("[REQ >>] " + request);
        log.debug("Evaluate request string for consistency...");
        TecsSimulatorTransaction tx;
        try {
            tx = new TecsSimulatorTransaction(request);
        } catch (IllegalArgumentException iaEx) {
            // the request has failed
            log.warn(iaEx.getMessage());
            // A request that cannot be parsed is answered with transaction id 0 and
            // INVALID_MESSAGE, and is not recorded in the history.
            return generateResponse(new TecsSimulatorTransaction("0", TecsMessageType.TRANSACTION_RESPONSE), ResponseCodes.INVALID_MESSAGE);
        }

        // preset returncode
        ResponseCodes rc = ResponseCodes.OK;

        // A wrong TID or password only blocks the purchase, credit-note, cancel and capture
        // branches, which act only while rc is OK. The other branches assign their own rc and
        // replace this one, and an amount trigger below can also replace it.
        if (!(tx.getPassword().equals(password) && tx.getTid().equals(tid))) {
            rc = ResponseCodes.INVALID_TERMINAL;
            log.warn("Terminal ID (TID) or Password not match! Expected TID " + tid + " got from request: " + tx.getTid());
        }

        // start processing
        String transactionType = "N";

        switch (tx.getMessageType()) {
            //-------------------------------------------------TERMINAL_STATUS----------------------------------//
            case TERMINAL_STATUS:
                terminalCompute(500);
                rc = ResponseCodes.PINPAD_READY;
                break;
            //-------------------------------------------------PURCHASE or CREDIT_NOTE--------------------------//
            case PURCHASE:
            case CREDIT_NOTE:
                // A random test card is used unless the amount selects a fixed card or a failure.
                // Matching is exact double equality, so 8.1 picks the MasterCard, 99.0 gives
                // TRANSACTION_CANCELLED, and 8.15 keeps the random card.
                TestCards card = TestCards.getRandomTestCard();
                // test failure cases and special cards selected by amount
                double amount = tx.getAmount().doubleValue();
                if (amount == 99.0 || amount == 9.9)
                    rc = ResponseCodes.TRANSACTION_CANCELLED;
                else if (amount == 99.1 || amount == 9.1)
                    rc = ResponseCodes.PINPAD_DEVICE_ERROR;
                else if (amount == 98.0 || amount == 8.0)
                    card = TestCards.getCreditCard();
                else if (amount == 98.1 || amount == 8.1)
                    card = TestCards.getMasterCard();
                else if (amount == 98.2 || amount == 8.2)
                    card = TestCards.getVisa();
                else if (amount == 98.3 || amount == 8.3)
                    card = TestCards.getSignatureBasedCreditCard();
                else if (amount == 97.0 || amount == 7.0)
                    card = TestCards.getDebitCard();
                else if (amount == 97.1 || amount == 7.1)
                    card = TestCards.getMaestro();
                else if (amount == 97.2 || amount == 7.2)
                    card = TestCards.getMasterCardDebit();
                else if (amount == 97.3 || amount == 7.3)
                    card = TestCards.getMaestroCtlsNoCVM();
                else if (amount == 97.4 || amount == 7.4)
                    card = TestCards.getMaestroCtlsPin();
                else if (amount == 97.5 || amount == 7.5)
                    card = TestCards.getMaestroChipPin();

                // Checked after the amount triggers, so in unattended mode a credit note is
                // refused even with a trigger amount.
                if (unattendedMode && tx.getMessageType().equals(TecsMessageType.CREDIT_NOTE))
                    rc = ResponseCodes.INVALID_MESSAGE_TYPE;

                if (rc == ResponseCodes.OK) {
                    // dummy status for transaction start
                    if (unattendedMode) {
                        // The status messages reuse the request's transaction id with type
                        // STATUS_MESSAGE, so generateResponse writes the status type code instead
                        // of the transaction response code. Five are written to the output stream
                        // before the final response is returned. With no-wait set, each pause is
                        // 200 ms instead of 500 to 3000 ms.
                        TecsSimulatorTransaction statusTx = new TecsSimulatorTransaction(tx.getTransactionId(),
                                TecsMessageType.STATUS_MESSAGE);
                        statusTx.setAuthCode("000000000");
                        terminalCompute(3000);
                        log.info("Card inserted by customer");
                        // test status messages
                        send(generateResponse(statusTx, ResponseCodes.TX_INITIALSE));
                        terminalCompute(500);
                        send(generateResponse(statusTx, ResponseCodes.TX_IN_PROGRESS));
                        terminalCompute(500);
                        send(generateResponse(statusTx, ResponseCodes.STATUS_MESSAGE_SALE));
                        terminalCompute(500);
                        send(generateResponse(statusTx, ResponseCodes.DATA_EXCHANGE_START));
                        terminalCompute(1000);
                        send(generateResponse(statusTx, ResponseCodes.DATA_EXCHANGE_END));
                    } else
                        terminalCompute(5000);

                    // save as turnover
                    switch (tx.getTransactionOriginIdentifier()) {
                        case FACE2FACE:
                            turnOver.add(tx); // no break because the same handling
                        case PRE_AUTHORIZATION:
                            transactionType = "L";
                            break;

                        case MOTO:
                            turnOver.add(tx);
                            transactionType = "O";
                            break;

                        default:
                            turnOver.add(tx);
                    }
                    tx.setTxType(transactionType);
                    tx.setCardNumber(card.getPan() + "_" + card.getExp());
                    tx.setCardIssuer("PAYCO UPC;" + card.getBrand());
                    tx.setEcrData(";");
                    tx.setCardHolderAuthentication(card.getZVTCardHolderAuthentication().getCardHolderAuthenticationText());
                    tx.setAid(card.getAppID());
                    // Cryptogram and CVM use digits and A to F; RRN, STAN and auth code use digits
                    // only. Their lengths are 16, 6, 12, 6 and 6.
                    tx.setAc(getCrypto());
                    tx.setCvm(getCVM());
                    tx.setRrn(getRRN());
                    tx.setStan(getStan());
                    tx.setAuthCode(getAuthCode());
                    tx.setSerialNo(SERIAL_NO);
                    tx.setOperatorId(OPERATOR_ID);
                    tx.setVu(VU);
                    // Contactless only when the card's technology is NFC.
                    tx.setCtls(card.getZVTCardTechnology() == CardTechnology.NFC);
                    tx.setAuthCode(getAuthCode());
                }
                break;

            //-------------------------------------------------CANCELLATION or CAPTURE-------------------------//
            case CANCELLATION:
            case CAPTURE:
                if (rc == ResponseCodes.OK) {
                    // check cancel
                    boolean isCancel = false;
                    // A cancel must come with origin FACE2FACE and a capture with origin CAPTURE.
                    // A request with any other origin leaves both flags false and always ends in
                    // INVALID_TRANSACTION.
                    if (tx.getMessageType().equals(TecsMessageType.CANCELLATION) &&
                            tx.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.FACE2FACE))
                        isCancel = true;
                    // check capture
                    boolean isCapture = false;
                    if (tx.getMessageType().equals(TecsMessageType.CAPTURE) &&
                            tx.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.CAPTURE))
                        isCapture = true;
                    // inner flags
                    TecsSimulatorTransaction original = null;
                    boolean isPurchase = false;
                    boolean isPreAuth = false;
                    // The first earlier face-to-face purchase, pre-authorization or credit note
                    // whose id equals the request's original id and whose result was OK becomes
                    // the original. After a match, isPurchase and isPreAuth describe that
                    // original; without one they describe the last entry scanned and are not used.
                    for (TecsSimulatorTransaction t : transactions) {
                        isPurchase = t.getMessageType().equals(TecsMessageType.PURCHASE) && t.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.FACE2FACE);
                        isPreAuth = t.getMessageType().equals(TecsMessageType.PURCHASE) && t.getTransactionOriginIdentifier().equals(TecsTxOriginIdentifier.PRE_AUTHORIZATION);

                        if (isPurchase || isPreAuth || t.getMessageType().equals(TecsMessageType.CREDIT_NOTE)) {
                            if (t.getTransactionId().equals(tx.getOriginalTransactionId()) && t.getRc().getRC().equals(ResponseCodes.OK.getRC())) {
                                original = t;
                                break;
                            }
                        }
                    }
                    // implement Turnover fct
                    if (original == null) {
                        // no successful original transaction found
                        rc = ResponseCodes.INVALID_TRANSACTION;
                        tx.setEcrData(";");
                        tx.setAuthCode("000000000");
                    } else if (original.isProcessed() && (isPurchase || original.getMessageType().equals(TecsMessageType.CREDIT_NOTE)) && isCancel) {
                        // buchung ist schon bearbeitet und storniert
                        rc = ResponseCodes.TRANSACTION_ALREADY_CANCELLED;
                        // Reached when the original purchase or credit note is already flagged
                        // processed, so each can be cancelled once, partially or fully. The
                        // response carries the original's STAN and RRN.
                        tx.setProcessed(true);
                        tx.setOriginalStan(original.getStan());
                        tx.setRrn(original.getRrn());
                    } else if (original.getTransactionSourceId().equals(tx.getTransactionSourceId()) &&
                            (((isPurchase || isPreAuth) && isCancel &&
                                    ((partialCancelAllowed && tx.getAmount() <= original.getAmount())
                                            || original.getAmount().equals((tx.getAmount()))))
                            || (original.getMessageType().equals(TecsMessageType.CREDIT_NOTE) && isCancel && original.getAmount().equals(tx.getAmount()))
                            || (isPreAuth && isCapture && !original.isProcessed() && tx.getAmount() <= original.getAmount()))) {
                        // flag
                        original.setProcessed(true);
                        if (isCancel && isPreAuth && original.isProcessed())
                            log.error("Do not try to cancel a capture transaction! - Cancel the former preAuth!");

                        //  copy Tx
                        String txID = tx.getTransactionId();
                        Double txAmount = tx.getAmount();
                        // The response copies the original's card data but keeps the new id and
                        // the requested amount. It gets type "N", a fresh STAN and the original's STAN.
                        tx = new TecsSimulatorTransaction(original);
                        tx.setTransactionId(txID);
                        tx.setAmount(txAmount);
                        tx.setTxType("N");
                        tx.setOriginalTransactionId(original.getTransactionId());
                        tx.setOriginalStan(original.getStan());
                        tx.setStan(getStan());
                        tx.setSerialNo(SERIAL_NO);
                        tx.setOperatorId(OPERATOR_ID);
                        tx.setVu(VU);

                        // A cancel removes the original from turnover; a partial cancel leaves what
                        // it did not cancel. A capture adds its copy, since the pre-authorization
                        // itself was never counted.
                        if (isCancel) {
                            // ListIterator set and remove change the list during the walk without
                            // a ConcurrentModificationException. Example: a counted 50.0 with a
                            // 20.0 cancel is replaced by a copy holding 30.0 under the same id,
                            // while a 50.0 cancel removes the entry.
                            for (ListIterator<TecsSimulatorTransaction> it = turnOver.listIterator(); it.hasNext(); ) {
                                TecsSimulatorTransaction counted = it.next();
                                if (counted.getTransactionId().equals(tx.getOriginalTransactionId())) {
                                    if (tx.getAmount() < counted.getAmount()) {
                                        TecsSimulatorTransaction rest = new TecsSimulatorTransaction(counted);
                                        rest.setAmount(counted.getAmount() - tx.getAmount());
                                        it.set(rest);
                                    } else
                                        it.remove();
                                }
                            }
                        } else
                            turnOver.add(tx);
                    } else if (isPreAuth && isCapture &&
                            tx.getAmount() > original.getAmount()) {
                        // capture maybe to high
                        rc = ResponseCodes.AMOUT_TO_HIGH;
                        // A capture above the pre-authorized amount, such as 60.00 on a 50.00
                        // pre-authorization, is refused here. The pre-authorization is not
                        // flagged, so a smaller capture can follow.
                        tx.setProcessed(true);
                        tx.setEcrData(";");
                        tx.setAuthCode("000000000");
                        tx.setOriginalStan(original.getStan());
                        tx.setRrn(original.getRrn());
                    } else {
                        // Covers everything else, such as a different transaction source id, a
                        // cancel amount that does not match, or a second capture.
                        rc = ResponseCodes.INVALID_TRANSACTION;
                        tx.setEcrData(";");
                        tx.setAuthCode("000000000");
                    }
                    // Waits only when rc was OK on entry, so a terminal mismatch is answered at
                    // once.
                    terminalCompute(1000);
                }
                break;
            //-------------------------------------------------END------------------------------------------//
            case CLOSE_BATCH:
                // endOfDay, report
                rc = ResponseCodes.OK;
                // Sums and counts the turnover, writes them as EOD=TOTAL:count:cents; and starts a
                // new list. Example: 12.50 and 7.50 give EOD=TOTAL:2:2000;. With an empty
                // turnover, ecrData keeps whatever the request set. The history in transactions is
                // kept, so a later cancel can still find an earlier purchase but finds no turnover
                // entry to change.
                if (turnOver.size() > 0) {
                    double sumEOD = 0;
                    int countEOD = 0;
                    for (TecsSimulatorTransaction t : turnOver) {
                        sumEOD += t.getAmount();
                        countEOD++;
                    }
                    tx.setEcrData("EOD=TOTAL:" + countEOD + ":" + getBCDAmount(sumEOD) + ";");
                    turnOver = new LinkedList<>();
                }
                break;

            //-------------------------------------------------KEEP ALIVE---------------------------------------//
            case DIAGNOSIS:
                // Send Diagnosis request
                rc = ResponseCodes.KEEPALIVE_SUCCESSFULLY;
                // Diagnosis data are fixed key=value lists carried in the ECR data, receipt
                // header, receipt footer and bonus-point fields. Only the TID, prefixed with 0,
                // comes from the settings.
                tx.setEcrData("TID=0" + tid + ";HOST=tca.gateway.example;PORT=23443;MEDIA=WIFI;NAT=1.30.0;APP=5.254.0;EMV=EMV Version 001;PKG=1.15.0;SWNAME=SUNMI_ANDROID_TC_AT_1111_1100T;");
                tx.setReceiptHeader("IP=192.168.100.120;SM=255.255.255.0;GW=192.168.100.1;MAC=0C:25:76:4F:D3:C2;");
                tx.setReceiptFooter("DNS1=192.168.100.1;DNS2=10.0.0.1;");
                tx.setBonusPoints("SN=P211199V00034;HW=1.00;FW=1.5.3;BOOT=1.01;SDK=2.03;");
                break;

            //-------------------------------------------------APPLICATION KILL---------------------------------//
            case KILL_APPLICATION:
                rc = ResponseCodes.KILL_APP;
                break;

            default:
                // invalid or not yet supported request
                rc = ResponseCodes.INVALID_MESSAGE_TYPE;
        }

       // In cancel and capture the stored object is the response copy, not the request.
       tx.setRc(rc);
       transactions.add(tx);

       return generateResponse(tx);
    }

    /**
     * Uses the result code already stored on the transaction.
     */
    private String generateResponse(TecsSimulatorTransaction tx) {
        return generateResponse(tx, tx.getRc());
    }

    /**
     * Builds the response body field by field. Each %-N.Ns format left-aligns the value, pads it
     * with spaces to N characters and cuts anything longer, so the layout stays fixed whatever the
     * values. The transaction id and formatted date-time are written without padding.
     */
    private String generateResponse(TecsSimulatorTransaction tx, ResponseCodes respCode) {
        String respApdus = "" + tx.getTransactionId();

        // Status queries and status messages carry their own type code; every other message type
        // is answered as a transaction response.
        switch (tx.getMessageType()) {
            case TERMINAL_STATUS:
                respApdus += TecsMessageType.TERMINAL_STATUS.getCode();
                break;
            case STATUS_MESSAGE:
                respApdus += TecsMessageType.STATUS_MESSAGE.getCode();
                break;
            default:
                respApdus += TecsMessageType.TRANSACTION_RESPONSE.getCode();
        }

        respApdus += tx.getFormattedTransactionDateTime();
        respApdus += String.format("%-9.9s", tx.getAuthCode());
        respApdus += String.format("%-4.4s", respCode.getRC());
        respApdus += String.format("%-80.80s", respCode.getResponseText());
        respApdus += String.format("%-2.2s", tx.getTxType());
        respApdus += String.format("%-40.40s", tx.getCardNumber());
        respApdus += String.format("%-40.40s", tx.getCardIssuer());
        // The spaces padLeft adds to VU and to the original transaction id become zeros, so
        // 3510000001 becomes 000003510000001. An empty VU gives 15 spaces instead.
        respApdus += tx.getVu().isEmpty() ? String.format("%-15.15s", "") : StringHelper.padLeft(tx.getVu(), 15).replace(' ', '0');
        respApdus += String.format("%-12.12s", tx.getOperatorId());
        respApdus += String.format("%-9.9s", tx.getSerialNo());
        respApdus += StringHelper.padLeft(tx.getOriginalTransactionId(), 20).replace(' ', '0');
        respApdus += String.format("%-6.6s", tx.getStan());
        respApdus += String.format("%-6.6s", tx.getOriginalStan());
        respApdus += "000"; // EmvLength
        respApdus += String.format("%-250.250s", tx.getEcrData());
        respApdus += String.format("%-20.20s", ""); // FutureUse1
        respApdus += String.format("%-20.20s", ""); // FutureUse2
        respApdus += String.format("%-20.20s", ""); // FutureUse3
        respApdus += String.format("%-25.25s", ""); // FutureUse4
        respApdus += String.format("%-50.50s", ""); // blank
        respApdus += String.format("%-100.100s", tx.getReceiptHeader());
        respApdus += String.format("%-100.100s", tx.getReceiptFooter());
        respApdus += String.format("%-100.100s", tx.getBonusPoints());
        respApdus += "00000000000000000000"; // blank

        // The four-digit length prefix counts its own four characters plus the body, so a
        // 600-character body gives 0604.
        return String.format("%04d", 4 + respApdus.length()) +
                respApdus;
    }

    private void terminalCompute(long mmSec) {
        // With no-wait set, every pause lasts 200 ms whatever was asked. An interrupt ends the
        // sleep early and is only logged.
        long mmSec2Wait = terminalComputeNoWaitTime ? 200 : mmSec;
        try { Thread.sleep(mmSec2Wait); } catch (Exception ex) {log.error(ex.getMessage()); }
    }

    private String getStan() {
        return getRandomAlphanumeric(6, true);
    }

    private String getAuthCode() {
        return getRandomAlphanumeric(6, true);
    }

    private String getCVM() {
        return getRandomAlphanumeric(6, false);
    }

    private String getCrypto() {
        return getRandomAlphanumeric(16, false);
    }

    private String getRRN() {
        return getRandomAlphanumeric(12, true);
    }

    /**
     * Picks len characters from the digits, plus A to F unless onlyNumeric is set. Math.random
     * stays below 1, so the truncated index stays within 0 and the alphabet length minus 1.
     */
    private String getRandomAlphanumeric(int len, boolean onlyNumeric) {
        String chars = "0123456789";
        if (!onlyNumeric)
            chars += "ABCDEF";

        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(chars.charAt((int) (chars.length() * Math.random())));
        }

        return sb.toString();
    }

    @Override
    public void setInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FIXED_LENGTH;
    }

    private void send(String respApdu) {
        // send response
        try {
            log.debug("[SEND >>] " + respApdu);
            // Written with the platform default charset, and out must already be set through
            // setOutputStream. A write failure is printed and the request carries on.
            out.write(respApdu.getBytes());
            out.flush();
        } catch (IOException e) { e.printStackTrace(); }
    }

    @Override
    public int getLengthField() {
        return 508;
    }
}
