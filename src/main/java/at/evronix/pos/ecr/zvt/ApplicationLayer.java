/*
 * Builds hex-string command packets for a payment terminal. Each method fills a data part from
 * field prefixes, the fixed password, the currency code and a 12-digit amount from
 * Helper.getBCDAmount. It then puts the control field and a one-byte length from calcLength in
 * front of that data. All methods are static, and no state is kept between calls.
 */
package at.evronix.pos.ecr.zvt;

import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.io.UnsupportedEncodingException;

class ApplicationLayer {
    private static ILogger log = LogManager.getLogger();
    /**
     * Hex digits sent as they are, so this adds 3 bytes wherever it is used.
     */
    private static final String PASSWORD = "123456";
    private static final String CC = "0978" ;

    protected ApplicationLayer(){}

    /**
     * The data holds the password, the config byte, the currency code and an empty TLV container.
     * The control field and the data length go in front of it.
     */
    protected static String getRegistrationAPDU() {
        //Registrierung
        String apdu="";
        apdu+=PASSWORD;
        apdu+=ConfigByte.getConfigByte();
        log.info("Config byte: 0x"+ConfigByte.getConfigByte());
        apdu+=CC;
        // calcLength("") gives "00", so the TLV container has no content.
        apdu+=BMP.TLV_CONTAINER+calcLength("");
        // The data is saved before apdu is reset, so its length can be measured and written ahead
        // of it.
        String data=apdu;
        apdu=ControlField.REGISTRATION.toString();
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    protected static String getLogOffAPDU() {
        //Abmeldung
        String apdu=""+ControlField.LOGOFF;
        apdu+="00";
        return apdu;
    }

    /**
     * Each byte is two hex characters, so the length is half the string length. For example,
     * "123456" gives "03". The result has exactly two digits only for data up to 255 bytes.
     */
    private static String calcLength(String data) {
        return String.format("%02X", data.length() / 2);
    }

    /**
     * Unlike the refund packet, this one carries no password.
     */
    protected static String getAuthorizatonAPDU(double amount,long reference) {
        //Authorisierung
        String ref="";
        String apdu="";
        apdu+=BMP.AMOUNT;
        apdu+=Helper.getBCDAmount(amount);
        apdu+=BMP.CC;
        apdu+=CC;
        // The reference container is added only for references above 1.
        if (reference > 1) {
            try {
                // The reference's decimal digits become hex character codes, so 42 gives "3432".
                // If the encoding fails, ref stays empty and an empty reference tag is still sent.
                ref = Helper.byteArrayToHex(("" + reference).getBytes("Cp437"));
            } catch (UnsupportedEncodingException e) {
                log.warn("Can't convert ref " + reference + " to CP437");
            }
            // The container length covers the tag, its length, its value and the fixed trailing
            // bytes, so all four parts must stay the same in both places.
            apdu+=BMP.TLV_CONTAINER+calcLength(TAG.REFERENCE+calcLength(ref)+ref+"1F36020100")+TAG.REFERENCE+calcLength(ref)+ref+"1F36020100";
        }
        String data=apdu;
        apdu=ControlField.AUTHORIZATION.toString();
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    protected static String getReversalAPDU(String receiptNo) {
        //Reversal - Storno der letzten Zahlung
        String apdu=ControlField.REVERSAL.toString();
        String data=PASSWORD;
        // A null or empty receipt number sends only the password.
        if (receiptNo != null && !receiptNo.isEmpty()) {
            int reversalReceiptNo=0;
            try {
                // A value that is not a number leaves 0, so "0000" is still sent.
                reversalReceiptNo = Integer.parseInt(receiptNo);
            } catch (NumberFormatException e) {
                log.warn("ReceiptNo must be a number");
            }
            // %04d pads the value to four digits, so "12" gives "0012". Values above 9999 make the
            // field longer.
            data+=BMP.RECEIPT_NO + String.format("%04d", reversalReceiptNo );
        }
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    protected static String getRefundAPDU(double amount,long reference) {
        //refund - Rückzahlung
        String ref="";
        String apdu=ControlField.REFUND.toString();
        //Password
        String data=PASSWORD;
        //Betrag
        data+=BMP.AMOUNT;
        data+=Helper.getBCDAmount(amount);
        //ISO Currency_Code
        data+=BMP.CC;
        data+=CC;

        if (reference > 1) {
            try {
                ref = Helper.byteArrayToHex(("" + reference).getBytes("Cp437"));
            } catch (UnsupportedEncodingException e) {
                log.warn("Can't convert ref " + reference + " to CP437");
            }
            // Here the container holds only the reference tag, with no trailing bytes.
            data+=BMP.TLV_CONTAINER+calcLength(TAG.REFERENCE+calcLength(ref)+ref)+TAG.REFERENCE+calcLength(ref)+ref;
        }
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    protected static String getPreAuthorisationAPDU(double amount) {
        //Pre-Authorisation
        String apdu=ControlField.PRE_AUTHORISATION.toString();
        //Betrag
        String data=""+BMP.AMOUNT;
        data+=Helper.getBCDAmount(amount);
        //ISO Currency_Code
        data+=BMP.CC;
        data+=CC;
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    /**
     * traceNo must not be null, because isEmpty is called on it. It is read as hex, since its
     * length is halved.
     */
    protected static String getBookTotalAPDU(double amount,String traceNo) {
        //BookTotal
        String apdu=ControlField.BOOK_TOTAL.toString();
        //ReceiptNo
        String data=BMP.RECEIPT_NO+"0000";
        //Amount
        data+=BMP.AMOUNT;
        data+=Helper.getBCDAmount(amount);
        //ISO Currency_Code
        data+=BMP.CC;
        data+=CC;
        if (!traceNo.isEmpty()) {
            // When a trace number is given, the short trace field is sent as zeros and the real
            // value goes in the TLV tag.
            data+=BMP.TRACE + "000000";
            data+=BMP.TLV_CONTAINER + calcLength(TAG.TRACE_NUMBER_LONG + calcLength(traceNo) + traceNo);
            data+= TAG.TRACE_NUMBER_LONG + calcLength(traceNo) + traceNo;
        }
        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }

    /**
     * This uses the same field layout as getBookTotalAPDU, with a different control field.
     */
    protected static String getPreAutorisationReversalAPDU(double amount,String traceNo) {
        //Pre-Authorization Reversal
        String apdu=ControlField.PRE_AUTHORISATION_REVERSAL.toString();
        //ReceiptNo
        String data=BMP.RECEIPT_NO+"0000";
        //Amount
        data+=BMP.AMOUNT;
        data+=Helper.getBCDAmount(amount);
        //ISO Currency_Code
        data+=BMP.CC;
        data+=CC;

        if (!traceNo.isEmpty()) {
            data+=BMP.TRACE + "000000";
            data+=BMP.TLV_CONTAINER + calcLength(TAG.TRACE_NUMBER_LONG + calcLength(traceNo) + traceNo);
            data+=TAG.TRACE_NUMBER_LONG + calcLength(traceNo) + traceNo;
        }

        apdu+=calcLength(data);
        apdu+=data;
        return apdu;
    }


    protected static String getStatusEnquiryAPDU() {
        //Status enquiry
        String apdu=ControlField.STATUS_ENQUIRY.toString();
        //APDU length
        apdu+=calcLength("");
        return apdu;
    }

    protected static String getDiagnosisAPDU() {
        //Diagnosis
        String apdu=ControlField.DIAGNOSIS.toString();
        //APDU length
        apdu+=calcLength("");
        return apdu;
    }

    protected static String getEndOfDayAPDU() {
        //End of day
        String apdu=ControlField.END_OF_DAY.toString();
        //APDU length
        apdu+= calcLength(PASSWORD);
        apdu+=PASSWORD;
        return apdu;
    }

    protected static String getTurnoverTotalsAPDU() {
        //Turnover totals
        String apdu=ControlField.TURNOVER_TOTALS.toString();
        //APDU length
        apdu+=calcLength(PASSWORD);
        apdu+=PASSWORD;
        return apdu;
    }

    protected static String getRepeatReceiptAPDU() {
        //Repeat receipt
        String apdu=ControlField.REPEAT_RECEIPT.toString();
        apdu+=calcLength(PASSWORD);
        apdu+=PASSWORD;
        return apdu;
    }

    protected static String getAbortAPDU() {
        //Abort
        String apdu=ControlField.ABORT.toString();
        // There is no data, so the packet is just the control field plus "00".
        apdu+=calcLength("");
        return apdu;
    }
}
