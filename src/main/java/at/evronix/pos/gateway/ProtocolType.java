package at.evronix.pos.gateway;

/**
 * How the gateway frames one request: FIXED_LENGTH reads getLengthField() characters.
 */
public enum ProtocolType {
  FIXED_LENGTH
}
