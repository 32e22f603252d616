package at.evronix.pos.ecr;

/**
 * Raised when the exchange with the terminal fails: timeout, lost connection or no answer.
 */
public class ECRCommunicationException extends ECRException {

  public ECRCommunicationException(Throwable cause) {
    super(cause);
  }
}
