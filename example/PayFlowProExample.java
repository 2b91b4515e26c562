// Does the host framework's part for PayFlowProConnection: creates it from its settings, starts it
// and runs each operation as the payment pipeline would. From the project root, with the gateway
// stand-in running:
//   java -cp target/classes PayFlowProExample <card number> <expiration month> <expiration year>
//       <amount> [<first name> <last name> <street> <postal code>]

import atg.core.util.Address;
import atg.integrations.payflowpro.PayFlowProConnection;
import atg.payment.creditcard.CreditCardInfo;
import atg.payment.creditcard.CreditCardStatus;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class PayFlowProExample {

  /**
   * Every writable bean property of the connection whose name appears as a key in the settings
   * file is set through its setter. Values of int properties go through Integer.valueOf and all
   * others are passed as the raw string, so only String and int properties can be filled this way.
   * A non-numeric value for an int property throws NumberFormatException.
   */
  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    try (Reader reader =
             new FileReader("config/atg/integrations/payflowpro/PayFlowProConnection.properties")) {
      settings.load(reader);
    }
    PayFlowProConnection connection = new PayFlowProConnection();
    for (PropertyDescriptor property :
         Introspector.getBeanInfo(PayFlowProConnection.class).getPropertyDescriptors()) {
      String value = settings.getProperty(property.getName());
      if (value != null && property.getWriteMethod() != null) {
        property.getWriteMethod().invoke(connection,
            property.getPropertyType() == int.class ? Integer.valueOf(value) : value);
      }
    }
    // Starting has to follow the property loop and come before any operation.
    // PayFlowProConnectionGatewayTest expects a stopped connection to fail every transaction with
    // "No context created".
    connection.doStartService();

    CreditCardInfo card = new CreditCardInfo();
    card.setCreditCardNumber(args[0]);
    card.setExpirationMonth(args[1]);
    card.setExpirationYear(args[2]);
    card.setAmount(Double.parseDouble(args[3]));
    // The billing address is built only when all eight arguments are given. With five to seven
    // arguments the extra ones are ignored, and with fewer than four the array reads throw.
    if (args.length >= 8) {
      Address address = new Address();
      address.setFirstName(args[4]);
      address.setLastName(args[5]);
      address.setAddress1(args[6]);
      address.setPostalCode(args[7]);
      card.setBillingAddress(address);
    }

    CreditCardStatus authorization = connection.authorize(card);
    print("authorize", authorization);
    // Each follow-up operation names its earlier transaction through the card's payment id. The
    // debit points at the authorization's PNREF, and PayFlowProGateway refuses a debit whose
    // ORIGID is not an authorization it issued.
    card.setPaymentId(authorization.getTransactionId());
    CreditCardStatus debit = connection.debit(card, authorization);
    print("debit", debit);
    card.setPaymentId(debit.getTransactionId());
    print("credit", connection.credit(card, debit));
    // At this point the payment id still holds the debit's transaction id.
    print("credit (no earlier debit)", connection.credit(card));
    // PayFlowProConnectionTest expects this call to succeed without a gateway and to report the
    // card amount negated.
    print("decrease authorization", connection.decreaseAuthorization(card, authorization));
    connection.doStopService();
  }

  private static void print(String operation, CreditCardStatus status) {
    System.out.println(operation + ": success=" + status.getTransactionSuccess() +
                       " transactionId=" + status.getTransactionId() +
                       " amount=" + status.getAmount() +
                       " error=" + status.getErrorMessage() +
                       " avs=" + status.getAvsCode() + " (" + status.getAvsDescriptiveResult() + ")");
  }
}
