/*
 * Runs each operation over its own TCP connection to the terminal. ApplicationLayer builds the
 * command APDU as hex and exchange writes it, then reads the first answer. For dialog commands it
 * acknowledges each later message while feeding status data into a ZVTResponse and print lines
 * into the receipt. logon and logoff only log the result and swallow communication failures; the
 * other operations throw them to the caller.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.ECRCommunicationException;
import at.evronix.pos.ecr.ECRException;
import at.evronix.pos.ecr.Response;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Speaks ZVT over TCP: each operation sends one command APDU, then answers every message of the
 * terminal with an acknowledgement until it completes or aborts.
 */
public class ZVTClient extends ECRBase {

    /**
     * Sent after every terminal message: control field 8000 followed by a length byte of zero, as
     * readAPDU reads it.
     */
    private static final byte[] ACK = Helper.hexStringToByteArray(ControlField.ACK + "00");

    public ZVTClient() {
        super();
    }

    public ZVTClient(String tid, String password) {
        super(tid, password);
    }

    public ZVTClient(String tid, String password, String host, int port) {
        super(tid, password, host, port);
    }

    public ZVTClient(String tid, String password, String host, int port, int timeout, boolean sslflag) {
        super(tid, password, host, port, timeout, sslflag);
    }

    public ZVTClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language) {
        super(tid, password, host, port, timeout, sslflag, language);
    }

    public ZVTClient(String tid, String password, String host, int port, int timeout, boolean sslflag, String language, String currency) {
        super(tid, password, host, port, timeout, sslflag, language, currency);
    }

    @Override
    public void logon() {
        try {
            // Registration runs as a dialog, so the terminal's messages are read and acknowledged
            // until it completes; the result code is only logged.
            log.info("Registration: " + exchange(ApplicationLayer.getRegistrationAPDU(), true).getResponseCode());
        } catch (ECRCommunicationException e) {
            log.error("Registration failed: " + e.getMessage());
        }
    }

    @Override
    public void logoff() {
        try {
            // Log-off is sent without dialog, so only the first answer is read. Its result code is
            // 00 unless the terminal refused with 84 xx.
            log.info("Log-off: " + exchange(ApplicationLayer.getLogOffAPDU(), false).getResponseCode());
        } catch (ECRCommunicationException e) {
            log.error("Log-off failed: " + e.getMessage());
        }
    }

    @Override
    public Response purchase(String transactionId, String currency, double amount, double cashback, long tip, int koFlag, boolean moto)
            throws ECRException, ECRCommunicationException {
        // The tip is added to the amount, so 10.0 with a tip of 2 sends 12.0. transactionId must
        // be numeric or Long.parseLong throws.
        return exchange(ApplicationLayer.getAuthorizatonAPDU(amount + tip, Long.parseLong(transactionId)), true);
    }

    @Override
    public Response cancel(String currency, double amount, String transactionId, String reference, int koFlag)
            throws ECRException, ECRCommunicationException {
        // The reversal identifies the earlier transaction by its reference alone.
        return exchange(ApplicationLayer.getReversalAPDU(reference), true);
    }

    @Override
    public Response refund(String transactionId, String currency, double amount, long tip, int koFlag)
            throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getRefundAPDU(amount + tip, Long.parseLong(transactionId)), true);
    }

    @Override
    public Response preauth(String transactionId, String currency, double amount, long tip, int koFlag)
            throws ECRException, ECRCommunicationException {
        // Unlike purchase and refund, no transaction id goes into the pre-authorisation APDU.
        return exchange(ApplicationLayer.getPreAuthorisationAPDU(amount + tip), true);
    }

    @Override
    public Response capture(String currency, double amount, String transactionId, String reference, int koFlag)
            throws ECRException, ECRCommunicationException {
        // The book total carries the amount and the pre-authorisation's reference, with no tip
        // added.
        return exchange(ApplicationLayer.getBookTotalAPDU(amount, reference), true);
    }

    @Override
    public Response preauthCancel(String currency, double amount, String transactionId, String reference, int koFlag)
            throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getPreAutorisationReversalAPDU(amount, reference), true);
    }

    @Override
    public Response status() throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getStatusEnquiryAPDU(), true);
    }

    @Override
    public Response diagnosis() throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getDiagnosisAPDU(), true);
    }

    @Override
    public Response closeBatch(int koFlag) throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getEndOfDayAPDU(), true);
    }

    @Override
    public Response batchTotals(int koFlag) throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getTurnoverTotalsAPDU(), true);
    }

    @Override
    public Response repeatReceipt() throws ECRException, ECRCommunicationException {
        return exchange(ApplicationLayer.getRepeatReceiptAPDU(), true);
    }

    /**
     * Sends the APDU and takes the terminal's acknowledgement; 84 xx refuses the command with
     * result code xx. With dialog, the terminal's messages follow until completion or abort.
     */
    private ZVTResponse exchange(String apdu, boolean dialog) throws ECRCommunicationException {
        // A fresh response and receipt list are created per call, so nothing carries over from an
        // earlier exchange.
        ZVTResponse response = new ZVTResponse();
        List<byte[]> receipt = new LinkedList<>();
        // try-with-resources closes the socket whether the exchange returns or throws. The timeout
        // applies to every blocking read, and an expired read throws SocketTimeoutException, an
        // IOException.
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(timeout);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            log.debug("[SEND >>] " + apdu);
            out.write(Helper.hexStringToByteArray(apdu));
            out.flush();
            byte[] message = readAPDU(in);
            ControlField field = ControlField.get(message);
            // With a refusal such as 84 83, the second byte becomes result code 83. ok stays false
            // and no receipt is set.
            if (field == ControlField.NACK) {
                response.setResponseCode(String.format("%02X", message[1]));
                return response;
            }
            // Without dialog the loop is skipped. Inside it, every message is acknowledged,
            // including the completion or abort that ends the loop.
            while (dialog && field != ControlField.COMPLETION && field != ControlField.TERMINAL_ABORT) {
                message = readAPDU(in);
                field = ControlField.get(message);
                // The two control bytes are dropped here; readAPDU has already removed the length.
                byte[] data = Arrays.copyOfRange(message, 2, message.length);
                // Other control fields, such as intermediate status, are acknowledged and
                // otherwise ignored. An abort with no data records FF as its result code.
                if (field == ControlField.STATUS_INFORMATION || field == ControlField.COMPLETION)
                    response.parse(data);
                else if (field == ControlField.PRINT_LINE)
                    receipt.add(Arrays.copyOfRange(data, 1, data.length)); // after the attribute byte
                else if (field == ControlField.TERMINAL_ABORT)
                    response.setResponseCode(String.format("%02X", data.length > 0 ? data[0] : 0xFF));
                out.write(ACK);
                out.flush();
            }
            // When neither parse nor an abort set a result code, the exchange counts as 00.
            if (response.getResponseCode().isEmpty())
                response.setResponseCode("00");
            // ok requires both a non-abort ending and result 00, so an abort that reports 00 is
            // still not ok.
            response.setOk(field != ControlField.TERMINAL_ABORT && "00".equals(response.getResponseCode()));
            // Print lines are passed in the order they arrived.
            response.setReceipt(Helper.encodeReceipt(receipt));
            return response;
        } catch (IOException e) {
            log.warn("Connection lost. " + e.getMessage());
            // Every I/O failure, including a timeout or the stream ending early, reaches the
            // caller as ECRCommunicationException.
            throw new ECRCommunicationException(e);
        }
    }

    /**
     * One APDU of the terminal: control field, length (FF and two bytes, low byte first, when
     * long), data. Returned without the length.
     */
    static byte[] readAPDU(DataInputStream in) throws IOException {
        byte[] header = new byte[2];
        in.readFully(header);
        // A length byte of FF means a two-byte length follows, low byte first: FF 2C 01 gives 0x2C
        // + (0x01 << 8) = 300.
        int length = in.readUnsignedByte();
        if (length == 0xFF)
            length = in.readUnsignedByte() + (in.readUnsignedByte() << 8);
        // copyOf keeps the two header bytes and zero-fills the rest, which readFully then
        // overwrites with exactly length data bytes. It throws EOFException if the stream ends
        // first.
        byte[] message = Arrays.copyOf(header, 2 + length);
        in.readFully(message, 2, length);
        return message;
    }
}
