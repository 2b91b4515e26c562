package atg.integrations.payflowpro;

/**
 * Thrown when a PayFlowPro request cannot be built or a reply cannot be read.
 */
public class PayFlowProException extends Exception {

  public PayFlowProException(String message) {
    super(message);
  }

}
