/*
 * Maps each terminal message type to its four-character code, which TecsECR writes into requests.
 * The lookup method turns a code from a reply back into a type.
 */
package at.evronix.pos.ecr.tecs;

enum TecsMessageType {
	PURCHASE("0001"), PURCHASE_WITH_AUTHORIZATION("0005"), GRATUITY("0009"),
	CREDIT_NOTE("0011"), CANCELLATION("0013"), CAPTURE("0013"), PRE_PAID("0015"),
	VOUCHER("0027"), CARD_TO_CARD("0029"), TERMINAL_STATUS("9043"),
	ABORT("0017"), STATUS_MESSAGE("5747"), TRANSACTION_RESPONSE("0002"), SYSTEM_MENU("7976"), CLOSE_BATCH("0034"), 
	CONNECTION_STATUS("2667"), DIAGNOSIS("2668"), KILL_APPLICATION("4544"),
	
	;
	
	private String code;
	
	private TecsMessageType(String code) {
		this.code = code;
	}

	/**
	 * Scans the types in declaration order and returns the first match. CANCELLATION and CAPTURE
	 * share "0013", so get("0013") always returns CANCELLATION. An unknown or null code returns
	 * null.
	 */
	public static TecsMessageType get(String code) {
		for(TecsMessageType type : values())
			if(type.getCode().equals(code))
				return type;
		
		return null;
	}
	
	public String getCode() {
		return code;
	}
}
