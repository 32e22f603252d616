package at.evronix.pos.ecr.zvt;

/**
 * Tags inside a ZVT TLV container, as hex.
 */
enum TAG {
    REFERENCE("1F42"), TRACE_NUMBER_LONG("1F2B");

    private final String code;

    TAG(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
