// Stand-in for the host framework's credit card details, filled by the host for each operation.
package atg.payment.creditcard;

import atg.core.util.Address;

public class CreditCardInfo {

  private double mAmount;
  private String mCreditCardNumber;
  private String mCreditCardType;
  private String mExpirationMonth;
  private String mExpirationDayOfMonth;
  private String mExpirationYear;
  private String mCurrencyCode;
  private String mPaymentId;
  private Address mBillingAddress;

  public double getAmount() {
    return mAmount;
  }

  public void setAmount(double amount) {
    mAmount = amount;
  }

  public String getCreditCardNumber() {
    return mCreditCardNumber;
  }

  public void setCreditCardNumber(String creditCardNumber) {
    mCreditCardNumber = creditCardNumber;
  }

  public String getCreditCardType() {
    return mCreditCardType;
  }

  public void setCreditCardType(String creditCardType) {
    mCreditCardType = creditCardType;
  }

  public String getExpirationMonth() {
    return mExpirationMonth;
  }

  public void setExpirationMonth(String expirationMonth) {
    mExpirationMonth = expirationMonth;
  }

  public String getExpirationDayOfMonth() {
    return mExpirationDayOfMonth;
  }

  public void setExpirationDayOfMonth(String expirationDayOfMonth) {
    mExpirationDayOfMonth = expirationDayOfMonth;
  }

  public String getExpirationYear() {
    return mExpirationYear;
  }

  public void setExpirationYear(String expirationYear) {
    mExpirationYear = expirationYear;
  }

  public String getCurrencyCode() {
    return mCurrencyCode;
  }

  public void setCurrencyCode(String currencyCode) {
    mCurrencyCode = currencyCode;
  }

  public String getPaymentId() {
    return mPaymentId;
  }

  public void setPaymentId(String paymentId) {
    mPaymentId = paymentId;
  }

  public Address getBillingAddress() {
    return mBillingAddress;
  }

  public void setBillingAddress(Address billingAddress) {
    mBillingAddress = billingAddress;
  }
}
