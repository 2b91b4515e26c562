// Stand-in for the host framework's interface that its payment pipeline calls for card operations.
package atg.payment.creditcard;

public interface CreditCardProcessor {

  CreditCardStatus authorize(CreditCardInfo creditCardInfo);

  CreditCardStatus debit(CreditCardInfo creditCardInfo, CreditCardStatus creditCardStatus);

  CreditCardStatus credit(CreditCardInfo creditCardInfo, CreditCardStatus creditCardStatus);

  CreditCardStatus credit(CreditCardInfo creditCardInfo);
}
