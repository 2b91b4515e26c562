// Stand-in for the host framework's status of a payment transaction.
package atg.payment;

import java.util.Date;

public interface PaymentStatus {

  String getTransactionId();

  double getAmount();

  boolean getTransactionSuccess();

  String getErrorMessage();

  Date getTransactionTimestamp();
}
