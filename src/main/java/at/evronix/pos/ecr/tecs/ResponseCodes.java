/*
 * Lists the four-digit codes the simulator can answer with, each paired with its reply text. getRC
 * gives the code as a string and getResponseText gives the text.
 */
package at.evronix.pos.ecr.tecs;

/**
 * The simulator's response codes. The client takes 0000 and 8018 to 8020 as ok.
 */
enum ResponseCodes {
	/**
	 * By their texts, the 1000s report failures, the 5000s report progress while a transaction
	 * runs, and 8018 to 8020 answer the PIN pad, keep-alive and restart requests.
	 */
	OK("0000", "Transaction approved"),
	TRANSACTION_CANCELLED("1001", "Transaction cancelled"),
	PINPAD_DEVICE_ERROR("1002", "PIN pad device error"),
	INVALID_TERMINAL("1003", "Invalid terminal id or password"),
	INVALID_MESSAGE("1004", "Invalid message"),
	INVALID_MESSAGE_TYPE("1005", "Invalid or unsupported message type"),
	INVALID_TRANSACTION("1006", "Original transaction not found"),
	TRANSACTION_ALREADY_CANCELLED("1007", "Transaction already cancelled"),
	AMOUT_TO_HIGH("1008", "Amount too high"),
	TX_INITIALSE("5001", "Transaction initialised"),
	TX_IN_PROGRESS("5002", "Transaction in progress"),
	STATUS_MESSAGE_SALE("5003", "Sale in progress"),
	DATA_EXCHANGE_START("5004", "Data exchange started"),
	DATA_EXCHANGE_END("5005", "Data exchange finished"),
	PINPAD_READY("8018", "PIN pad ready"),
	KEEPALIVE_SUCCESSFULLY("8019", "Keep alive successful"),
	KILL_APP("8020", "Payment application restarted");

	private String rc;
	private String responseText;

	private ResponseCodes(String rc, String responseText) {
		this.rc = rc;
		this.responseText = responseText;
	}

	public String getRC() {
		return rc;
	}

	public String getResponseText() {
		return responseText;
	}
}
