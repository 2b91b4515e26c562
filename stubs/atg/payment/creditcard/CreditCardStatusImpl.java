// Stand-in for the host framework's credit card status: holds the values a processor sets.
package atg.payment.creditcard;

import java.util.Date;

public class CreditCardStatusImpl implements CreditCardStatus {

  private String mTransactionId;
  private double mAmount;
  private boolean mTransactionSuccess;
  private String mErrorMessage;
  private Date mTransactionTimestamp;
  private Date mAuthorizationExpiration;
  private String mAvsCode;
  private String mAvsDescriptiveResult;

  public CreditCardStatusImpl() {
  }

  public CreditCardStatusImpl(String transactionId, double amount, boolean transactionSuccess,
                              String errorMessage, Date transactionTimestamp,
                              Date authorizationExpiration) {
    mTransactionId = transactionId;
    mAmount = amount;
    mTransactionSuccess = transactionSuccess;
    mErrorMessage = errorMessage;
    mTransactionTimestamp = transactionTimestamp;
    mAuthorizationExpiration = authorizationExpiration;
  }

  public String getTransactionId() {
    return mTransactionId;
  }

  public void setTransactionId(String transactionId) {
    mTransactionId = transactionId;
  }

  public double getAmount() {
    return mAmount;
  }

  public void setAmount(double amount) {
    mAmount = amount;
  }

  public boolean getTransactionSuccess() {
    return mTransactionSuccess;
  }

  public void setTransactionSuccess(boolean transactionSuccess) {
    mTransactionSuccess = transactionSuccess;
  }

  public String getErrorMessage() {
    return mErrorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    mErrorMessage = errorMessage;
  }

  public Date getTransactionTimestamp() {
    return mTransactionTimestamp;
  }

  public void setTransactionTimestamp(Date transactionTimestamp) {
    mTransactionTimestamp = transactionTimestamp;
  }

  public Date getAuthorizationExpiration() {
    return mAuthorizationExpiration;
  }

  public String getAvsCode() {
    return mAvsCode;
  }

  public void setAvsCode(String avsCode) {
    mAvsCode = avsCode;
  }

  public String getAvsDescriptiveResult() {
    return mAvsDescriptiveResult;
  }

  public void setAvsDescriptiveResult(String avsDescriptiveResult) {
    mAvsDescriptiveResult = avsDescriptiveResult;
  }
}
