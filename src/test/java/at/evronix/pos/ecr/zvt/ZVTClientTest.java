/*
 * Runs ZVTClient jobs against ZVTTerminal, started on a free loopback port in a daemon thread, and
 * checks Helper's length and BCD encodings with fixed numbers. Each job test logs on first, since
 * the terminal refuses commands after logoff. Later tests depend on the terminal remembering
 * receipts, preauthorisations and the batch. The code page test changes the static
 * ZVTResponse.isCodePage437 and puts it back.
 */
package at.evronix.pos.ecr.zvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.evronix.pos.ecr.ECRBase;
import at.evronix.pos.ecr.Response;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ZVT jobs through ZVTClient against the terminal stand-in on loopback, and Helper's rules.
 */
public class ZVTClientTest {

    private static int port;
    /**
     * Created per test instance, after startTerminal has set the port.
     */
    private final ECRBase client = new ZVTClient("29001234", "", "127.0.0.1", port, 10000, false, "EN", "EUR");

    @BeforeClass
    public static void startTerminal() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Thread terminal = new Thread(() -> {
            try {
                ZVTTerminal.main(new String[] {"" + port});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        terminal.setDaemon(true);
        terminal.start();
        for (int i = 0; i < 50; i++) {
            // Only waits for a successful connect; no request is sent.
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void payAndReverseByReceiptNumber() throws Exception {
        client.logon();
        Response payment = client.purchase(12.50);
        assertTrue(payment.isOk());
        assertEquals(12.50, payment.getAmount(), 0.001);
        assertEquals("29001234", payment.getTerminal());
        assertTrue(payment.getCardNumber().matches("X{12}\\d{4}"));
        // The masked number keeps the PAN's last four digits.
        assertTrue(payment.getPAN().endsWith(payment.getCardNumber().substring(12)));
        assertFalse(payment.getBrand().isEmpty());
        assertEquals("EUR", payment.getCurrency());
        assertTrue(payment.getReceipt(), payment.getReceipt().contains("HÄNDLERBELEG"));
        assertTrue(payment.getReceipt().contains("EUR 12.50"));

        // Reverses by receipt number; a second reversal of the same receipt is answered with 66.
        Response reversal = client.cancel(12.50, "" + payment.getReference());
        assertTrue(reversal.isOk());
        assertEquals(12.50, reversal.getAmount(), 0.001);
        assertTrue(reversal.getReceipt().contains("REVERSAL"));

        Response unknown = client.cancel(12.50, "" + payment.getReference());
        assertFalse(unknown.isOk());
        assertEquals("66", unknown.getResponseCode());
    }

    @Test
    public void preauthoriseBookAndReverse() throws Exception {
        client.logon();
        Response preauth = client.preauth(30.00);
        assertTrue(preauth.isOk());
        // Booking goes by the preauthorisation's trace number and works only once. Booking 45
        // against 40 fails, while cancelling the 40 passes.
        Response booking = client.capture(25.00, preauth.getStan());
        assertTrue(booking.isOk());
        assertEquals(25.00, booking.getAmount(), 0.001);
        assertFalse(client.capture(25.00, preauth.getStan()).isOk());

        Response other = client.preauth(40.00);
        assertFalse(client.capture(45.00, other.getStan()).isOk());
        assertTrue(client.preauthCancel(40.00, other.getStan()).isOk());
    }

    @Test
    public void refundTotalsAndEndOfDay() throws Exception {
        client.logon();
        // Closing first empties the batch so only this test's jobs count. The purchases 10.00 and
        // 2.50 give 2 and 12.50, and the refund adds to neither.
        client.closeBatch();
        client.purchase(10.00);
        assertTrue(client.refund(4.00).isOk());
        client.purchase(2.50);
        Response totals = client.batchTotals();
        assertEquals(2, totals.getTransactionCount());
        assertEquals(12.50, totals.getAmount(), 0.001);
        Response endOfDay = client.closeBatch();
        assertTrue(endOfDay.isOk());
        assertEquals(2, endOfDay.getTransactionCount());
        assertTrue(endOfDay.getReceipt().contains("END OF DAY"));
        // After end of day the totals are back to zero.
        assertEquals(0, client.batchTotals().getTransactionCount());
    }

    @Test
    public void statusDiagnosisAndRepeatReceipt() throws Exception {
        client.logon();
        assertTrue(client.status().isOk());
        assertTrue(client.diagnosis().getReceipt().contains("DIAGNOSIS"));
        client.purchase(7.00);
        Response copy = client.repeatReceipt();
        assertTrue(copy.isOk());
        assertTrue(copy.getReceipt().contains("EUR 7.00"));
    }

    @Test
    public void commandsAreRefusedAfterLogoff() throws Exception {
        client.logon();
        client.logoff();
        Response refused = client.purchase(1.00);
        assertFalse(refused.isOk());
        assertEquals("83", refused.getResponseCode());
        client.logon();
        assertTrue(client.purchase(1.00).isOk());
    }

    @Test
    public void lengthsAndBCD() {
        // 127 bytes fit in one length byte; 300 bytes become FF followed by 300 as two
        // little-endian bytes, 2C 01.
        assertEquals("7F", Helper.calcAPDULength("00".repeat(127)));
        assertEquals("FF2C01", Helper.calcAPDULength("00".repeat(300)));
        // TLV lengths: 81 and one byte for 200, 82 and two big-endian bytes for 300.
        assertEquals("81C8", Helper.calcTLVLength("00".repeat(200)));
        assertEquals("82012C", Helper.calcTLVLength("00".repeat(300)));
        // LLVAR and LLLVAR digits carry an F high nibble: 12 becomes F1 F2, and 5 becomes F0 F0
        // F5.
        assertEquals("F1F2", Helper.calcLLVARLength("00".repeat(12)));
        assertEquals("F0F0F5", Helper.calcLLLVARLength("00".repeat(5)));
        // 12345 is padded to an even digit count, giving 01 23 45.
        assertArrayEquals(new byte[] {0x01, 0x23, 0x45}, Helper.DecToBCDArray(12345));
        assertEquals("012345", Helper.BCDtoString(Helper.DecToBCDArray(12345)));
        // Amounts are cents in twelve BCD digits: 19.99 gives 1999 padded with zeros.
        assertEquals("000000001999", Helper.getBCDAmount(19.99));
        assertEquals(12.5, Helper.BCDAmountToDouble("000000001250"), 0.0);
    }

    @Test
    public void receiptCodePageIsDetected() throws Exception {
        assertEquals("HÄNDLERBELEG" + System.lineSeparator(), Helper.encodeReceipt(List.of("HÄNDLERBELEG".getBytes("CP437"))));
        try {
            // ISO-8859-1 bytes still decode correctly, and finding them turns the static flag off;
            // finally restores it for other tests.
            assertEquals("HÄNDLERBELEG" + System.lineSeparator(), Helper.encodeReceipt(List.of("HÄNDLERBELEG".getBytes("ISO-8859-1"))));
            assertFalse(ZVTResponse.isCodePage437);
        } finally {
            ZVTResponse.isCodePage437 = true;
        }
    }
}
