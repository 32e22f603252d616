/*
 * Stand-in for a ZVT payment terminal, which is a device: a TCP server that answers the ECR's
 * commands as a terminal would, computed from each request and its own state (the day's
 * transactions and open pre-authorisations). Receipt lines go out in CP437; the card is a test
 * card. Start: java -cp target/classes at.evronix.pos.ecr.zvt.ZVTTerminal [port], default 20007.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.StringHelper;
import at.evronix.helper.TestCards;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runs a simulated terminal on a TCP port and serves one ECR connection at a time; one instance
 * serves every connection, so registration, the trace and receipt counters, and the transaction
 * list carry over between connections. For each APDU it reads, it refuses with 84 83 00 any
 * unknown command, any command before registration, and any password-bearing command whose data
 * does not start with the password. Other commands get an acknowledgement. Logoff and abort end
 * there; the rest are answered with print lines and status information, then completion, or with
 * an abort. Each message sent waits for the ECR's acknowledgement.
 */
public class ZVTTerminal {

    private static final String TID = "29001234";
    private static final String VU = "455600000000001";
    /**
     * The password is fixed in this stub and compared with the first hex digits of the command
     * data, while a real terminal's password is set in its configuration.
     */
    private static final String PASSWORD = "123456";
    /** refusal of a command before registration or with a wrong password */
    private static final String NOT_POSSIBLE = "83";
    /** abort when the transaction to reverse or book is not there */
    private static final String NOT_FOUND = "66";
    private static final Charset CP437 = Charset.forName("CP437");

    private static class Transaction {
        String kind;
        double amount;
        int trace;
        int receiptNo;
        TestCards card;
        boolean closed;
    }

    private final List<Transaction> transactions = new ArrayList<>();
    private List<String> lastReceipt = new ArrayList<>();
    private boolean registered;
    private int trace;
    private int receiptNo;
    private DataInputStream in;
    private OutputStream out;

