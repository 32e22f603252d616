package at.evronix.pos.ecr;

/**
 * Raised when an operation cannot be carried out.
 */
public class ECRException extends Exception {

  public ECRException(String message) {
    super(message);
  }

  public ECRException(Throwable cause) {
    super(cause);
  }
}
