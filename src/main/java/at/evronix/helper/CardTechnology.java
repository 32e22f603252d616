package at.evronix.helper;

/**
 * How a card is read: contactless (NFC) or from its chip.
 */
public enum CardTechnology {
	NFC, CHIP
}
