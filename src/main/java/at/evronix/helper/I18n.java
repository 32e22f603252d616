package at.evronix.helper;

import at.evronix.pos.ecr.ReceiptHeader;
import at.evronix.pos.ecr.TransactionType;
import at.evronix.pos.logger.ILogger;
import at.evronix.pos.logger.LogManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The language is one static setting shared by the whole process, so a change affects every later
 * text at once. Until setLanguage is called it is null, and every text getter throws
 * NullPointerException at its switch.
 */
public final class I18n {

	/** The currently set language. */
	private static Language language;
	
	/** Provides access to the Standard logger. */
	protected final static ILogger log = LogManager.getLogger();
	
	/**
	 * Returns the currently used language.
	 * @see #setLanguage(Language)
	 * @see #setLanguage(String)
	 */
	public static Language getLanguage() {
		// Returns null if no language has been set yet.
		return language;
	}
	
	/**
	 * Sets the {@link Language} according to the provided parameter.
	 * If there is no such {@link Language} for the provided parameter it will default to English and logs a notice.
	 * @param language the new {@link Language} which will be used
	 */
	public static void setLanguage(Language language) {
		// Starts at EN, so any constant without its own case below ends up as EN. A null argument
		// throws NullPointerException at the switch.
		Language selected = Language.EN;
		
		switch(language) {
			case EN:
				selected = Language.EN;
				break;
			case DE:
				selected = Language.DE;
				break;
			default:
				log.info("Language " + selected + " is not supported, using EN as default!");
				break;
		}

		I18n.language = selected;
	}
	
	/**
	 * Tries to find a {@link Language} for the provided parameter.
	 * If there is no such {@link Language} it will default to English and logs a notice.
	 * @param language the new {@link Language} which will be used
	 */
	public static void setLanguage(String language) {
		try {
			// Matches the constant names without regard to case, e.g. "de" selects DE. Unknown
			// names fall back to EN. A null argument throws NullPointerException, which is not
			// caught here.
			I18n.language = Language.valueOf(language.toUpperCase());
		} catch(IllegalArgumentException e) {
			I18n.language = Language.EN;
			log.info("Language " + language + " is not supported, using EN as default!");
		}
	}
	
	/**
	 * Returns the tip string.
	 * @return the language specific string.
	 */
	public static String getTip() {
		String tip = "TIP";
		switch(language) {
		case DE:
			tip = "TIP";
		case EN:
			tip = "TIP";
			break;
		default:
			break;
		}
		return tip;
	}
	
	/**
	 * Returns the amount string.
	 * @return the language specific string.
	 */
	public static String getAmount() {
		// Each getter starts from the English text, so a language without its own case gets the
		// English wording.
		String amount = "AMOUNT";
		switch(language) {
		case DE:
			amount = "BETRAG";
			break;
		case EN:
			amount = "AMOUNT";
			break;
		default:
			break;
		}
		return amount;
	}
	
	/**
	 * Returns the authorization code string.
	 * @return the language specific string.
	 */
	public static String getAuthorizationCode() {
		String approvalCode = "Auth. code";
		switch(language) {
		case DE:
			approvalCode = "Genehmigungs#";
			break;
		case EN:
			approvalCode = "Auth. code";
			break;
		default:
			break;
		}
		return approvalCode;
	}
	
	/**
	 * Returns the type string.
	 * @param type the type string which should be localized.
	 * @return the language specific string.
	 * @deprecated Use {@link #getType(TransactionType)} instead
	 */
	@Deprecated
	public static String getType(String type) {
		// Matches substrings of the upper-cased text. Purchase words are checked before cancel
		// words, so text containing both counts as a purchase. Text matching neither is returned
		// unchanged, e.g. "Refund" stays "Refund". A null type throws NullPointerException.
		String returnType = type;
		if (type.toUpperCase().contains("KAUF") || type.toUpperCase().contains("SALE") || type.toUpperCase().contains("PURCHASE")) {
			returnType = getPurchase();
		} else if (type.toUpperCase().contains("STORNO") || type.toUpperCase().contains("CANCEL") || type.toUpperCase().contains("VOID")) {
			returnType = getCancel();
		}
		return returnType;
	}
	
