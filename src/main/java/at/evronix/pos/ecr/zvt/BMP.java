package at.evronix.pos.ecr.zvt;

/**
 * ZVT bitmaps: the one-byte code and the length rule of the value that follows it. A positive
 * length is fixed in bytes.
 */
enum BMP {
    TIMEOUT("01", 1), MAX_STATUS_INFO("02", 1), SERVICE_BYTE("03", 1), AMOUNT("04", 6), PUMP_NR("05", 1),
    TLV_CONTAINER("06", BMP.TLV), TRACE("0B", 3), TIME("0C", 3), DATE("0D", 2), EXPIRY("0E", 2),
    CARD_SEQUENCE_NO("17", 2), PAYMENT_TYPE("19", 1), PAN("22", BMP.LLVAR), TRACK_2("23", BMP.LLVAR),
    TRACK_3("24", BMP.LLLVAR), RESULT_CODE("27", 1), TID("29", 4), VU("2A", 15), TRACK_1("2D", BMP.LLVAR),
    ORIGINAL_TRACE("37", 3), CVV("3A", 2), AUTHORISATION_ATTRIBUTE("3B", 8), ADDITIONAL_TEXT("3C", BMP.LLLVAR),
    CC("49", 2), INDIVIDUAL_TOTALS("60", BMP.LLLVAR), RECEIPT_NO("87", 2), TURNOVER_NO("88", 3),
    CARD_TYPE("8A", 1), CARD_NAME("8B", BMP.LLVAR), CARD_TYPE_ID("8C", 1), RESULT_CODE_AS("A0", 1),
    AID_PARAMETER("BA", 5);

    static final int TLV = -1;
    static final int LLVAR = -2;
    static final int LLLVAR = -3;

    private final String code;
    final int length;

    BMP(String code, int length) {
        this.code = code;
        this.length = length;
    }

    /**
     * Null when the code is none of these.
     */
    static BMP get(String code) {
        for (BMP bmp : values())
            if (bmp.code.equals(code))
                return bmp;
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
