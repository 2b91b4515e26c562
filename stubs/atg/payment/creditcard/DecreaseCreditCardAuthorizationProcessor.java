// Stand-in for the host framework's interface that its payment pipeline calls to lower an
// authorization.
package atg.payment.creditcard;

import atg.payment.PaymentStatus;

public interface DecreaseCreditCardAuthorizationProcessor {

  CreditCardStatus decreaseAuthorization(CreditCardInfo creditCardInfo, PaymentStatus authStatus);
}