	/**
	 * Returns the type string.
	 * @param type the type string which should be localized.
	 * @return the language specific string.
	 */
	public static String getType(TransactionType type) {
		// Constants without a case here render as "-". A null type throws NullPointerException.
		switch(type) {
			case PURCHASE:
				return getPurchase();
			case CANCEL:
				return getCancel();
			case REFUND:
				return getRefund();
			case PREAUTH:
				return getPreauth();
			case CAPTURE:
				return getCapture();
			case PREAUTH_CANCEL:
				return getPreauthCancel();
			case DIAGNOSIS:
				return getDiagnosis();
			case BATCH_TOTALS:
				return getBatchTotals();
			case CLOSE_BATCH:
				return getCloseBatch();
			case RECEIPT_COPY:
				return getReceiptCopy();
			case CLOSE_COMMUNICATION:
				return getCloseCommunication();
			case OPEN_COMMUNICATION:
				return getOpenCommunication();
			case LOGON:
				return getLogon();
			case LOGOFF:
				return getLogoff();
			case MOTO:
				return getMoto();
			case STATUS:
				return getStatus();
			case GRATUITY:
				return getGratuity();
			default:
				return "-";
		}
	}
	
	/**
	 * Returns the header string.
	 * @param header the header string which should be localized.
	 * @return the language specific string.
	 */
	public static String getHeader(String header) {
		// Defaults to the customer header. Sales words win over customer words when both appear,
		// and text matching neither still yields the customer header.
		String returnHeader = getHeaderCustomer();
		if (header.toUpperCase().contains("HÄNDLER") || header.toUpperCase().contains("SALES")) {
			returnHeader = getHeaderSales();
		} else if (header.toUpperCase().contains("KUNDE") || header.toUpperCase().contains("CUSTOMER")) {
			returnHeader = getHeaderCustomer();
		}
		return returnHeader;
	}
	
	/**
	 * Returns the header string.
	 * @param header the header string which should be localized.
	 * @return the language specific string.
	 */
	public static String getHeader(ReceiptHeader header) {
		switch(header) {
			case SALES:
				return getHeaderSales();
			case CUSTOMER:
				return getHeaderCustomer();
			default:
				return getHeaderCustomer();
		}
	}

	/**
	 * Shared by both getHeader overloads, so string and enum input print the same label.
	 */
	private static String getHeaderCustomer() {
		String returnHeader = "CUSTOMER";
		switch(language) {
		case DE:
			returnHeader = "KUNDENBELEG";
			break;
		case EN:
			returnHeader = "CUSTOMER";
			break;
		default:
			break;
		}
		return returnHeader;
	}

	private static String getHeaderSales() {
		String returnHeader = "SALES";
		switch(language) {
		case DE:
			returnHeader = "HÄNDLERBELEG";
			break;
		case EN:
			returnHeader = "SALES";
			break;
		default:
			break;
		}
		return returnHeader;
	}

	/**
	 * Used by both getType overloads, so the string path and the enum path print identical
	 * purchase and cancel labels.
	 */
	private static String getPurchase() {
		String purchaseString = "NORMAL PURCHASE";
		switch(language) {
		case DE:
			purchaseString = "KAUF";
			break;
		case EN:
			purchaseString = "NORMAL PURCHASE";
			break;
		default:
			break;
		}
		return purchaseString;
	}
	
	private static String getCancel() {
		String cancelString = "CANCEL last TX";
		switch(language) {
		case DE:
			cancelString = "STORNO letzte TX";
			break;
		case EN:
			cancelString = "CANCEL last TX";
			break;
		default:
			break;
		}
		return cancelString;
	}
	
	
	/**
	 * Returns the receipt string.
	 * @return the language specific string.
	 */
	public static String getReceipt() {
		String receipt = "RECEIPT FOR";
		switch(language) {
		case DE:
			receipt = "";
			break;
		case EN:
			receipt = "RECEIPT FOR";
			break;
		default:
			break;
		}
		return receipt;
	}
	
	/**
	 * Returns the receipt number string.
	 * @return the language specific string.
	 */
	public static String getReceiptNo() {
		String receiptNo = "Receipt#";
		switch(language) {
		case DE:
			receiptNo = "Beleg#";
			break;
		case EN:
			receiptNo = "Receipt#";
			break;
		default:
			break;
		}
		return receiptNo;
	}
	
