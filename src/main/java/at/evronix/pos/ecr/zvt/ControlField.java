package at.evronix.pos.ecr.zvt;

import java.util.Arrays;

/**
 * ZVT control fields: class and instruction byte, written as four hex digits.
 */
enum ControlField {
    REGISTRATION("0600"), LOGOFF("0602"), AUTHORIZATION("0601"), REVERSAL("0630"), REFUND("0631"),
    PRE_AUTHORISATION("0622"), BOOK_TOTAL("0624"), PRE_AUTHORISATION_REVERSAL("0625"), STATUS_ENQUIRY("0501"),
    DIAGNOSIS("0670"), END_OF_DAY("0650"), TURNOVER_TOTALS("0610"), REPEAT_RECEIPT("0620"), ABORT("06B0"),
    // sent by the terminal
    STATUS_INFORMATION("040F"), INTERMEDIATE_STATUS("04FF"), PRINT_LINE("06D1"), COMPLETION("060F"), TERMINAL_ABORT("061E"),
    ACK("8000"), NACK("84");

    private final String code;

    ControlField(String code) {
        this.code = code;
    }

    /**
     * The control field of an APDU, from its first two bytes; any 84 xx is NACK. Null when
     * unknown.
     */
    static ControlField get(byte[] apdu) {
        String code = Helper.byteArrayToHex(Arrays.copyOf(apdu, 2));
        for (ControlField field : values())
            if (code.startsWith(field.code))
                return field;
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
