/*
 * Fixed test cards for simulators and tests. Each constant bundles a card number, expiry, brand,
 * application id, read technology and verification method. A caller picks a named card through its
 * static getter or lets getRandomTestCard draw one. The nested enum supplies the receipt text for
 * each verification method.
 */
package at.evronix.helper;

import java.util.Random;

/**
 * Test cards for the terminal simulators: PAN, expiry (YYMM), brand, application id, how the card
 * is read and how its holder is verified.
 */
public enum TestCards {
	/**
	 * Constants that share brand and application id differ only in technology or verification. For
	 * example, MAESTRO_CTLS_NO_CVM, MAESTRO_CTLS_PIN and MAESTRO_CHIP_PIN cover contactless
	 * without verification, contactless with PIN and chip with PIN.
	 */
	CREDIT_CARD("4999990000000010", "2812", "CREDIT", "A0000000031010", CardTechnology.CHIP, CardHolderAuthentication.PIN),
	MASTERCARD("5413330000000019", "2812", "MASTERCARD", "A0000000041010", CardTechnology.CHIP, CardHolderAuthentication.PIN),
	VISA("4761730000000011", "2812", "VISA", "A0000000031010", CardTechnology.NFC, CardHolderAuthentication.NO_CVM),
	SIGNATURE_CREDIT_CARD("4999990000000028", "2812", "CREDIT", "A0000000031010", CardTechnology.CHIP, CardHolderAuthentication.SIGNATURE),
	DEBIT_CARD("6799990000000017", "2812", "DEBIT", "A0000000043060", CardTechnology.CHIP, CardHolderAuthentication.PIN),
	MAESTRO("6799990000000025", "2812", "MAESTRO", "A0000000043060", CardTechnology.CHIP, CardHolderAuthentication.PIN),
	MASTERCARD_DEBIT("5413330000000027", "2812", "DEBIT MASTERCARD", "A0000000041010", CardTechnology.NFC, CardHolderAuthentication.PIN),
	MAESTRO_CTLS_NO_CVM("6799990000000033", "2812", "MAESTRO", "A0000000043060", CardTechnology.NFC, CardHolderAuthentication.NO_CVM),
	MAESTRO_CTLS_PIN("6799990000000041", "2812", "MAESTRO", "A0000000043060", CardTechnology.NFC, CardHolderAuthentication.PIN),
	MAESTRO_CHIP_PIN("6799990000000058", "2812", "MAESTRO", "A0000000043060", CardTechnology.CHIP, CardHolderAuthentication.PIN);

	/**
	 * How the card holder is verified, with the word a receipt prints for it.
	 */
	public enum CardHolderAuthentication {
		/**
		 * The text differs from the constant name only for NO_CVM, which prints with a space where
		 * the name has an underscore.
		 */
		PIN("PIN"), SIGNATURE("SIGNATURE"), NO_CVM("NO CVM");

		private final String text;

		CardHolderAuthentication(String text) {
			this.text = text;
		}

		public String getCardHolderAuthenticationText() {
			return text;
		}
	}

	/**
	 * A single generator shared by every call to getRandomTestCard.
	 */
	private static final Random RANDOM = new Random();

	private final String pan;
	private final String exp;
	private final String brand;
	private final String appID;
	private final CardTechnology technology;
	private final CardHolderAuthentication authentication;

	TestCards(String pan, String exp, String brand, String appID, CardTechnology technology, CardHolderAuthentication authentication) {
		this.pan = pan;
		this.exp = exp;
		this.brand = brand;
		this.appID = appID;
		this.technology = technology;
		this.authentication = authentication;
	}

	/**
	 * The index is drawn uniformly from 0 to values().length - 1, so each of the ten cards is
	 * equally likely. Reordering the constants changes which card an index picks but not the odds.
	 */
	public static TestCards getRandomTestCard() { return values()[RANDOM.nextInt(values().length)]; }
	public static TestCards getCreditCard() { return CREDIT_CARD; }
	public static TestCards getMasterCard() { return MASTERCARD; }
	public static TestCards getVisa() { return VISA; }
	public static TestCards getSignatureBasedCreditCard() { return SIGNATURE_CREDIT_CARD; }
	public static TestCards getDebitCard() { return DEBIT_CARD; }
	public static TestCards getMaestro() { return MAESTRO; }
	public static TestCards getMasterCardDebit() { return MASTERCARD_DEBIT; }
	public static TestCards getMaestroCtlsNoCVM() { return MAESTRO_CTLS_NO_CVM; }
	public static TestCards getMaestroCtlsPin() { return MAESTRO_CTLS_PIN; }
	public static TestCards getMaestroChipPin() { return MAESTRO_CHIP_PIN; }

	public String getPan() { return pan; }
	public String getExp() { return exp; }
	public String getBrand() { return brand; }
	public String getAppID() { return appID; }
	/**
	 * Returns the technology passed to the constructor; the ZVT in the name does not change the
	 * value.
	 */
	public CardTechnology getZVTCardTechnology() { return technology; }
	public CardHolderAuthentication getZVTCardHolderAuthentication() { return authentication; }
}
