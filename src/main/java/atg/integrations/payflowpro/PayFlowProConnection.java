/*
 * Sends credit card authorizations, delayed captures and credits to a PayFlowPro gateway through
 * the PFProAPI client, and turns the replies into PayFlowProStatus objects. Each transaction
 * method calls createParameterList to build an ampersand-joined name=value request,
 * SubmitTransaction to send it, and processTransactionResponse to parse the reply.
 * processExceptionMessage turns a PayFlowProException from either step into a failed status.
 * doStartService creates the message resource and the client context that every later call shares,
 * so it must run first; doStopService releases that context.
 */
package atg.integrations.payflowpro;

import atg.core.util.Address;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.payment.Message;
import atg.payment.PaymentStatus;
import atg.payment.creditcard.CreditCardInfo;
import atg.payment.creditcard.CreditCardProcessor;
import atg.payment.creditcard.CreditCardStatus;
import atg.payment.creditcard.CreditCardStatusImpl;
import atg.payment.creditcard.DecreaseCreditCardAuthorizationProcessor;

import com.Verisign.payment.PFProAPI;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Nucleus service implementing the credit card processor contracts; one instance holds a single
 * client context for all calls between start and stop. decreaseAuthorization is the one processor
 * method that builds its status without contacting the gateway.
 */
