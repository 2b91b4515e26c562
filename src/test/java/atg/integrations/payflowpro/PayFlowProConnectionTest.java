/*
 * Calls the connection's request builder, reply parser and failure mapper directly, on a
 * connection that has been started with no host set, so nothing reaches a gateway. Before each
 * test a fresh connection and a card are made: number 4111111111111111, month 7, year 2031, amount
 * 12.5 and payment id V1. The tests pin the field order, the rule for when card fields or ORIGID
 * are sent, length-tagged billing fields, the order of the missing-field checks and how RESULT,
 * PNREF and the AVS fields become a status.
 */
package atg.integrations.payflowpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.core.util.Address;
import atg.payment.creditcard.CreditCardInfo;
import atg.payment.creditcard.CreditCardStatus;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The request and reply rules of a started PayFlowProConnection, with no gateway behind it.
 */
class PayFlowProConnectionTest {

  /**
   * These fields follow TRXTYPE in this fixed order in every request built here.
   */
  private static final String COMMON = "TENDER=C&PARTNER=P&VENDOR=V&USER=U&PWD=W";

  private PayFlowProConnection mConnection;
  private CreditCardInfo mCard;

  @BeforeEach
  void start() throws Exception {
    mConnection = new PayFlowProConnection();
    mConnection.setPartner("P");
    mConnection.setVendor("V");
    mConnection.setUser("U");
    mConnection.setPassword("W");
    mConnection.doStartService();
    mCard = new CreditCardInfo();
    mCard.setCreditCardNumber("4111111111111111");
    mCard.setExpirationMonth("7");
    mCard.setExpirationYear("2031");
    mCard.setAmount(12.5);
    mCard.setPaymentId("V1");
  }

  @Test
  void requestFieldsFollowTheTransactionType() throws Exception {
    // An authorization sends the card fields. The month is padded to two digits and the year cut
    // to its last two, so 7 and 2031 give EXPDATE=0731.
    assertEquals("TRXTYPE=A&" + COMMON + "&ACCT=4111111111111111&EXPDATE=0731&AMT=12.5",
                 mConnection.createParameterList(mCard, null, "A"));
    // A delayed capture sends only ORIGID from the payment id, with no card fields, even though no
    // status is passed.
    assertEquals("TRXTYPE=D&" + COMMON + "&ORIGID=V1",
                 mConnection.createParameterList(mCard, null, "D"));
    // A credit that is given an earlier status refers to it by ORIGID. With a null status it sends
    // the card fields instead, and the two-digit year 31 passes through unchanged to give 1131.
    assertEquals("TRXTYPE=C&" + COMMON + "&ORIGID=V1",
                 mConnection.createParameterList(mCard, new PayFlowProStatus(), "C"));
    mCard.setExpirationMonth("11");
    mCard.setExpirationYear("31");
    assertEquals("TRXTYPE=C&" + COMMON + "&ACCT=4111111111111111&EXPDATE=1131&AMT=12.5",
                 mConnection.createParameterList(mCard, null, "C"));
  }

  @Test
  void billingAddressIsLengthTaggedAndCut() throws Exception {
    Address address = new Address();
    address.setFirstName("Ann");
    address.setLastName("Lee & Co=Ltd");
    address.setAddress1("1234567890 Very Long Street Name Avenue");
    address.setPostalCode("12345-6789");
    mCard.setBillingAddress(address);
    assertTrue(mConnection.createParameterList(mCard, null, "A").endsWith(
        "&AMT=12.5&NAME[16]=Ann Lee & Co=Ltd&STREET[30]=1234567890 Very Long Street Na" +
        "&ZIP[9]=12345-678"));

    // A middle name goes between the first and last names. "Ann Beatrice Catherine Lee & Co=Ltd"
    // is cut at 30, and a null street or ZIP leaves that field out.
    address.setMiddleName("Beatrice Catherine");
    address.setAddress1(null);
    address.setPostalCode(null);
    assertTrue(mConnection.createParameterList(mCard, null, "A").endsWith(
        "&NAME[30]=Ann Beatrice Catherine Lee & C"));
  }

