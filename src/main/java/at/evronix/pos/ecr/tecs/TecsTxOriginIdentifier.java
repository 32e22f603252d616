package at.evronix.pos.ecr.tecs;

/**
 * The one-character interface code at the end of a request: how the card was presented, or that
 * the request captures a pre-authorisation.
 */
enum TecsTxOriginIdentifier {
	FACE2FACE("1"), MOTO("3"), PRE_AUTHORIZATION("4"), CAPTURE("5");

	private String code;

	private TecsTxOriginIdentifier(String code) {
		this.code = code;
	}

	/**
	 * Returns null when no constant has the given code.
	 */
	public static TecsTxOriginIdentifier get(String code) {
		for (TecsTxOriginIdentifier origin : values())
			if (origin.getCode().equals(code))
				return origin;
		return null;
	}

	public String getCode() {
		return code;
	}
}