    public static void main(String[] args) throws IOException {
        ZVTTerminal terminal = new ZVTTerminal();
        try (ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 20007)) {
            while (true) {
                try (Socket socket = server.accept()) {
                    terminal.serve(socket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        while (true) {
            byte[] apdu;
            try {
                apdu = ZVTClient.readAPDU(in);
            } catch (EOFException e) {
                return;
            }
            ControlField command = ControlField.get(apdu);
            byte[] data = Arrays.copyOfRange(apdu, 2, apdu.length);
            boolean withPassword = command != null && List.of(ControlField.REGISTRATION, ControlField.REVERSAL, ControlField.REFUND,
                    ControlField.END_OF_DAY, ControlField.TURNOVER_TOTALS, ControlField.REPEAT_RECEIPT).contains(command);
            if (command == null || (command != ControlField.REGISTRATION && !registered)
                    || (withPassword && !Helper.byteArrayToHex(data).startsWith(PASSWORD))) {
                write("84" + NOT_POSSIBLE + "00");
                continue;
            }
            write(ControlField.ACK + "00");
            if (command == ControlField.LOGOFF)
                registered = false;
            if (command == ControlField.LOGOFF || command == ControlField.ABORT)
                continue;
            ZVTResponse request = new ZVTResponse();
            if (command != ControlField.REGISTRATION)
                request.parse(Arrays.copyOfRange(data, withPassword ? 3 : 0, data.length));
            if (answer(command, request))
                send(ControlField.COMPLETION, "");
        }
    }

    /**
     * Carries out a command; false when it aborted.
     */
    private boolean answer(ControlField command, ZVTResponse request) throws IOException {
        switch (command) {
            case REGISTRATION:
                registered = true;
                return true;
            case AUTHORIZATION:
                // No card is read here: each payment, refund and pre-authorisation takes a random
                // test card, where a real terminal uses the card the customer presents.
                return pay("PAYMENT", request.getAmount(), TestCards.getRandomTestCard());
            case REFUND:
                return pay("REFUND", request.getAmount(), TestCards.getRandomTestCard());
            case PRE_AUTHORISATION:
                return pay("PRE-AUTHORISATION", request.getAmount(), TestCards.getRandomTestCard());
            case REVERSAL:
                Transaction payment = close("PAYMENT", request.getReference(), -1, 0);
                return pay("REVERSAL", payment == null ? 0 : payment.amount, payment == null ? null : payment.card);
            case BOOK_TOTAL:
            case PRE_AUTHORISATION_REVERSAL:
                Transaction preauth = close("PRE-AUTHORISATION", -1, request.getStan().isEmpty() ? -1 : Integer.parseInt(request.getStan()),
                        request.getAmount());
                return pay(command == ControlField.BOOK_TOTAL ? "BOOKING" : "PRE-AUTH REVERSAL", request.getAmount(),
                        preauth == null ? null : preauth.card);
            case END_OF_DAY:
            case TURNOVER_TOTALS:
                double sum = 0;
                int count = 0;
                for (Transaction t : transactions)
                    if (!t.closed && (t.kind.equals("PAYMENT") || t.kind.equals("BOOKING"))) {
                        sum += t.amount;
                        count++;
                    }
                if (command == ControlField.END_OF_DAY)
                    transactions.clear();
                print(List.of(command == ControlField.END_OF_DAY ? "END OF DAY" : "TURNOVER TOTALS", "TID " + TID,
                        "COUNT " + count, String.format("TOTAL EUR %.2f", sum)));
                String totals = String.format("%04d%04d%02X", 1, receiptNo, count) + Helper.getBCDAmount(sum);
                status(BMP.AMOUNT + Helper.getBCDAmount(sum) + BMP.INDIVIDUAL_TOTALS + Helper.calcLLLVARLength(totals) + totals);
                return true;
            case REPEAT_RECEIPT:
                print(lastReceipt);
                status("");
                return true;
            case DIAGNOSIS:
                print(List.of("DIAGNOSIS", "TID " + TID, "HOST CONNECTION OK"));
                status("");
                return true;
            default:
                status("");
                return true;
        }
    }

    /**
     * Finds the open transaction of the kind by receipt number, or else by trace number, that
     * covers the amount, and closes it.
     */
    private Transaction close(String kind, long receipt, int traceNo, double amount) {
        for (Transaction t : transactions)
            if (t.kind.equals(kind) && !t.closed && (receipt >= 0 ? t.receiptNo == receipt : t.trace == traceNo) && amount <= t.amount) {
                t.closed = true;
                return t;
            }
        return null;
    }

    /**
     * Books a transaction with the card: receipt lines, status information, and true; without a
     * card, an abort and false.
     */
    private boolean pay(String kind, double amount, TestCards card) throws IOException {
        if (card == null) {
            send(ControlField.TERMINAL_ABORT, NOT_FOUND);
            return false;
        }
        send(ControlField.INTERMEDIATE_STATUS, "17");
        Transaction t = new Transaction();
        t.kind = kind;
        t.amount = amount;
        t.trace = ++trace;
        t.receiptNo = ++receiptNo;
        t.card = card;
        transactions.add(t);
        String traceNo = String.format("%06d", t.trace);
        String pan = card.getPan() + (card.getPan().length() % 2 == 0 ? "" : "F");
        String text = hex("Card " + card.getBrand() + ", AID " + card.getAppID() + ", "
                + card.getZVTCardHolderAuthentication().getCardHolderAuthenticationText() + ", " + card.getZVTCardTechnology());
        lastReceipt = List.of("HÄNDLERBELEG", "TID " + TID, kind, String.format("EUR %.2f", amount),
                "TRACE " + traceNo + " RECEIPT " + String.format("%04d", t.receiptNo),
                card.getBrand() + " " + StringHelper.maskString(card.getPan(), 0, card.getPan().length() - 4, '*'));
        print(lastReceipt);
        status(BMP.AMOUNT + Helper.getBCDAmount(amount) + BMP.TRACE + traceNo + BMP.EXPIRY + card.getExp()
                + BMP.PAN + Helper.calcLLVARLength(pan) + pan
                + BMP.AUTHORISATION_ATTRIBUTE + hex(String.format("AC%06d", t.trace))
                + BMP.RECEIPT_NO + String.format("%04d", t.receiptNo) + BMP.CC + "0978"
                + BMP.TLV_CONTAINER + "06" + TAG.TRACE_NUMBER_LONG + "03" + traceNo
                + BMP.ADDITIONAL_TEXT + Helper.calcLLLVARLength(text) + text
                + BMP.CARD_NAME + Helper.calcLLVARLength(hex(card.getBrand())) + hex(card.getBrand()));
        return true;
    }

    /**
     * Status information with result code 00, date, time, terminal id and VU number ahead of the
     * given BMPs.
     */
    private void status(String bmps) throws IOException {
        String now = new SimpleDateFormat("HHmmssMMdd").format(new Date());
        send(ControlField.STATUS_INFORMATION, BMP.RESULT_CODE + "00" + BMP.TIME + now.substring(0, 6) + BMP.DATE + now.substring(6)
                + BMP.TID + TID + BMP.VU + hex(VU) + bmps);
    }

    private void print(List<String> lines) throws IOException {
        for (String line : lines)
            send(ControlField.PRINT_LINE, "00" + hex(line));
    }

    private static String hex(String text) {
        return Helper.byteArrayToHex(text.getBytes(CP437));
    }

    /**
     * Sends a message with its length (FF and two bytes when long) and waits for the ECR's
     * acknowledgement.
     */
    private void send(ControlField field, String data) throws IOException {
        write(field + Helper.calcAPDULength(data) + data);
        ZVTClient.readAPDU(in);
    }

    private void write(String hex) throws IOException {
        out.write(Helper.hexStringToByteArray(hex));
        out.flush();
    }
}
