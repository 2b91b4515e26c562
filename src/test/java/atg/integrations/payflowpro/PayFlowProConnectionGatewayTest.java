/*
 * Runs each connection operation over real HTTP against a PayFlowProGateway started on a free
 * loopback port. Both sides use the credentials P, V, U and W, so the connection's request
 * building and reply parsing are checked together with the gateway's rules. Before each test a
 * fresh server, a started connection and a card are built; the card's number passes the Luhn check
 * and its expiry lies two years ahead. The server is stopped after each test, so issued PNREFs
 * never carry over from one test to the next.
 */
package atg.integrations.payflowpro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.core.util.Address;
import atg.payment.creditcard.CreditCardInfo;
import atg.payment.creditcard.CreditCardStatus;

import com.sun.net.httpserver.HttpServer;

import gateway.PayFlowProGateway;

import java.time.YearMonth;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each transaction of a started PayFlowProConnection, sent to the gateway stand-in on this machine.
 */
class PayFlowProConnectionGatewayTest {

  private HttpServer mGateway;
  private PayFlowProConnection mConnection;
  private CreditCardInfo mCard;

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the operating system pick a free port, which the next lines read back from the
    // server's address.
    mGateway = PayFlowProGateway.start(0, "P", "V", "U", "W");
    mConnection = new PayFlowProConnection();
    mConnection.setHostAddress("localhost");
    mConnection.setHostPort(mGateway.getAddress().getPort());
    mConnection.setTimeout(10);
    mConnection.setPartner("P");
    mConnection.setVendor("V");
    mConnection.setUser("U");
    mConnection.setPassword("W");
    mConnection.doStartService();
    mCard = new CreditCardInfo();
    mCard.setCreditCardNumber("4111111111111111");
    mCard.setExpirationMonth("12");
    // The year is computed from the current year so that the gateway's expiry check passes
    // whenever the test runs.
    mCard.setExpirationYear(Integer.toString(YearMonth.now().getYear() + 2));
    mCard.setAmount(42.0);
  }

  @AfterEach
  void stop() {
    mGateway.stop(0);
  }

  @Test
  void authorizeWithBillingAddressIsApprovedWithAvs() {
    Address address = new Address();
    address.setFirstName("Ann");
    address.setLastName("Lee");
    address.setAddress1("1 Main St");
    address.setPostalCode("02134");
    mCard.setBillingAddress(address);
    CreditCardStatus status = mConnection.authorize(mCard);
    assertTrue(status.getTransactionSuccess());
    // The gateway issues each PNREF as "V" followed by a counter.
    assertTrue(status.getTransactionId().startsWith("V"));
    assertEquals(42.0, status.getAmount());
    // The gateway answers AVSADDR=Y because a STREET field was sent.
    assertEquals("Y", status.getAvsCode());
  }

  @Test
  void debitOfAnAuthorizationThenCreditsAreApproved() {
    // A debit with no earlier status relies on the payment id alone, which here is the
    // authorization's PNREF. The gateway only accepts it because that id was issued for a TRXTYPE
    // of A.
    mCard.setPaymentId(mConnection.authorize(mCard).getTransactionId());
    CreditCardStatus debit = mConnection.debit(mCard, null);
    assertTrue(debit.getTransactionSuccess());
    mCard.setPaymentId(debit.getTransactionId());
    // A credit that carries the debit's status and the debit's id must point at a D the gateway
    // issued. The one-argument credit that follows is approved as well.
    assertTrue(mConnection.credit(mCard, debit).getTransactionSuccess());
    assertTrue(mConnection.credit(mCard).getTransactionSuccess());
  }

  @Test
  void gatewayRefusalsComeBackAsFailedStatuses() throws Exception {
    // The id "V0" is never issued, because the counter starts at the current time in milliseconds
    // and only goes up, so the gateway answers RESULT=19.
    mCard.setPaymentId("V0");
    CreditCardStatus unknownOriginal = mConnection.debit(mCard, null);
    assertFalse(unknownOriginal.getTransactionSuccess());
    assertEquals("Original transaction ID not found", unknownOriginal.getErrorMessage());

    // Changing the password after start affects the very next request, which the gateway rejects
    // with RESULT=1.
    mConnection.setPassword("wrong");
    CreditCardStatus wrongPassword = mConnection.authorize(mCard);
    assertFalse(wrongPassword.getTransactionSuccess());
    assertEquals("User authentication failed", wrongPassword.getErrorMessage());
  }

  @Test
  void missingCardNumberFailsBeforeSending() {
    mCard.setCreditCardNumber(null);
    CreditCardStatus status = mConnection.authorize(mCard);
    assertFalse(status.getTransactionSuccess());
    // The card number check in the request builder fails before anything is sent. Its message gets
    // the same prefix that processExceptionMessage adds.
    assertEquals("PayFlowPro transaction failed: Required field CreditCardNumber is missing",
                 status.getErrorMessage());
  }

  @Test
  void stoppedServiceFailsTransactions() throws Exception {
    // Once stopped, the client's context is gone, so it returns RESULT=-1 with "No context
    // created" instead of sending.
    mConnection.doStopService();
    CreditCardStatus status = mConnection.authorize(mCard);
    assertFalse(status.getTransactionSuccess());
    assertEquals("No context created", status.getErrorMessage());
  }
}