	/**
	 * Returns the reference string.
	 * @return the language specific string.
	 */
	public static String getReference() {
		String reference = "Reference";
		switch(language) {
		case DE:
			reference = "Referenz";
			break;
		case EN:
			reference = "Reference";
			break;
		default:
			break;
		}
		return reference;
	}
	
	/**
	 * Returns the signature string.
	 * @return the language specific string.
	 */
	public static String getSignature() {
		String signature = "(SIGNATURE)";
		switch(language) {
		case DE:
			signature = "UNTERSCHRIFT KARTENINHABER";
			break;
		case EN:
			signature = "(SIGNATURE)";
			break;
		default:
			break;
		}
		return signature;
	}
	
	private static String getOpenCommunication() {
		String openComm = "Open Communication";
		switch(language) {
		case DE:
			openComm = "Öffne Komminukation";
			break;
		case EN:
			openComm = "Open Communication";
			break;
		default:
			break;
		}
		return openComm;
	}
	
	private static String getLogon() {
		String logon = "Logon";
		switch(language) {
		case DE:
			logon = "Logon";
		case EN:
			logon = "Logon";
			break;
		default:
			break;
		}
		return logon;
	}
	
	private static String getLogoff() {
		String logoff = "Logoff";
		switch(language) {
		case DE:
			logoff = "Logoff";
		case EN:
			logoff = "Logoff";
			break;
		default:
			break;
		}
		return logoff;
	}
	
	private static String getMoto() {
		String moto = "MO/TO";
		switch(language) {
		case DE:
			moto = "MO/TO";
		case EN:
			moto = "MO/TO";
			break;
		default:
			break;
		}
		return moto;
	}
	
	private static String getCloseCommunication() {
		String closeComm = "Close Communication";
		switch(language) {
		case DE:
			closeComm = "Schließe Kommunikation";
			break;
		case EN:
			closeComm = "Close Communication";
			break;
		default:
			break;
		}
		return closeComm;
	}
	
	private static String getReceiptCopy() {
		String receiptCopy = "RECEIPT COPY";
		switch(language) {
		case DE:
			receiptCopy = "BELEGKOPIE";
			break;
		case EN:
			receiptCopy = "RECEIPT COPY";
			break;
		default:
			break;
		}
		return receiptCopy;
	}
	
	private static String getCloseBatch() {
		String closeBatch = "CLOSE BATCH";
		switch(language) {
		case DE:
			closeBatch = "ABSCHLUSS";
			break;
		case EN:
			closeBatch = "CLOSE BATCH";
			break;
		default:
			break;
		}
		return closeBatch;
	}
	
	private static String getBatchTotals() {
		String batchTotals = "BATCH TOTALS";
		switch(language) {
		case DE:
			batchTotals = "ZWISCHENBERICHT";
			break;
		case EN:
			batchTotals = "BATCH TOTALS";
			break;
		default:
			break;
		}
		return batchTotals;
	}
	
	private static String getDiagnosis() {
		String diagnosis = "HANDSHAKE";
		switch(language) {
		case DE:
			diagnosis = "VERBINDUNGSTEST";
			break;
		case EN:
			diagnosis = "HANDSHAKE";
			break;
		default:
			break;
		}
		return diagnosis;
	}
	
	private static String getPreauthCancel() {
		String preauthCancel = "PREAUTH STORNO";
		switch(language) {
		case DE:
			preauthCancel = "VORAUT. STORNO";
			break;
		case EN:
			preauthCancel = "PREAUTH STORNO";
			break;
		default:
			break;
		}
		return preauthCancel;
	}
	
	private static String getCapture() {
		String capture = "CAPTURE";
		switch(language) {
		case DE:
			capture = "VORAUT. ABSCHLUSS";
			break;
		case EN:
			capture = "CAPTURE";
			break;
		default:
			break;
		}
		return capture;
	}
	
	private static String getPreauth() {
		String preauth = "PRE-AUTHORIZATION";
		switch(language) {
		case DE:
			preauth = "VORAUTORISIERUNG";
			break;
		case EN:
			preauth = "PRE-AUTHORIZATION";
			break;
		default:
			break;
		}
		return preauth;
	}
	
