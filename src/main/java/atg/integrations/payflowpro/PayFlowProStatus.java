package atg.integrations.payflowpro;

import atg.payment.creditcard.CreditCardStatusImpl;

/**
 * The status of a PayFlowPro transaction, filled by PayFlowProConnection from the gateway's reply.
 */
public class PayFlowProStatus extends CreditCardStatusImpl {

  public PayFlowProStatus() {
  }

}
