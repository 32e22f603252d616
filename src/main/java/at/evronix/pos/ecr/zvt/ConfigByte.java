package at.evronix.pos.ecr.zvt;

/**
 * The config byte of the registration.
 */
class ConfigByte {
    static final int PAYMENT_RECEIPT_BY_ECR = 0x02;
    static final int ADMINISTRATION_RECEIPT_BY_ECR = 0x04;
    static final int INTERMEDIATE_STATUS = 0x08;

    /**
     * Receipts are printed by the ECR, so they arrive as print lines, and the terminal sends
     * intermediate status.
     */
    static String getConfigByte() {
        return String.format("%02X", PAYMENT_RECEIPT_BY_ECR | ADMINISTRATION_RECEIPT_BY_ECR | INTERMEDIATE_STATUS);
    }
}
