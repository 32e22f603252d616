/*
 * Holds the simulator's view of one transaction. The request constructor checks the declared
 * length against the actual one and reads each field from a fixed offset. The id constructor makes
 * a bare record for a given message type. The copy constructor copies every field, sharing the
 * Date object. The remaining fields start empty or at defaults and are filled through setters with
 * card data and the result, which getReceiptFooter can fold into one line.
 */
package at.evronix.pos.ecr.tecs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One transaction as the simulator sees it: parsed from the request that TecsECR.generate builds,
 * then completed with the card data and result that go into the reply.
 */
class TecsSimulatorTransaction {
	/**
	 * These defaults mean a record built from an id alone still formats: the date is the moment of
	 * creation, the amount zero, the origin FACE2FACE and rc OK.
	 */
	private String transactionId = "";
	private TecsMessageType messageType;
	private Date transactionDateTime = new Date();
	private String transactionSourceId = "";
	private String originalTransactionId = "";
	private Double amount = 0.0;
	private String tid = "";
	private String password = "";
	private TecsTxOriginIdentifier transactionOriginIdentifier = TecsTxOriginIdentifier.FACE2FACE;
	private ResponseCodes rc = ResponseCodes.OK;
	private boolean processed;
	private String txType = "";
	private String cardNumber = "";
	private String cardIssuer = "";
	private String ecrData = "";
	private String cardHolderAuthentication = "";
	private String aid = "";
	private String ac = "";
	private String cvm = "";
	private String rrn = "";
	private String stan = "";
	private String originalStan = "";
	private String authCode = "";
	private String serialNo = "";
	private String operatorId = "";
	private String vu = "";
	private boolean ctls;
	private String receiptHeader = "";
	private String receiptFooter = "";
	private String bonusPoints = "";

	/**
	 * Parses a request field by field, in the layout of TecsECR.generate.
	 * 
	 * @throws IllegalArgumentException
	 *           when the text is too short or a field cannot be read
	 */
	TecsSimulatorTransaction(String request) {
		// The first four characters must equal the total length, so a 508-character request starts
		// with 0508. A non-numeric prefix throws NumberFormatException, which is itself an
		// IllegalArgumentException. A null request shows as null in the message.
		if (request == null || request.length() < 508 || Integer.parseInt(request.substring(0, 4)) != request.length())
			throw new IllegalArgumentException("Invalid request length: " + request);
		transactionId = request.substring(4, 24);
		// a non-numeric id throws NumberFormatException, an IllegalArgumentException
		Long.parseLong(transactionId);
		// The origin must be known before the CAPTURE remap below, which needs both the origin and
		// the message type.
		transactionOriginIdentifier = TecsTxOriginIdentifier.get(request.substring(457, 458));
		messageType = TecsMessageType.get(request.substring(24, 28));
		// CAPTURE shares its code with CANCELLATION; the origin tells them apart.
		if (messageType == TecsMessageType.CANCELLATION && transactionOriginIdentifier == TecsTxOriginIdentifier.CAPTURE)
			messageType = TecsMessageType.CAPTURE;
		// The remap compares against constants, so a null messageType passes through it unchanged
		// and is caught here.
		if (messageType == null || transactionOriginIdentifier == null)
			throw new IllegalArgumentException("Invalid message type or origin: " + request.substring(24, 28));
		try {
			// SimpleDateFormat is lenient by default. An out-of-range value such as month 13 rolls
			// into the next year instead of failing; only text that cannot be parsed at all
			// reaches the catch.
			transactionDateTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(request.substring(28, 42));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid transaction date: " + request.substring(28, 42));
		}
		transactionSourceId = request.substring(42, 44);
		// The 40-character field is trimmed. Only when it starts with TXID is the rest kept:
		// TXID00000000000000012345 gives 00000000000000012345. Otherwise originalTransactionId
		// stays empty.
		String txid = request.substring(44, 84).trim();
		if (txid.startsWith("TXID"))
			originalTransactionId = txid.substring(4);
		// The field holds eleven digits in minor units, so 00000001050 becomes 10.5.
		amount = Long.parseLong(request.substring(88, 99)) / 100.0;
		// Both the terminal id and the password are eight characters, taken without trimming.
		tid = request.substring(102, 110);
		password = request.substring(192, 200);
	}

	TecsSimulatorTransaction(String transactionId, TecsMessageType messageType) {
		// Zero-filled to the 20 characters of the reply's id field.
		this.transactionId = String.format("%20s", transactionId).replace(' ', '0');
		this.messageType = messageType;
	}