	private static String getRefund() {
		String refund = "MERCHAND. RETURN";
		switch(language) {
		case DE:
			refund = "GUTSCHRIFT";
			break;
		case EN:
			refund = "MERCHAND. RETURN";
			break;
		default:
			break;
		}
		return refund;
	}
	
	private static String getGratuity() {
		String gratuity = "GRATUITY";
		switch(language) {
		case DE:
			gratuity = "TIP";
			break;
		case EN:
			gratuity = "GRATUITY";
			break;
		default:
			break;
		}
		return gratuity;
	}
	
	private static String getStatus() {
		String status = "STATUS";
		switch(language) {
		case DE:
			status = "STATUS";
		case EN:
			status = "STATUS";
			break;
		default:
			break;
		}
		return status;
	}
	
	
	/**
	 * Returns the response string.
	 * @return the language specific string.
	 */
	public static String getResponse() {
		String response = "Response";
		switch(language) {
		case DE:
			response = "Anwort";
			break;
		case EN:
			response = "Response";
			break;
		default:
			break;
		}
		return response;
	}
	
	/**
	 * Returns the debit count string.
	 * @return the language specific string.
	 */
	public static String getDebitCount() {
		String debitCount = "Debit Count";
		switch(language) {
		case DE:
			debitCount = "Anzahl Gutschrift";
			break;
		case EN:
			debitCount = "Debit Count";
			break;
		default:
			break;
		}
		return debitCount;
	}
	
	/**
	 * Returns the contactless string.
	 * @return the language specific string.
	 */
	public static String getContactless() {
		String contactless = "Contactless";
		switch(language) {
		case DE:
			contactless = "Contactless";
		case EN:
			contactless = "Contactless";
			break;
		default:
			break;
		}
		return contactless;
	}
	
	/**
	 * Returns the credit count string.
	 * @return the language specific string.
	 */
	public static String getCreditCount() {
		String creditCount = "Credit Count";
		switch(language) {
		case DE:
			creditCount = "Anzahl Bezahlt";
			break;
		case EN:
			creditCount = "Credit Count";
			break;
		default:
			break;
		}
		return creditCount;
	}
	
	/**
	 * Returns the batch totals amount string.
	 * @return the language specific string.
	 */
	public static String getBatchTotalsAmount() {
		String amount = "Amount";
		switch(language) {
		case DE:
			amount = "Summe";
			break;
		case EN:
			amount = "Amount";
			break;
		default:
			break;
		}
		return amount;
	}

	/**
	 * Returns the subtotals string.
	 * @return the language specific string.
	 */
	public static String getSubTotals() {
		String subtotals = "SUBTOTALS";
		switch(language) {
		case DE:
			subtotals = "Zwischensumme";
			break;
		case EN:
			subtotals = "SUBTOTALS";
			break;
		default:
			break;
		}
		return subtotals;
	}
	
	/**
	 * Returns the totals are equal string.
	 * @return the language specific string.
	 */
	public static String getTotalsAreEqual() {
		String totalsAreEqual = "TOTALS ARE EQUAL";
		switch(language) {
		case DE:
			totalsAreEqual = "Summen abgeglichen";
			break;
		case EN:
			totalsAreEqual = "TOTALS ARE EQUAL";
			break;
		default:
			break;
		}
		return totalsAreEqual;
	}
	
	/**
	 * Returns the batch empty string.
	 * @return the language specific string.
	 */
	public static String getEmptyCloseBatchMsg() {
		String errorMsg = "Close Batch - no TX";
		switch(language) {
		case DE:
			errorMsg = "Abschluss - keine TX";
			break;
		case EN:
			errorMsg = "Close Batch - no TX";
			break;
		default:
			break;
		}
		return errorMsg;
	}
	
	/**
	 * Returns the card string.
	 * @return the language specific string.
	 */
	public static String getCard() {
		String card = "Card";
		switch(language) {
		case DE:
			card = "Karte";
			break;
		case EN:
			card = "Card";
			break;
		default:
			break;
		}
		return card;
	}
	
