package at.evronix.pos.ecr;

/**
 * Which copy of a receipt a header belongs to.
 */
public enum ReceiptHeader {
  SALES, CUSTOMER
}