	/**
	 * Copies every field. The Date is shared rather than cloned; all other fields are immutable
	 * values or primitives.
	 */
	TecsSimulatorTransaction(TecsSimulatorTransaction other) {
		transactionId = other.transactionId;
		messageType = other.messageType;
		transactionDateTime = other.transactionDateTime;
		transactionSourceId = other.transactionSourceId;
		originalTransactionId = other.originalTransactionId;
		amount = other.amount;
		tid = other.tid;
		password = other.password;
		transactionOriginIdentifier = other.transactionOriginIdentifier;
		rc = other.rc;
		processed = other.processed;
		txType = other.txType;
		cardNumber = other.cardNumber;
		cardIssuer = other.cardIssuer;
		ecrData = other.ecrData;
		cardHolderAuthentication = other.cardHolderAuthentication;
		aid = other.aid;
		ac = other.ac;
		cvm = other.cvm;
		rrn = other.rrn;
		stan = other.stan;
		originalStan = other.originalStan;
		authCode = other.authCode;
		serialNo = other.serialNo;
		operatorId = other.operatorId;
		vu = other.vu;
		ctls = other.ctls;
		receiptHeader = other.receiptHeader;
		receiptFooter = other.receiptFooter;
		bonusPoints = other.bonusPoints;
	}

	String getFormattedTransactionDateTime() {
		// Uses the same pattern as the parse in the request constructor, so a valid parsed date
		// formats back to the 14 characters it came from.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(transactionDateTime);
	}

	/**
	 * The footer set by the simulator, or else the card data the client reads from it.
	 */
	String getReceiptFooter() {
		// A footer set explicitly wins, and with no footer and no aid the empty footer is
		// returned. Otherwise aid A1, ac X, authentication PIN and ctls true give
		// AID=A1;AC:X;PIN;CTLS;.
		if (!receiptFooter.isEmpty() || aid.isEmpty())
			return receiptFooter;
		return "AID=" + aid + ";AC:" + ac + ";" + cardHolderAuthentication + ";" + (ctls ? "CTLS;" : "");
	}

	String getTransactionId() { return transactionId; }
	void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	TecsMessageType getMessageType() { return messageType; }
	String getTransactionSourceId() { return transactionSourceId; }
	String getOriginalTransactionId() { return originalTransactionId; }
	void setOriginalTransactionId(String originalTransactionId) { this.originalTransactionId = originalTransactionId; }
	Double getAmount() { return amount; }
	void setAmount(Double amount) { this.amount = amount; }
	String getTid() { return tid; }
	String getPassword() { return password; }
	TecsTxOriginIdentifier getTransactionOriginIdentifier() { return transactionOriginIdentifier; }
	ResponseCodes getRc() { return rc; }
	void setRc(ResponseCodes rc) { this.rc = rc; }
	boolean isProcessed() { return processed; }
	void setProcessed(boolean processed) { this.processed = processed; }
	String getTxType() { return txType; }
	void setTxType(String txType) { this.txType = txType; }
	String getCardNumber() { return cardNumber; }
	void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	String getCardIssuer() { return cardIssuer; }
	void setCardIssuer(String cardIssuer) { this.cardIssuer = cardIssuer; }
	String getEcrData() { return ecrData; }
	void setEcrData(String ecrData) { this.ecrData = ecrData; }
	void setCardHolderAuthentication(String cardHolderAuthentication) { this.cardHolderAuthentication = cardHolderAuthentication; }
	void setAid(String aid) { this.aid = aid; }
	void setAc(String ac) { this.ac = ac; }
	void setCvm(String cvm) { this.cvm = cvm; }
	String getRrn() { return rrn; }
	void setRrn(String rrn) { this.rrn = rrn; }
	String getStan() { return stan; }
	void setStan(String stan) { this.stan = stan; }
	String getOriginalStan() { return originalStan; }
	void setOriginalStan(String originalStan) { this.originalStan = originalStan; }
	String getAuthCode() { return authCode; }
	void setAuthCode(String authCode) { this.authCode = authCode; }
	String getSerialNo() { return serialNo; }
	void setSerialNo(String serialNo) { this.serialNo = serialNo; }
	String getOperatorId() { return operatorId; }
	void setOperatorId(String operatorId) { this.operatorId = operatorId; }
	String getVu() { return vu; }
	void setVu(String vu) { this.vu = vu; }
	void setCtls(boolean ctls) { this.ctls = ctls; }
	String getReceiptHeader() { return receiptHeader; }
	void setReceiptHeader(String receiptHeader) { this.receiptHeader = receiptHeader; }
	void setReceiptFooter(String receiptFooter) { this.receiptFooter = receiptFooter; }
	String getBonusPoints() { return bonusPoints; }
	void setBonusPoints(String bonusPoints) { this.bonusPoints = bonusPoints; }
}