	/**
	 * Returns the sum string.
	 * @return the language specific string.
	 */
	public static String getSum() {
		String sum = "SUM";
		switch(language) {
		case DE:
			sum = "SUMME";
			break;
		case EN:
			sum = "SUM";
			break;
		default:
			break;
		}
		return sum;
	}
	
	/**
	 * Returns the authorization code string.
	 * @return the language specific string.
	 */
	public static String getAuthorizationCodeZVTReceipt() {
		String auth = "Authorization code";
		switch(language) {
		case DE:
			auth = "Autorisierungscode";
			break;
		case EN:
			auth = "Authorization code";
			break;
		default:
			break;
		}
		return auth;
	}
	
	/**
	 * Returns the cancel strings.
	 * @return the language specific string.
	 */
	public static List<String> getCancelZVTReceipt() {
		List<String> strings;
		switch(language) {
		case DE:
			// A new list is built on every call, so a caller may modify it without affecting later
			// calls. The DE list has three entries and the others have two, so callers must not
			// assume a fixed count.
			strings = new LinkedList<String>() {{
				add("STORNO letzte");
				add("Transaktion");
				add("Transaktion storniert");
			}};
			break;
		case EN:
			strings = new LinkedList<String>() {{
				add("STORNO last Transaction");
				add("Transaction canceled");
			}};
			break;
		default:
			// Every language other than DE gets the English lines.
			strings = new LinkedList<String>() {{
				add("STORNO last Transaction");
				add("Transaction canceled");
			}};
			break;
		}
		return strings;
	}
	public static String getReservationNumber() {
		String string;
		switch(language) {
		case DE:
			string = "Reservierung";
			break;
		case EN:
			string = "Reservation#";
			break;
		default:
			string = "Reservation#";
			break;
		}
		return string;
	}

	/**
	 * Returns the error string.
	 * @return the language specific string.
	 */
	public static String getTXError() {
		String string;
		switch(language) {
		case DE:
			string = "TX FEHLGESCHLAGEN!";
			break;
		case EN:
			string = "UNSUCCESSFUL TX!";
			break;
		default:
			string = "UNSUCCESSFUL TX!";
			break;
		}
		return string;
	}

	/**
	 * Returns the ok string.
	 * @return the language specific string.
	 */
	public static String getTxOK() {
		String string;
		switch(language) {
		case DE:
			string = "TX genehmigt!";
			break;
		case EN:
			string = "Transaction successful!";
			break;
		default:
			string = "Transaction successful!";
			break;
		}
		return string;
	}
	
	/**
	 * Returns the christmas seasons greetings.
	 * @return the language specific string.
	 */
	public static String getChristmasSeasonsGreetings() {
		String string;
		switch(language) {
		case DE:
			string = "Sehr geehrter Acmepay Partner\n \n"
					+ "Wir wünschen Ihnen\n"
					+ "fröhliche Weihnachten und\n" 
					+ "ein erfolgreiches neues\n" 
					+ "Jahr.\n" 
					+ " \n" 
					+ "Vielen Dank für Ihr\n"
					+ "Vertrauen.\n" 
					+ " \n" 
					+ "Mit freundlichen Grüßen,\n" 
					+ "Ihr Acmepay Team";
			break;
		case EN:
			string = "";
			break;
		default:
			string = "";
			break;
		}
		return string;
	}
	
	/**
	 * Returns the easter seasons greetings.
	 * @return the language specific string.
	 */
	public static String getEasterSeasonsGreetings() {
		String string;
		switch(language) {
		case DE:
			string = "Sehr geehrter Acmepay Partner\n\n" +
					"Wir wünschen Ihnen frohe\n" +
					"Ostern.\n\n" +
					"Vielen Dank für Ihr\n" +
					"Vertrauen.\n\n" +
					"Mit freundlichen Grüßen,\n" +
					"Ihr Acmepay Team";
			break;
		case EN:
			string = "";
			break;
		default:
			string = "";
			break;
		}
		return string;
	}
	

	/**
	 * Defines all supported languages.
	 */
	public enum Language {
		/**
		 * setLanguage(String) matches these constant names, not the text field. A new constant
		 * needs a case in each getter, or it receives the English defaults.
		 */
		EN("EN"), DE("DE");

		private final String text;

		Language(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
	
}
