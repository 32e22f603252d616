package at.evronix.pos.ecr.tecs;

import at.evronix.pos.ecr.Response;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the values of one request, builds the fixed-width request message from them in generate,
 * and copies them into the parsed reply in getResponse.
 */
class TecsECR {
	long terminal;
	String srcid = "01";
	String password;
	TecsTxOriginIdentifier txoriginidentifier = TecsTxOriginIdentifier.FACE2FACE;
	String language = "EN";
	double amount;
	double tip;
	String currency;
	long receiptNumber;
	TecsMessageType msgType;
	String paymentReason = ""; // Verwendungszweck
    String transactionPlace = ""; // Geschäftsstellennummer und- ort
    String authorizationNumber = "";
    String ecrData = ""; // ECR data
    Date transactionDate;
    String originalTransactionId; // für gratuity, capture und cancel
    
    /**
     * Four literal zeros followed by the timestamp give the numeric id sent as the first field.
     * transactionDate is assigned inside the same expression, so the id and the date field come
     * from the same instant.
     */
    String transactionId = new SimpleDateFormat("0000yyyyMMddHHmmssSS").format(transactionDate = new Date());

	public TecsECR() {
		super();
	}
	
    public String getSrcid() {
        return srcid;
    }

    public void setSrcid(String srcid) {
        this.srcid = srcid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Response getResponse(String resp) {
		TecsResponse rsp =  new TecsResponse(resp);
		// An amount of 0.0 is treated as absent, and the request amount is used instead.
		if (rsp.getAmount()==0.0) {
			//in case of a cancel transaction, we don't get the transaction details,
			//but we can set some details from the request objects...
			rsp.setAmount(getAmount());
		}
		rsp.setTipAmount(getTip());
		rsp.setCurrency(getCurrency());
		rsp.setTerminal(""+getTerminal());
		//In some cases the ecr data field contains a terminal id that differs from the configured one (virtual ids...)
		if ((rsp.getHardwareTerminalID()!=null) 
				&& (!rsp.getHardwareTerminalID().isEmpty()) 
				&& (!rsp.getHardwareTerminalID().equals(""+getTerminal()))) {
			rsp.setDiagnosisReturnsDifferentTID(true);
		}
		rsp.setReference(getReceiptNumber());
		rsp.setClientId(getSrcid());
		rsp.setLanguage(getLanguage());
		return rsp;
	}
    
	/**
	 * The field order below is the wire layout. Each field is padded to a fixed width, so adding,
	 * removing or resizing one shifts every later field. The 4-digit length prefix counts itself:
	 * a body of N chars gives the prefix N+4.
	 */
	public String generate() {
		String tecsMsg = "";
		String burnCardsGutschein = "0"; 

		try {
			///// Nutzdatenteil erstellen
			// TransactionID (20 chars)
			tecsMsg += String.format("%020d",Long.parseLong(transactionId));
			
			// MSG Type (4 Digits)
			tecsMsg += msgType.getCode();

			// transaction date YYYYMMDDHHMMSS (14 digits)
			 tecsMsg += new SimpleDateFormat("yyyyMMddHHmmss").format(transactionDate);

			// Source Id (Ausgangssystem)
			tecsMsg += String.format("%02d",Integer.parseInt(getSrcid()));
			
			// This flag stays "0" unless the message type refers back to an earlier transaction.
			// Gratuity, cancellation and capture set it to "2" and put "TXID" plus the original
			// id, left-aligned in 40 chars, into the field below.
			burnCardsGutschein = "0"; // 0 - gratis BonuskartenID
			// burnerCard/Voucher number (40 chars)
			switch (msgType) {
				case GRATUITY: 
					tecsMsg += String.format("%1$-40s","TXID" + originalTransactionId); // TGZ 0009
					burnCardsGutschein = "2"; // 2 - Herkunftstransaktionsdaten
					break;
				case CANCELLATION:
				case CAPTURE:
					tecsMsg += String.format("%1$-40s","TXID" + originalTransactionId); // TGZ 0013
					burnCardsGutschein = "2"; // 2 - Herkunftstransaktionsdaten
					break;
				default:
					tecsMsg += "                                        ";
					break;
			}
			
			// cancellation/capture receipt number (4 chars)
			tecsMsg += "    ";
			
			// amount, tip (but tip at tgz 9)is put in there for reference 11 Digits
			setAmount(new BigDecimal(amount).add(BigDecimal.valueOf(tip)).doubleValue());
			// The amount is sent in cents as 11 digits. It already includes the tip, and the sum
			// is stored back into amount, so getAmount includes the tip afterwards. Example: 12.50
			// plus a tip of 1.00 gives 13.50, sent as "00000001350".
			tecsMsg += new DecimalFormat("00000000000").format(amount*100);
			
			// The currency is written twice, here and near the end, and must be exactly 3 chars.
			// Any other length throws, and generate then throws IllegalArgumentException.
			if(3 != currency.length())
				throw new Exception("Invalid length for currency field! Must be 3 chars.");
			tecsMsg += currency;
			
			// terminal number (8 digits)
			tecsMsg += new DecimalFormat("00000000").format(this.terminal);

			// receipt number (20 digits)
			tecsMsg += new DecimalFormat("00000000000000000000").format(this.receiptNumber);
			
			// payment reason (Verwendungszweck)
			tecsMsg += String.format("%-39.39s",this.paymentReason);

			// transaction place (Geschäftsstellennummer- und ort)
			tecsMsg += String.format("%-13.13s",this.transactionPlace);

			// authorization number
			tecsMsg += String.format("%-9.9s",this.authorizationNumber);
			
			// signatureflag
			tecsMsg += burnCardsGutschein;
			
			// password
			tecsMsg += String.format("%-8s", this.password);
			
			// ECR data
			tecsMsg += String.format("%-250.250s", this.ecrData);

			//Sprachcode Kartenterminal
			tecsMsg += this.language;	
			
			//Waehrung
			tecsMsg += currency;

			//Bonuskartendaten
			tecsMsg += "01"; // ecrInput
			

			//Schnittstellenkennzeichen
			tecsMsg += txoriginidentifier.getCode(); // face2face 01, ecom 02, moto 03
			
			//reserved for future use
			tecsMsg += String.format("%-50s", "");
           
			
			//////////FULL TCP Message
			// Message length (4 digits)
			tecsMsg = new DecimalFormat("0000").format(tecsMsg.length()+4) + tecsMsg;
			

		} catch (Exception e) {
			// The partly built text, which has no length prefix, must not be sent.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return tecsMsg;
	}

	public TecsMessageType getMsgType() {
		return msgType;
	}

	public void setMsgType(TecsMessageType msgType) {
		this.msgType = msgType;
	}
	
	public TecsTxOriginIdentifier getTxOriginIdentifier() {
		return txoriginidentifier;
	}
	
	public void setTxOriginIdentifier(TecsTxOriginIdentifier txoriginidentifier) {
		this.txoriginidentifier = txoriginidentifier;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public double getTip() {
		return tip;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public long getTerminal() {
		return terminal;
	}

	public void setTerminal(long terminal) {
		this.terminal = terminal;
	}

	public long getReceiptNumber() {
		return receiptNumber;
	}

	public void setReceiptNumber(long receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getPaymentReason() {
		return paymentReason;
	}

	public void setPaymentReason(String paymentReason) {
		this.paymentReason = paymentReason;
	}

	public String getTransactionPlace() {
		return transactionPlace;
	}

	public void setTransactionPlace(String transactionPlace) {
		this.transactionPlace = transactionPlace;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public String getEcrData() {
		return ecrData;
	}

	public void setEcrData(String ecrData) {
		this.ecrData = ecrData;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getOriginalTransactionId() {
		return originalTransactionId;
	}

	public void setOriginalTransactionId(String originalTransactionId) {
		this.originalTransactionId = originalTransactionId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
