// Stand-in for the host framework's status of a credit card transaction.
package atg.payment.creditcard;

import atg.payment.PaymentStatus;

import java.util.Date;

public interface CreditCardStatus extends PaymentStatus {

  Date getAuthorizationExpiration();

  String getAvsCode();

  String getAvsDescriptiveResult();
}
