// Stand-in for the PayFlowPro payment gateway: an HTTP server on 127.0.0.1 that checks each
// request's credentials and card fields and answers with RESULT, PNREF, RESPMSG and the AVS fields.
// Usage: java -cp target/classes gateway.PayFlowProGateway <port> <partner> <vendor> <user> <password>
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

public class PayFlowProGateway implements HttpHandler {

  private String mPartner;
  private String mVendor;
  private String mUser;
  private String mPassword;
  // PNREF issued -> its TRXTYPE; the server's one dispatcher thread is the only one to touch it
  private Map<String, String> mIssued = new HashMap<>();
  private long mLastReference = System.currentTimeMillis();

  public PayFlowProGateway(String partner, String vendor, String user, String password) {
    mPartner = partner;
    mVendor = vendor;
    mUser = user;
    mPassword = password;
  }

  public static HttpServer start(int port, String partner, String vendor, String user,
                                 String password) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", new PayFlowProGateway(partner, vendor, user, password));
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4]);
    System.out.println("Gateway stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
  }

  public void handle(HttpExchange exchange) throws IOException {
    String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    byte[] reply = answer(parse(request)).getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, reply.length);
    try (OutputStream body = exchange.getResponseBody()) {
      body.write(reply);
    }
  }

  /**
   * Splits name=value pairs at '&', except that a name tagged NAME[n] takes exactly n characters.
   */
  private static Map<String, String> parse(String request) {
    Map<String, String> fields = new HashMap<>();
    int start = 0;
    int equals;
    while (start < request.length() && (equals = request.indexOf('=', start)) >= 0) {
      String name = request.substring(start, equals);
      int bracket = name.indexOf('[');
      int end;
      if (bracket > 0 && name.endsWith("]")) {
        end = Math.min(request.length(),
            equals + 1 + Integer.parseInt(name.substring(bracket + 1, name.length() - 1)));
        name = name.substring(0, bracket);
      } else {
        end = request.indexOf('&', equals);
        end = end < 0 ? request.length() : end;
      }
      fields.put(name, request.substring(equals + 1, end));
      start = end + 1;
    }
    return fields;
  }

  private String answer(Map<String, String> fields) {
    if (!mPartner.equals(fields.get("PARTNER")) || !mVendor.equals(fields.get("VENDOR")) ||
        !mUser.equals(fields.get("USER")) || !mPassword.equals(fields.get("PWD"))) {
      return "RESULT=1&RESPMSG=User authentication failed";
    }
    String type = fields.get("TRXTYPE");
    String original = fields.get("ORIGID");
    if ("D".equals(type) || ("C".equals(type) && original != null)) {
      String originalType = "D".equals(type) ? "A" : "D";
      if (!originalType.equals(mIssued.get(original))) {
        return "RESULT=19&RESPMSG=Original transaction ID not found";
      }
    } else if ("A".equals(type) || "C".equals(type)) {
      if (!passesLuhn(fields.get("ACCT"))) {
        return "RESULT=23&RESPMSG=Invalid account number";
      }
      if (!isCurrent(fields.get("EXPDATE"))) {
        return "RESULT=24&RESPMSG=Invalid expiration date";
      }
      if (!isPositive(fields.get("AMT"))) {
        return "RESULT=4&RESPMSG=Invalid amount";
      }
    }
    String reference = "V" + (++mLastReference);
    mIssued.put(reference, type);
    // This stub reports Y for any STREET or ZIP that is sent, without comparing it to anything.
    // The real gateway takes AVS results from the card issuer and can also answer N or X.
    return "RESULT=0&PNREF=" + reference + "&RESPMSG=Approved" +
        (fields.containsKey("STREET") ? "&AVSADDR=Y" : "") +
        (fields.containsKey("ZIP") ? "&AVSZIP=Y" : "");
  }

  private static boolean passesLuhn(String number) {
    if (number == null || !number.matches("[0-9]+")) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < number.length(); i++) {
      int digit = number.charAt(number.length() - 1 - i) - '0';
      if (i % 2 == 1) {
        digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
      }
      sum += digit;
    }
    return sum % 10 == 0;
  }

  private static boolean isCurrent(String expirationDate) {
    if (expirationDate == null || !expirationDate.matches("(0[1-9]|1[0-2])[0-9]{2}")) {
      return false;
    }
    YearMonth expiration = YearMonth.of(2000 + Integer.parseInt(expirationDate.substring(2)),
                                        Integer.parseInt(expirationDate.substring(0, 2)));
    return !expiration.isBefore(YearMonth.now());
  }

  private static boolean isPositive(String amount) {
    try {
      return amount != null && Double.parseDouble(amount) > 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