public class PayFlowProConnection extends GenericService
    implements CreditCardProcessor, DecreaseCreditCardAuthorizationProcessor {

  //--------------------------------------------------------------------------
  // Class Version String
  //--------------------------------------------------------------------------

  public static String CLASS_VERSION =
      "$Id: //product/DCS/version/10.0.3/Java/atg/integrations/payflowpro/PayFlowProConnection.java#2 $$Change: 651448 $";

  //--------------------------------------------------------------------------
  // Field names
  //--------------------------------------------------------------------------

  public static String M_PARAM_TRANSACTION_TYPE = "TRXTYPE";
  public static String M_PARAM_TENDER = "TENDER";
  public static String M_PARAM_PARTNER = "PARTNER";
  public static String M_PARAM_VENDOR = "VENDOR";
  public static String M_PARAM_USER = "USER";
  public static String M_PARAM_PASSWORD = "PWD";
  /**
   * Tender C and transaction type C use the same letter but are sent under different keys, TENDER
   * and TRXTYPE, so they never collide in a request.
   */
  public static String M_PARAM_TENDER_CREDIT_CARD = "C";
  public static String M_PARAM_TRANSACTION_TYPE_CREDIT = "C";
  public static String M_PARAM_TRANSACTION_TYPE_AUTHORIZATION = "A";
  public static String M_PARAM_TRANSACTION_TYPE_DELAYED_CAPTURE = "D";
  /**
   * ORIGID carries the PaymentId of an earlier transaction. It is sent for delayed captures and
   * for credits that reference a previous debit, in place of card number, expiry and amount.
   */
  public static String M_PARAM_ORIGINATOR_ID = "ORIGID";
  public static String M_PARAM_AMOUNT = "AMT";
  public static String M_PARAM_CREDIT_CARD_NUMBER = "ACCT";
  public static String M_PARAM_EXPIRATION_DATE = "EXPDATE";
  public static String M_PARAM_NAME = "NAME";
  public static String M_PARAM_STREET = "STREET";
  public static String M_PARAM_ZIP = "ZIP";
  /**
   * These separators both build requests and split responses, so changing one changes the wire
   * format in both directions.
   */
  public static String M_AMPERSAND = "&";
  public static String M_EQUALS = "=";
  public static String M_SPACE = " ";

  // PayFlowPro field names
  public static String M_PARAM_RESULT = "RESULT";
  /**
   * Response keys are matched ignoring case in processTransactionResponse; PNREF becomes the
   * status transaction id and RESPMSG the error message on failure.
   */
  public static String M_PARAM_PAYMENT_REFERENCE = "PNREF";
  public static String M_PARAM_RESPONSE_MESSAGE = "RESPMSG";
  public static String M_PARAM_AVS_ADDRESS_MATCH = "AVSADDR";
  public static String M_PARAM_AVS_ZIP_MATCH = "AVSZIP";

  /**
   * A combined AVS code of Y is set only when both AVSADDR and AVSZIP come back as Y; every other
   * case, including a missing field, yields N.
   */
  public static String M_AVS_MATCH = "Y";
  public static String M_AVS_NOMATCH = "N";
  public static String M_AVS_NOT_SUPPORTED = "X";

  //--------------------------------------------------------------------------
  // Message names
  //--------------------------------------------------------------------------

  public static String M_MESSAGE_TRANSACTION_FAILED = "PayflowProTransactionFailed";
  /**
   * Keys into the MessageResource bundle, formatted through mMessage; the formatted text, not the
   * key, ends up in PayFlowProException messages and status error messages.
   */
  public static String M_MESSAGE_FIELD_NULL = "PayflowProFieldNull";
  public static String M_MESSAGE_NO_VALID_RESPONSE = "PayflowProNoValidResponse";
  public static String M_MESSAGE_NO_AVS_RESPONSE = "PayflowProNoAvsResponse";

  public static String M_MESSAGE_CLIENT_STARTED = "PayflowProClientStarted";
  public static String M_MESSAGE_CLIENT_STOPPED = "PayflowProClientStopped";

  //--------------------------------------------------------------------------
  // Member variables
  //--------------------------------------------------------------------------

  private static String mResourceBundle =
    "atg.integrations.payflowpro.MessageResource";

  /**
   * Created in doStartService; every message lookup goes through it, so no method that formats a
   * message can run before the service has started.
   */
  private Message mMessage;
  /**
   * Holds the client context from CreateContext in doStartService until DestroyContext in
   * doStopService; all SubmitTransaction calls share this one instance.
   */
  private PFProAPI mPayFlowProAPI = null;
  /**
   * Merchant credentials are copied into the common prefix of each request string when it is
   * built, so a change through the setters applies to the next transaction.
   */
  private String mPartner;
  private String mVendor;
  private String mUser;
  private String mPassword;
  /**
   * Connection settings are passed to CreateContext only once, at start; changing them later has
   * no effect on the open context until the service is restarted.
   */
  private String mHostAddress;
  private int mHostPort;
  private int mTimeout;
  private String mProxyAddress;
  private int mProxyPort;
  private String mProxyLogon;
  private String mProxyPassword;

  //--------------------------------------------------------------------------
  // Constructor/Initialization
  //--------------------------------------------------------------------------

  public PayFlowProConnection() {
    // Empty strings rather than null keep the request prefix well formed before properties are
    // set: an unset partner is sent as PARTNER= instead of PARTNER=null.
    mPartner = "";
    mVendor = "";
    mUser = "";
    mPassword = "";
    mHostAddress = "";
    mHostPort = 0;
    mTimeout = 0;
    mProxyAddress = "";
    mProxyPort = 0;
    mProxyLogon = "";
    mProxyPassword = "";
  }

  //--------------------------------------------------------------------------
  // GenericService Methods
  //--------------------------------------------------------------------------

  /**
   * Starts PayFlowProConnection service
   */

  public void doStartService() throws ServiceException {

    if (isLoggingDebug()) {
      logDebug("Starting the PayFlowProConnection service");
    }

    // The resource bundle and client are built here rather than in the constructor, so property
    // values set after construction are in place when CreateContext reads them.
    mMessage = new Message(mResourceBundle);
    mPayFlowProAPI = new PFProAPI();

    if (isLoggingDebug()) {
      logDebug("Creating context..");
      logDebug("Host Address <" + mHostAddress + ">");
      logDebug("Host Port<" + mHostPort + ">");
      logDebug("Timeout <" + mTimeout + ">");
      logDebug("Proxy Address <" + mProxyAddress + ">");
      logDebug("Proxy Port <" + mProxyPort + ">");
      logDebug("Proxy Logon <" + mProxyLogon + ">");
      logDebug("Proxy Password <****>");
    }

    // The context is created with the current host, port, timeout and proxy values; the proxy
    // password is masked in the debug output above but passed here in full.
    mPayFlowProAPI.CreateContext(mHostAddress, mHostPort, mTimeout,
                                 mProxyAddress, mProxyPort, mProxyLogon,
                                 mProxyPassword);

    if (isLoggingDebug()) {
      logDebug("PayFlowProConnection service started successfully");
    }

    if (isLoggingInfo()) {
      logInfo(mMessage.getString(M_MESSAGE_CLIENT_STARTED));
    }

    }

    /**
     * Stops PayFlowProConnection service
     */

    public void doStopService()
    throws ServiceException {

      if (isLoggingDebug()) {
        logDebug("Stopping the PayFlowProConnection service.");
      }

      // Requires a prior doStartService, since the client this call releases is only created
      // there.
      mPayFlowProAPI.DestroyContext();

      if (isLoggingDebug()) {
        logDebug("PayFlowProConnection service stopped successfully");
      }

      if (isLoggingInfo()) {
        logInfo(mMessage.getString(M_MESSAGE_CLIENT_STOPPED));
      }

    }

  //--------------------------------------------------------------------------
  // CreditCardProcessor Methods
  //--------------------------------------------------------------------------

  /**
   * Authorization
   *
   * @param creditCardInfo The <CODE>atg.payment.creditcard.CreditCardInfo</CODE> object that describes the credit card to be used for this transaction
   * @return The <CODE>CReditCardStatus</CODE> object that describes the status of the credit card transaction
   */

  public CreditCardStatus authorize(CreditCardInfo creditCardInfo) {

    // Sends a type A authorization carrying card number, expiry and amount. A failure while
    // building the request returns a failed status at once, before anything is submitted. A
    // failure while parsing the reply also yields a failed status, so the caller receives a status
    // object rather than a PayFlowProException.
    PayFlowProStatus payFlowProStatus = null;
    String transactionParameterList = null;
    String responseParameterList = null;

    if (isLoggingDebug()) {
      logDebug("Sending an authorize");
    }

    if (isLoggingDebug()) {
      logDebug("Creating the authorize parameter list");
    }

    try {
      transactionParameterList =
          createParameterList(creditCardInfo,
                              null,
                              M_PARAM_TRANSACTION_TYPE_AUTHORIZATION);
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to create the authorize parameter list: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
      // Returning here skips submission, so a request with a missing field never reaches the
      // gateway.
      return payFlowProStatus;
    }

   if (isLoggingDebug()) {
      logDebug("Submitting the authorize transaction");
    }

    // The raw reply is an ampersand-joined name=value string that processTransactionResponse
    // parses; the amount reported back is the requested one, not a value from the reply.
    responseParameterList =
        mPayFlowProAPI.SubmitTransaction(transactionParameterList);

    if (isLoggingDebug()) {
      logDebug("Processing the authorize transaction response");
    }

    try {
      payFlowProStatus =
          processTransactionResponse(responseParameterList,
                                     creditCardInfo.getAmount());
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to process the authorize transaction response: " +
                 pfpe.getMessage());
      }

      // A malformed or empty reply is reported as a failed status whose error text comes from the
      // exception message.
      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
    }

    if (isLoggingDebug()) {
      logDebug("Authorize complete");
    }

    return payFlowProStatus;

  }

  /**
   * Capture a previous authorization
   *
   * @param creditCardInfo The <CODE>atg.payment.creditcard.CreditCardInfo</CODE> object that describes the credit card to be used for this transaction
   * @param creditCardStatus The <CODE>CreditCardStatus</CODE> object that describes the status of the previous credit card authorization.
   * @return The <CODE>CReditCardStatus</CODE> object that describes the status of the credit card transaction
   */

  public CreditCardStatus debit(CreditCardInfo creditCardInfo,
                                CreditCardStatus creditCardStatus) {

   // Captures an earlier authorization as a type D delayed capture. The request identifies the
   // authorization only by creditCardInfo.getPaymentId(), sent as ORIGID. creditCardStatus is
   // passed through to createParameterList, whose capture branch does not read it, and no amount
   // is sent.
   PayFlowProStatus payFlowProStatus = null;
    String transactionParameterList = null;
    String responseParameterList = null;

    if (isLoggingDebug()) {
      logDebug("Sending a debit");
    }

    if (isLoggingDebug()) {
      logDebug("Creating the debit parameter list");
    }

    // createParameterList still requires expiration month and year for a capture, because it
    // checks them before choosing the branch.
    try {
      transactionParameterList =
          createParameterList(creditCardInfo,
                              creditCardStatus,
                              M_PARAM_TRANSACTION_TYPE_DELAYED_CAPTURE);
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to create the debit parameter list: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
      return payFlowProStatus;
    }

    if (isLoggingDebug()) {
      logDebug("Submitting the debit transaction");
    }

    responseParameterList =
        mPayFlowProAPI.SubmitTransaction(transactionParameterList);

    if (isLoggingDebug()) {
      logDebug("Processing the debit transaction response");
    }

    try {
      payFlowProStatus =
          processTransactionResponse(responseParameterList,
                                     creditCardInfo.getAmount());
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to process the debit transaction response: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
    }

    if (isLoggingDebug()) {
      logDebug("Debit complete");
    }

    return payFlowProStatus;

  }


  /**
   * Credit card returns previous captured amount
   *
   * @param creditCardInfo The <CODE>atg.payment.creditcard.CreditCardInfo</CODE> object that describes the credit card to be used for this transaction
   * @param creditCardStatus The <CODE>CreditCardStatus</CODE> object that describes the status of the previous authorization
   * @return The <CODE>CReditCardStatus</CODE> object that describes the status of the credit card transaction
   */

  public CreditCardStatus credit(CreditCardInfo creditCardInfo,
                                 CreditCardStatus creditCardStatus) {

    // Refunds a previous debit as a type C credit. Because creditCardStatus is non-null,
    // createParameterList takes the referenced-credit branch and sends only ORIGID from
    // getPaymentId(), with no card number or amount.
    PayFlowProStatus payFlowProStatus = null;
    String transactionParameterList = null;
    String responseParameterList = null;

    if (isLoggingDebug()) {
      logDebug("Sending a credit (previous debit)");
    }

    if (isLoggingDebug()) {
      logDebug("Creating the cedit (previous debit) parameter list");
    }

    // Passing null for the status here would switch createParameterList to the standalone credit
    // branch, so the status argument selects the request shape.
    try {
      transactionParameterList =
          createParameterList(creditCardInfo,
                              creditCardStatus,
                              M_PARAM_TRANSACTION_TYPE_CREDIT);
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to create the credit (previous debit) parameter list: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
      return payFlowProStatus;
    }

   if (isLoggingDebug()) {
      logDebug("Submitting the credit (previous debit) transaction");
    }

    responseParameterList =
        mPayFlowProAPI.SubmitTransaction(transactionParameterList);

    if (isLoggingDebug()) {
      logDebug("Processing the credit (previous debit) transaction response");
    }

    try {
      payFlowProStatus =
          processTransactionResponse(responseParameterList,
                                     creditCardInfo.getAmount());
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to process the credit (previous debit) transaction response: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
    }

    if (isLoggingDebug()) {
      logDebug("Credit (previous debit) complete");
    }

    return payFlowProStatus;

  }

  /**
   * Credit with no previous debit.
   *
   * @param creditCardInfo The <CODE>atg.payment.creditcard.CreditCardInfo</CODE> object that describes the credit card to be used for this transaction
   * @return The <CODE>CreditCardStatus</CODE> object that describes the status of the credit card transaction
   */

  public CreditCardStatus credit(CreditCardInfo creditCardInfo) {

   // Issues a type C credit with no previous debit by passing a null status. This makes
   // createParameterList send card number, expiry and amount instead of an ORIGID reference.
   PayFlowProStatus payFlowProStatus = null;
    String transactionParameterList = null;
    String responseParameterList = null;

    if (isLoggingDebug()) {
      logDebug("Sending a credit (no previous debit)");
    }

    if (isLoggingDebug()) {
      logDebug("Creating the cedit (no previous debit)  parameter list");
    }

    try {
      transactionParameterList =
          createParameterList(creditCardInfo,
                              null,
                              M_PARAM_TRANSACTION_TYPE_CREDIT);
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to create the credit (no previous debit) parameter list: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
      return payFlowProStatus;
    }

   if (isLoggingDebug()) {
      logDebug("Submitting the credit (no previous debit) transaction");
    }

    responseParameterList =
        mPayFlowProAPI.SubmitTransaction(transactionParameterList);

    if (isLoggingDebug()) {
      logDebug("Processing the credit (no previous debit) transaction response");
    }

    try {
      payFlowProStatus =
          processTransactionResponse(responseParameterList,
                                     creditCardInfo.getAmount());
    } catch (PayFlowProException pfpe) {
      if (isLoggingError()) {
        logError("Failed to process the credit (no previous debit) transaction response: " +
                 pfpe.getMessage());
      }

      payFlowProStatus =
          processExceptionMessage(pfpe.getMessage(),
                                  creditCardInfo.getAmount());
    }

    if (isLoggingDebug()) {
      logDebug("Credit (previous debit) complete");
    }

    return payFlowProStatus;

  }


  //--------------------------------------------------------------------------
  // Methods
  //--------------------------------------------------------------------------

  /**
   * Creates the parameter list for the CreditCardProcessor method call to PayFlowProGateway
   *
   * @param creditCardInfo the credit card information object
   * @param creditCardStatus the credit card transaction status
   * @param transactionType the PayFlowPro Transaction Type
   * @return the parameter list formatted for PayFlowPro
   * @exception PayFlowProException if a parameter is invalid
   */

  public String createParameterList(CreditCardInfo creditCardInfo,
                                    CreditCardStatus creditCardStatus,
                                    String transactionType) throws PayFlowProException {

   // Builds the request in a fixed order. First comes the common prefix: TRXTYPE, TENDER=C,
   // PARTNER, VENDOR, USER and PWD. Then come the fields for the transaction type, then optional
   // length-tagged NAME, STREET and ZIP from the billing address. An authorization starts
   // TRXTYPE=A&TENDER=C&PARTNER= and adds ACCT, EXPDATE and AMT before any address fields. A
   // missing required field or an unknown type throws PayFlowProException, so no partial string is
   // returned.
   StringBuffer parameterList = new StringBuffer();
    StringBuffer nameStringBuffer = null;
    Address billingAddress = null;
    String name = null;
    String exceptionMessage = null;
    String payFlowProMonth = null;
    String payFlowProYear = null;

    if (isLoggingDebug()) {
      logDebug("Credit Card Details (Amount):" +
               creditCardInfo.getAmount());
      // Only the last four digits are logged; a number that is null or shorter than four
      // characters is logged as null.
      String creditCardNumber = creditCardInfo.getCreditCardNumber();
      String lastFourDigits = null;
      if (creditCardNumber != null && creditCardNumber.length() >= 4) {
        lastFourDigits =
            creditCardNumber.substring(creditCardNumber.length() - 4);
      }
      logDebug("Credit Card Details (Number): **** **** **** " +
               lastFourDigits);
      logDebug("Credit Card Details (Type):" + creditCardInfo.getCreditCardType());
      logDebug("Credit Card Details (Exp Month):" + creditCardInfo.getExpirationMonth());
      logDebug("Credit Card Details (Exp Day of Month):" +
               creditCardInfo.getExpirationDayOfMonth());
      logDebug("Credit Card Details (Exp Year):" + creditCardInfo.getExpirationYear());
      logDebug("Credit Card Details (Currency Code):" + creditCardInfo.getCurrencyCode());
      logDebug("Constructing the parameter list for PayFlowPro");
    }

    // Format Expiration date for PayFlowPro

    if (creditCardInfo.getExpirationMonth() != null &&
        creditCardInfo.getExpirationYear() != null) {

      // A one-character month is zero-padded, so 7 becomes 07; a longer month string is kept as
      // given.
      if (creditCardInfo.getExpirationMonth().length() == 1) {
        payFlowProMonth = "0" + creditCardInfo.getExpirationMonth();
      } else {
        payFlowProMonth = creditCardInfo.getExpirationMonth();
      }

      // A four-character year keeps only its last two characters, so a year ending in 31 gives 31.
      // A year of any other length passes through unchanged, so a two-digit year is accepted as
      // is.
      if (creditCardInfo.getExpirationYear().length() == 4) {
        payFlowProYear =
            creditCardInfo.getExpirationYear().substring(2, 4);
      } else {
        payFlowProYear = creditCardInfo.getExpirationYear();
      }

    } else {

      // Expiration data is null
      exceptionMessage =
          mMessage.format(M_MESSAGE_FIELD_NULL, "ExpirationMonth or ExpirationYear");
      // This check runs before the transaction type is examined. Every request type, including
      // captures and referenced credits, therefore needs a non-null expiration month and year,
      // even though only two branches send EXPDATE.
      throw new PayFlowProException(exceptionMessage);

    }

    // Add common parameters

    parameterList.append(M_PARAM_TRANSACTION_TYPE + M_EQUALS + transactionType +
                         M_AMPERSAND +
                         M_PARAM_TENDER + M_EQUALS + M_PARAM_TENDER_CREDIT_CARD +
                         M_AMPERSAND +
                         M_PARAM_PARTNER + M_EQUALS + mPartner +
                         M_AMPERSAND +
                         M_PARAM_VENDOR + M_EQUALS + mVendor +
                         M_AMPERSAND +
                         M_PARAM_USER + M_EQUALS + mUser +
                         M_AMPERSAND +
                         M_PARAM_PASSWORD + M_EQUALS + mPassword);

    // Add transaction specific parameters

    if (transactionType.equalsIgnoreCase(M_PARAM_TRANSACTION_TYPE_AUTHORIZATION)) {

      // Authorization request

      // Check that CCNum is not null
      if (creditCardInfo.getCreditCardNumber() == null) {
        // Authorizations must carry the card number; the exception text names the missing field
        // through the PayflowProFieldNull resource.
        exceptionMessage =
            mMessage.format(M_MESSAGE_FIELD_NULL, "CreditCardNumber");
        throw new PayFlowProException(exceptionMessage);
      }

      parameterList.append(M_AMPERSAND + M_PARAM_CREDIT_CARD_NUMBER +
                           M_EQUALS + creditCardInfo.getCreditCardNumber());

      // Check Expiration Month and Year is not null
      if (creditCardInfo.getExpirationMonth() == null ||
          creditCardInfo.getExpirationYear() == null) {
        exceptionMessage =
            mMessage.format(M_MESSAGE_FIELD_NULL, "ExpirationMonth or ExpirationYear");
        throw new PayFlowProException(exceptionMessage);
      }

      // EXPDATE is the month followed by the year with no separator; for example, month 07 and
      // year 31 give EXPDATE=0731.
      parameterList.append(M_AMPERSAND + M_PARAM_EXPIRATION_DATE +
                           M_EQUALS + payFlowProMonth + payFlowProYear);

      // The double amount is appended by string conversion, so 25.5 is sent as AMT=25.5 and a
      // whole 10 as AMT=10.0.
      parameterList.append(M_AMPERSAND + M_PARAM_AMOUNT +
                           M_EQUALS + creditCardInfo.getAmount());

    } else if (transactionType.equalsIgnoreCase(M_PARAM_TRANSACTION_TYPE_DELAYED_CAPTURE)) {

      // This capture a previous authorization

      // Check that orgigin ID (PayFlowPro payment refererence) is provided
      if (creditCardInfo.getPaymentId() == null) {
        // A capture needs the payment id of the earlier transaction; without it the request is
        // rejected here, before any gateway call.
        exceptionMessage =
            mMessage.format(M_MESSAGE_FIELD_NULL, "PaymentId");
        throw new PayFlowProException(exceptionMessage);
      }

      // Only ORIGID is added for a capture, so the card number and amount in creditCardInfo are
      // not sent.
      parameterList.append(M_AMPERSAND + M_PARAM_ORIGINATOR_ID +
                           M_EQUALS + creditCardInfo.getPaymentId());

    } else if (transactionType.equalsIgnoreCase(M_PARAM_TRANSACTION_TYPE_CREDIT)) {

      // This is a credit

      // null creditCardStatus indicates a credit with no previous debit

      if (creditCardStatus == null) {

        // Check that CCNum is not null
        if (creditCardInfo.getCreditCardNumber() == null) {
          // With no status the credit stands alone, so it needs the same card number, expiry and
          // amount fields as an authorization.
          exceptionMessage =
              mMessage.format(M_MESSAGE_FIELD_NULL, "CreditCardNumber");
          throw new PayFlowProException(exceptionMessage);
        }

        parameterList.append(M_AMPERSAND + M_PARAM_CREDIT_CARD_NUMBER +
                           M_EQUALS + creditCardInfo.getCreditCardNumber());

        // Check Expiration Month and Year is not null
        if (creditCardInfo.getExpirationMonth() == null ||
            creditCardInfo.getExpirationYear() == null) {
          exceptionMessage =
              mMessage.format(M_MESSAGE_FIELD_NULL, "ExpirationMonth or ExpirationYear");
          throw new PayFlowProException(exceptionMessage);
        }

        parameterList.append(M_AMPERSAND + M_PARAM_EXPIRATION_DATE +
                           M_EQUALS + payFlowProMonth + payFlowProYear);

        parameterList.append(M_AMPERSAND + M_PARAM_AMOUNT +
                             M_EQUALS + creditCardInfo.getAmount());

      } else {

        // This is a credit referencing a previous debit

        // Check that orgigin ID (PayFlowPro payment refererence) is provided
        if (creditCardInfo.getPaymentId() == null) {
          // A referenced credit needs the payment id of the earlier debit and, like a capture,
          // sends only ORIGID without an amount.
          exceptionMessage =
              mMessage.format(M_MESSAGE_FIELD_NULL, "PaymentId");
          throw new PayFlowProException(exceptionMessage);
        }

        parameterList.append(M_AMPERSAND + M_PARAM_ORIGINATOR_ID +
                             M_EQUALS + creditCardInfo.getPaymentId());

      }
    } else {

      // Unknown  transaction type

      throw new PayFlowProException("Unknown transaction type");

    }

    // Add optional parameters

    billingAddress = creditCardInfo.getBillingAddress();

    // Set up credit card holder's name
    if (billingAddress != null) {

      // Set up credit card holder's name
      nameStringBuffer = new StringBuffer();

      // Name parts are joined in first, middle, last order. A space follows the first and middle
      // names, so a holder with only a first name is sent with one trailing space.
      if (billingAddress.getFirstName() != null) {
        nameStringBuffer.append(billingAddress.getFirstName() + M_SPACE);
      }

      if (billingAddress.getMiddleName() != null) {
        nameStringBuffer.append(billingAddress.getMiddleName() + M_SPACE);
      }

      if (billingAddress.getLastName() != null) {
        nameStringBuffer.append(billingAddress.getLastName());
      }

      // The joined name is cut to its first 30 characters, and the length tag counts the cut
      // value, so a 34-character name goes out as NAME[30]= followed by 30 characters.
      if (nameStringBuffer.length() > 0) {
        // Limit to 30 characters
        name = nameStringBuffer.toString();
        if (name.length() > 30) {
          parameterList.append(lengthTaggedParameter(M_PARAM_NAME, name.substring(0, 30)));
        } else {
            parameterList.append(lengthTaggedParameter(M_PARAM_NAME, name));
        }
      }

      // Set up credit card holder's street address

      if (billingAddress.getAddress1() != null) {
        // Limit to 30 characters
        if (billingAddress.getAddress1().length() > 30) {
          // The first address line is cut to 30 characters in the same way; other address lines
          // are not sent.
          parameterList.append(lengthTaggedParameter(M_PARAM_STREET,
                               billingAddress.getAddress1().substring(0, 30)));
        } else {
            parameterList.append(lengthTaggedParameter(M_PARAM_STREET,
                                 billingAddress.getAddress1()));
        }
      }

      // Set up credit card holder's zip

      if (billingAddress.getPostalCode() != null) {
        // Limit to 9 characters
        if (billingAddress.getPostalCode().length() > 9) {
          // The postal code is cut to 9 characters, so a 10-character code such as 12345-6789 goes
          // out as ZIP[9]=12345-678.
          parameterList.append(lengthTaggedParameter(M_PARAM_ZIP,
                               billingAddress.getPostalCode().substring(0, 9)));
        } else {
           parameterList.append(lengthTaggedParameter(M_PARAM_ZIP,
                                billingAddress.getPostalCode()));
          }
      }

    } // if (billingAddress != null)

    // The parameter list holds the password and card number, so only its size is logged
    if (isLoggingDebug()) {
      logDebug("Parameter list constructed (" + parameterList.length() + " characters)");
    }

    // Return the parameter list as a string
    return parameterList.toString();

  }

  /**
   * Formats a name-value pair with a PayFlowPro length tag so that the
   * value is read literally, including any '&' or '=' characters.
   */
  private static String lengthTaggedParameter(String name, String value) {
    // The bracketed length tells the gateway how many characters belong to the value. A street
    // such as 12 A&B Road is sent as &STREET[11]=12 A&B Road, and its ampersand is not read as a
    // separator. The value must be non-null, since its length is taken.
    return M_AMPERSAND + name + "[" + value.length() + "]" + M_EQUALS + value;
  }

  /**
   * Process an exception message
   *
   */

  public PayFlowProStatus processExceptionMessage(String exceptionMessage, double amount) {

  // Wraps an error message in a failed PayFlowProStatus carrying the request amount; no
  // transaction id, timestamp or AVS fields are set.
  PayFlowProStatus payFlowProStatus = null;
  String errorMessage = null;

  if (isLoggingDebug()) {
    logDebug("Processing exception message");
  }

  // Format error message

  errorMessage =
      mMessage.format(M_MESSAGE_TRANSACTION_FAILED,
                      exceptionMessage);

  // Log error
  if (isLoggingError()) {
    logError(errorMessage);
  }

  // Create and populate Status object
  payFlowProStatus = new PayFlowProStatus();
  // Success is false whether the cause was a missing request field or an unusable gateway reply;
  // only the error text tells them apart.
  payFlowProStatus.setTransactionSuccess(false);
  payFlowProStatus.setErrorMessage(errorMessage);
  payFlowProStatus.setAmount(amount);

  if (isLoggingDebug()) {
    logDebug("Constructed the Status object: Error <" + errorMessage +
             "> Amount <" + amount + ">");
  }

  // Return Status object

  return payFlowProStatus;

}

  /**
   * Procesess transaction response from PayFlowPro Gateway
   *
   * @param responseParameterList the response paramter list returned from PayFlowPro Gateway
   * @param amount the trannsaction amount
   * @return the payFlowProStatus object describing the transaction response
   * @exception PayFlowProException if the response is found to be invalid
   */

  public PayFlowProStatus processTransactionResponse(String responseParameterList,
                                                     double amount)
      throws PayFlowProException {

    // Parses the gateway reply and builds the status. The string is split on ampersands, each
    // piece on its first equals sign, and the five known keys are captured; unknown keys are
    // skipped, and a repeated key keeps its last value. For example,
    // RESULT=0&PNREF=V1&RESPMSG=Approved&AVSADDR=Y&AVSZIP=Y yields success, transaction id V1 and
    // AVS code Y.
    PayFlowProStatus payFlowProStatus = null;
    int result = 0;
    String paymentNetworkReferenceId = null;
    String responseMessage = null;
    String avsAddressMatch = null;
    String avsZipMatch = null;
    String exceptionMessage = null;
    StringTokenizer tokenizer = null;
    String nameValuePair = null;
    String name = null;
    String value = null;
    int assignmentOperatorIndex = 0;
    Date timestamp = null;

    if (isLoggingDebug()) {
      logDebug("Starting to process transaction response <" +
               responseParameterList + ">");
    }

    // A null or empty reply throws the same no-valid-response exception, which the calling
    // transaction method turns into a failed status.
    if (responseParameterList != null) {
      if (responseParameterList.length() > 0) {
        tokenizer = new StringTokenizer(responseParameterList, M_AMPERSAND);
        while (tokenizer.hasMoreTokens()) {
          nameValuePair = tokenizer.nextToken();
          assignmentOperatorIndex = nameValuePair.indexOf(M_EQUALS);
          // An equals sign must exist and cannot be the first character. A piece with no name,
          // such as =5, or with no equals sign at all, rejects the whole reply.
          if (assignmentOperatorIndex > 0) {
            name = nameValuePair.substring(0, assignmentOperatorIndex);
            // Only the first equals sign splits, so RESPMSG=a=b gives the value a=b.
            value =
                nameValuePair.substring(assignmentOperatorIndex + 1,
                                        nameValuePair.length());
            if (isLoggingDebug()) {
              logDebug("Transaction Name-Value:<" + name + "-" + value + ">");
              logDebug("Transaction response: Amount <" + amount + ">");
            }
            // Key matching ignores case, so result=0 counts as RESULT.
            if (name.equalsIgnoreCase(M_PARAM_RESULT)) {
              // Result returned is the response code
              result = Integer.parseInt(value);
              if (isLoggingDebug()) {
                logDebug("Result:<" + result + ">");
              }
            } else if (name.equalsIgnoreCase(M_PARAM_PAYMENT_REFERENCE)) {
              // Response message referernced by payment network
              paymentNetworkReferenceId = value;
            } else if (name.equalsIgnoreCase(M_PARAM_RESPONSE_MESSAGE)) {
              // Response message
              responseMessage = value;
            } else if (name.equalsIgnoreCase(M_PARAM_AVS_ADDRESS_MATCH)) {
              // Address match
              avsAddressMatch = value;
            } else if (name.equalsIgnoreCase(M_PARAM_AVS_ZIP_MATCH)) {
              // Zip code match
              avsZipMatch = value;
            }
          } else {
            // Invalid pair
            exceptionMessage =
                mMessage.format(M_MESSAGE_NO_VALID_RESPONSE, "");
            throw new PayFlowProException(exceptionMessage);
          }
        }

        // Create PayFlowProStatus object
        payFlowProStatus = new PayFlowProStatus();

        // The amount is the one passed in from the request; the reply is not read for an amount.
        payFlowProStatus.setAmount(amount);
        if (isLoggingDebug()) {
          logDebug("Transaction response: Amount <" + amount + ">");
        }

        // The timestamp is the local time when the reply was parsed, not a time supplied by the
        // gateway.
        timestamp = new Date(System.currentTimeMillis());
        payFlowProStatus.setTransactionTimestamp(timestamp);
        if (isLoggingDebug()) {
          logDebug("Transaction response: Date <" + timestamp.toString() +
                   ">");
        }

        // Only a RESULT of zero counts as success. Any other code sets success false and copies
        // RESPMSG as the error message, which is null if the reply had no RESPMSG.
        if (result == 0) {
          payFlowProStatus.setTransactionSuccess(true);
          if (isLoggingDebug()) {
            logDebug("Transaction response: Success <true>");
          }
        } else {
          payFlowProStatus.setTransactionSuccess(false);
          payFlowProStatus.setErrorMessage(responseMessage);
          if (isLoggingDebug()) {
            logDebug("Transaction response: Success <false> Error <" +
                     responseMessage + ">");
          }
        }

        if (paymentNetworkReferenceId != null) {
          payFlowProStatus.setTransactionId(paymentNetworkReferenceId);
          if (isLoggingDebug()) {
            logDebug("Transaction response: Transaction Id <" +
                     paymentNetworkReferenceId + ">");
          }
        } else {
          // A reply without PNREF leaves an empty transaction id rather than null.
          payFlowProStatus.setTransactionId("");
          if (isLoggingDebug()) {
            logDebug("Transaction response: Transaction Id <>");
          }
        }

        // If either AVS field is missing, the code is N and the descriptive result is the
        // PayflowProNoAvsResponse text, so the code alone does not separate a missing answer from
        // a mismatch.
        if ((avsAddressMatch == null) || (avsZipMatch == null)) {
          payFlowProStatus.setAvsCode(M_AVS_NOMATCH);
          if (isLoggingDebug()) {
            logDebug("Transaction response: ACV Match <false>");
          }
          payFlowProStatus.setAvsDescriptiveResult(mMessage.format(M_MESSAGE_NO_AVS_RESPONSE,
                                                                   ""));
          if (isLoggingDebug()) {
            logDebug("Transaction response: ACV Descriptive Result <" +
                     mMessage.format(M_MESSAGE_NO_AVS_RESPONSE, "") + ">");
          }
        } else {
          // Both fields must equal Y, ignoring case, for a match; AVSADDR=Y with AVSZIP=N or X
          // gives N.
          if (avsAddressMatch.equalsIgnoreCase(M_AVS_MATCH) &&
              avsZipMatch.equalsIgnoreCase(M_AVS_MATCH)) {
            payFlowProStatus.setAvsCode(M_AVS_MATCH);
            if (isLoggingDebug()) {
              logDebug("Transaction response: ACV Match <true>");
            }
          } else {
            payFlowProStatus.setAvsCode(M_AVS_NOMATCH);
            if (isLoggingDebug()) {
              logDebug("Transaction response: ACV Match <false>");
            }
          }
          // The descriptive result echoes both raw answers, for example AVSADDR=Y AVSZIP=N.
          payFlowProStatus.setAvsDescriptiveResult(M_PARAM_AVS_ADDRESS_MATCH +
                                                   M_EQUALS + avsAddressMatch +
                                                   M_SPACE + M_PARAM_AVS_ZIP_MATCH +
                                                   M_EQUALS + avsZipMatch);
          if (isLoggingDebug()) {
            logDebug("Transaction response: ACV Descriptive Result <" + M_PARAM_AVS_ADDRESS_MATCH +
                     M_EQUALS + avsAddressMatch +
                     M_SPACE + M_PARAM_AVS_ZIP_MATCH +
                     M_EQUALS + avsZipMatch + ">");
          }
        }
        if (isLoggingDebug()) {
          logDebug("Transaction response processsed");
        }
        return payFlowProStatus;
      } else {
        // Invalid responseParameterList
        exceptionMessage =
            mMessage.format(M_MESSAGE_NO_VALID_RESPONSE, "");
        throw new PayFlowProException(exceptionMessage);
      }
    } else {
      // Invalid responseParameterList
      exceptionMessage =
          mMessage.format(M_MESSAGE_NO_VALID_RESPONSE, "");
      throw new PayFlowProException(exceptionMessage);
    }
  }

  //--------------------------------------------------------------------------
  // Accessor Methods
  //--------------------------------------------------------------------------

  public String getPartner() {
    return mPartner;
  }

  public void setPartner(String partner) {
    mPartner = partner;
  }

  public String getVendor() {
    return mVendor;
  }

  public void setVendor(String vendor) {
    mVendor = vendor;
  }

  public String getUser() {
    return mUser;
  }

  public void setUser(String user) {
    mUser = user;
  }

  public String getPassword() {
    return mPassword;
  }

  public void setPassword(String password) {
    mPassword = password;
  }

  public String getHostAddress() {
    return mHostAddress;
  }

  public void setHostAddress(String hostAddress) {
    mHostAddress = hostAddress;
  }

  public int getHostPort() {
    return mHostPort;
  }

  public void setHostPort(int hostPort) {
    mHostPort = hostPort;
  }

  public int getTimeout() {
    return mTimeout;
  }

  public void setTimeout(int timeout) {
    mTimeout = timeout;
  }

  public String getProxyAddress() {
    return mProxyAddress;
  }

  public void setProxyAddress(String proxyAddress) {
    mProxyAddress = proxyAddress;
  }

  public int getProxyPort() {
    return mProxyPort;
  }

  public void setProxyPort(int proxyPort) {
    mProxyPort = proxyPort;
  }

  public String getProxyLogon() {
    return mProxyLogon;
  }

  public void setProxyLogon(String proxyLogon) {
    mProxyLogon = proxyLogon;
  }

  public String getProxyPassword() {
    return mProxyPassword;
  }

  public void setProxyPassword(String proxyPassword) {
    mProxyPassword = proxyPassword;
  }

  /**
   * Convert a value to USD.  Not used with this implementation.
   *
   * @param amount a float value to be converted
   * @param currency Currency of the amount
   * @return the amount unchanged
   */

   public float convertToUSD(float amount, String currency) {
    // The amount is returned as given, whatever the currency argument.
    return amount;
  }

  /**
   * Returns this object as a string, for debug purposes
   * @return a description of this object
   */

  public String toString() {
    // Prints only the class name followed by empty brackets, so no credential or connection
    // property appears in the output.
    StringBuffer sb = new StringBuffer();
    sb.append (getClass().getName());
    sb.append ('[');
    sb.append (']');

    return sb.toString();
  }

  /**
   * Decreases an authorization.
   * @param pCreditCardInfo - info about the transaction
   * @param pAuthStatus - the status of the original auth
   * @return status of the decrement operation
   */
  public CreditCardStatus decreaseAuthorization(CreditCardInfo pCreditCardInfo,
                                          PaymentStatus pAuthStatus) {
    // Builds the result locally without calling SubmitTransaction. The transaction id is the
    // current time in milliseconds as a string, and the amount is the requested amount negated.
    // Success is true with an empty error message, and the timestamp is now.
    String creditCardNumber = null;
    String lastFourDigits = null;

    if (isLoggingDebug()) {
      if (pCreditCardInfo != null) {
        creditCardNumber = pCreditCardInfo.getCreditCardNumber();
        if ((creditCardNumber != null)&&(creditCardNumber.length() > 4))
        {
          lastFourDigits = creditCardNumber.substring(creditCardNumber.length() - 4);
        }
      }
      logDebug("Decreasing authorization credit card " + lastFourDigits + " for " + pCreditCardInfo.getAmount());
    }

    // The last date is now plus 1000 × 60 × 60 × 24 = 86,400,000 milliseconds, one day ahead; a
    // request for 40.0 returns an amount of -40.0.
    return new CreditCardStatusImpl(Long.toString(System.currentTimeMillis()),
                   (pCreditCardInfo.getAmount() * -1.0),
                   true,
                   "",
                   new Date(),
                   new Date(System.currentTimeMillis() + (1000 * 60 * 60 * 24))
                   );

  }

  //--------------------------------------------------------------------------
  // Main Method
  //--------------------------------------------------------------------------

  public static void main(String args[])
      throws Exception {

    PayFlowProConnection payFlowProConnection = null;

    // Starts a service with the constructor defaults, so CreateContext receives an empty host,
    // port 0, timeout 0 and no proxy; no transaction is sent.
    payFlowProConnection = new PayFlowProConnection();

    // doStartService is called directly rather than through the Nucleus lifecycle, so only the
    // creation of the message resource and client context runs.
    payFlowProConnection.doStartService();

  }

}