  @Test
  void missingFieldsAndUnknownTypesAreRefused() {
    // The checks run in this order. A D without a payment id and an unknown type are refused
    // first. For a C with no status a null card number is named, while for an A a missing expiry
    // is named even though the card number is also null here.
    mCard.setPaymentId(null);
    assertEquals("Required field PaymentId is missing", assertThrows(PayFlowProException.class,
        () -> mConnection.createParameterList(mCard, null, "D")).getMessage());
    assertEquals("Unknown transaction type", assertThrows(PayFlowProException.class,
        () -> mConnection.createParameterList(mCard, null, "X")).getMessage());
    mCard.setCreditCardNumber(null);
    assertEquals("Required field CreditCardNumber is missing",
        assertThrows(PayFlowProException.class,
            () -> mConnection.createParameterList(mCard, null, "C")).getMessage());
    mCard.setExpirationYear(null);
    assertEquals("Required field ExpirationMonth or ExpirationYear is missing",
        assertThrows(PayFlowProException.class,
            () -> mConnection.createParameterList(mCard, null, "A")).getMessage());
  }

  @Test
  void repliesMapToStatuses() throws Exception {
    // RESULT=0 means success; PNREF becomes the id, the amount comes from the second argument and
    // a timestamp is set. The AVS code is Y only when both AVS fields say Y in either case; the
    // descriptive result joins the raw fields with a space.
    PayFlowProStatus approved = mConnection.processTransactionResponse(
        "RESULT=0&PNREF=V19&RESPMSG=Approved&AVSADDR=Y&AVSZIP=y", 10.0);
    assertTrue(approved.getTransactionSuccess());
    assertEquals("V19", approved.getTransactionId());
    assertEquals(10.0, approved.getAmount());
    assertNotNull(approved.getTransactionTimestamp());
    assertEquals("Y", approved.getAvsCode());
    assertEquals("AVSADDR=Y AVSZIP=y", approved.getAvsDescriptiveResult());

    PayFlowProStatus declined = mConnection.processTransactionResponse(
        "RESULT=12&RESPMSG=Declined&AVSADDR=Y&AVSZIP=N", 10.0);
    assertFalse(declined.getTransactionSuccess());
    assertEquals("Declined", declined.getErrorMessage());
    // A reply without PNREF gives an empty id, not null, and RESPMSG becomes the error message.
    assertEquals("", declined.getTransactionId());
    assertEquals("N", declined.getAvsCode());

    // When the reply has no AVS fields, the code is N and a fixed text explains why.
    PayFlowProStatus noAvs = mConnection.processTransactionResponse("RESULT=0&PNREF=V20", 10.0);
    assertEquals("N", noAvs.getAvsCode());
    assertEquals("No address verification in the PayFlowPro response",
                 noAvs.getAvsDescriptiveResult());
  }

  @Test
  void unreadableRepliesAreRefused() {
    // A name without a value, an empty name, an empty reply and null are all refused with the same
    // message.
    for (String reply : new String[] {"RESULT=0&PNREF", "=0", "", null}) {
      assertEquals("No valid response from the PayFlowPro gateway",
          assertThrows(PayFlowProException.class,
              () -> mConnection.processTransactionResponse(reply, 10.0)).getMessage());
    }
  }

  @Test
  void exceptionMessageBecomesAFailedStatus() {
    PayFlowProStatus status = mConnection.processExceptionMessage("boom", 12.5);
    assertFalse(status.getTransactionSuccess());
    assertEquals("PayFlowPro transaction failed: boom", status.getErrorMessage());
    assertEquals(12.5, status.getAmount());
  }

  @Test
  void decreaseAuthorizationSucceedsLocallyWithTheAmountNegated() {
    // No host is set here, so success shows that no gateway call is made. The 25.0 comes back as
    // -25.0.
    mCard.setAmount(25.0);
    CreditCardStatus status = mConnection.decreaseAuthorization(mCard, new PayFlowProStatus());
    assertTrue(status.getTransactionSuccess());
    assertEquals(-25.0, status.getAmount());
  }

  @Test
  void convertToUSDAndToString() {
    // The amount comes back unchanged for EUR. toString gives the class name followed by empty
    // brackets.
    assertEquals(9.5f, mConnection.convertToUSD(9.5f, "EUR"));
    assertEquals("atg.integrations.payflowpro.PayFlowProConnection[]", mConnection.toString());
  }
}
