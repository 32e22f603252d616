/*
 * Turns the status-information bytes of a ZVT terminal reply into Response fields. parse walks the
 * BMP sequence and works out each value's length from one of three sources: the BMP's fixed size,
 * an LLVAR or LLLVAR digit prefix, or a TLV length. It then hands the value to set, which fills
 * one field per BMP. Date and time arrive as separate BMPs, so they are held in fields until the
 * loop ends and then joined with the current year. parseTLV reads the TLV container BMP a second
 * time to pick out the long trace number.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.helper.StringHelper;
import at.evronix.pos.ecr.Response;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;

/**
 * The response of a ZVT operation, filled from the BMPs of the terminal's status information.
 */
public class ZVTResponse extends Response {

    /**
     * The code page of the receipt lines; Helper.encodeReceipt turns it off when it finds
     * ISO-8859-1.
     */
    static boolean isCodePage437 = true;

    /**
     * Kept as hex digits until parse has read every BMP, since the transaction date needs both; an
     * empty value means the BMP was not received.
     */
    private String date = "";
    private String time = "";

    /**
     * Reads a sequence of BMPs, each stepped over by its length rule. An unknown BMP ends the
     * sequence, since its length cannot be known.
     */
    void parse(byte[] data) {
        int i = 0;
        while (i < data.length) {
            // The tag byte is looked up by its two upper-case hex digits, and i moves past it
            // before the length is read.
            BMP bmp = BMP.get(String.format("%02X", data[i++]));
            if (bmp == null) {
                log.warn("Unknown BMP " + String.format("%02X", data[i - 1]) + ", rest of the data skipped");
                return;
            }
            int length = bmp.length;
            if (length == BMP.LLVAR || length == BMP.LLLVAR) {
                length = 0;
                // Each length byte carries one decimal digit in its low nibble, so F1 F2 gives 12
                // and F0 F0 F5 gives 5.
                for (int n = bmp.length == BMP.LLVAR ? 2 : 3; n > 0; n--)
                    length = length * 10 + (data[i++] & 0x0F);
            } else if (length == BMP.TLV) {
                // The length is read before i moves past its own prefix bytes: 81 C8 gives 200 and
                // takes two bytes.
                length = tlvLength(data, i);
                i += tlvLengthSize(data[i]);
            }
            set(bmp, Arrays.copyOfRange(data, i, i + length));
            i += length;
        }
        if (!date.isEmpty() && !time.isEmpty()) {
            try {
                // The format expects date to hold MMdd and time to hold HHmmss; the year always
                // comes from the current calendar.
                setTransactionDate(new SimpleDateFormat("yyyyMMddHHmmss").parse(Calendar.getInstance().get(Calendar.YEAR) + date + time));
            } catch (ParseException e) {
                log.warn("Can't parse date " + date + time);
            }
        }
    }

    private void set(BMP bmp, byte[] value) {
        // Both views of the value are made up front: BCD fields use the hex digits, and text
        // fields use the ISO-8859-1 string with blanks trimmed.
        String hex = Helper.byteArrayToHex(value);
        String text = new String(value, StandardCharsets.ISO_8859_1).trim();
        switch (bmp) {
            case RESULT_CODE:
                setResponseCode(hex);
                break;
            case AMOUNT:
                setAmount(Helper.BCDAmountToDouble(hex));
                break;
            case TRACE:
                setStan(hex);
                break;
            case DATE:
                date = hex;
                break;
            case TIME:
                time = hex;
                break;
            case EXPIRY:
                // Swaps the two digit pairs, so hex 2612 becomes 12/26.
                setExpiry(hex.substring(2) + "/" + hex.substring(0, 2));
                break;
            case PAN:
                // BCD, padded with F
                String pan = hex.replaceAll("F+$", "");
                setPAN(pan);
                // Masks every digit but the last four, so a 16-digit PAN shows twelve X and then
                // four digits.
                setCardNumber(StringHelper.maskString(pan, 0, pan.length() - 4, 'X'));
                break;
            case TID:
                setTerminal(hex);
                break;
            case VU:
                setVu(text);
                break;
            case AUTHORISATION_ATTRIBUTE:
                setAuthCode(text);
                break;
            case RECEIPT_NO:
                // The BCD digits are read as a decimal number, for example 000042 gives 42.
                setReference(Long.parseLong(hex));
                break;
            case CARD_NAME:
                setBrand(text);
                break;
            case ADDITIONAL_TEXT:
                setResponseText(text);
                break;
            case CC:
                // The BCD digits are compared as a decimal number with each ISO 4217 numeric code,
                // for example 0978 matches EUR; the loop does not stop at a match.
                for (Currency currency : Currency.getAvailableCurrencies())
                    if (currency.getNumericCode() == Integer.parseInt(hex))
                        setCurrency(currency.getCurrencyCode());
                break;
            case INDIVIDUAL_TOTALS:
                // receipt numbers from and to, then per card type a count and a turnover
                int count = 0;
                // Each record is seven bytes, starts at offset 4 and begins with its count byte; a
                // record cut short is not counted. With 18 bytes, records start at 4 and 11.
                for (int i = 4; i + 7 <= value.length; i += 7)
                    count += Helper.getUnsignedByte(value[i]);
                setTransactionCount(count);
                break;
            case TLV_CONTAINER:
                parseTLV(value);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the tags of a TLV container; the long trace number replaces the trace of BMP 0B.
     */
    private void parseTLV(byte[] data) {
        int i = 0;
        while (i < data.length) {
            int start = i;
            // When the low five bits of the first tag byte are all set, further tag bytes follow
            // until one has its high bit clear, so 1F 2B is a two-byte tag.
            if ((data[i++] & 0x1F) == 0x1F)
                while ((data[i++] & 0x80) != 0);
            String tag = Helper.byteArrayToHex(Arrays.copyOfRange(data, start, i));
            int length = tlvLength(data, i);
            i += tlvLengthSize(data[i]);
            // Only this tag is used; every other tag is skipped whole by its length, nested
            // content included.
            if (tag.equals(TAG.TRACE_NUMBER_LONG.toString()))
                setStan(Helper.byteArrayToHex(Arrays.copyOfRange(data, i, i + length)));
            i += length;
        }
    }

    /**
     * A TLV length: one byte below 80, else 81 or 82 and the length in one or two bytes.
     */
    private static int tlvLength(byte[] data, int i) {
        int first = Helper.getUnsignedByte(data[i]);
        // From 80 up, the low seven bits count the following length bytes, read big-endian: 82 01
        // 2C gives 300.
        int length = first < 0x80 ? first : 0;
        for (int n = 1; first >= 0x80 && n <= (first & 0x7F); n++)
            length = (length << 8) + Helper.getUnsignedByte(data[i + n]);
        return length;
    }

    private static int tlvLengthSize(byte first) {
        // The prefix size that goes with tlvLength: 81 C8 takes 2 bytes and 82 01 2C takes 3.
        return Helper.getUnsignedByte(first) < 0x80 ? 1 : 1 + (first & 0x7F);
    }

    /**
     * These overrides only call up to Response; declaring them here makes the protected setters
     * callable from other classes in this package.
     */
    @Override
    protected void setOk(boolean ok) {
        super.setOk(ok);
    }

    @Override
    protected void setResponseCode(String responseCode) {
        super.setResponseCode(responseCode);
    }

    @Override
    protected void setReceipt(String receipt) {
        super.setReceipt(receipt);
    }
}
