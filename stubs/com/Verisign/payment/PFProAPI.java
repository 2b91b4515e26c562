// Stand-in for the PayFlowPro gateway client SDK: posts each request to the gateway over HTTP,
// through a proxy when one is set, and returns the reply; a request that cannot be sent comes back
// as a reply with a negative RESULT.
package com.Verisign.payment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PFProAPI {

  private String mHostAddress;
  private int mHostPort;
  private int mTimeout;
  private String mProxyAddress;
  private int mProxyPort;
  private String mProxyLogon;
  private String mProxyPassword;
  private boolean mContextCreated = false;

  public void CreateContext(String hostAddress, int hostPort, int timeout, String proxyAddress,
                            int proxyPort, String proxyLogon, String proxyPassword) {
    mHostAddress = hostAddress;
    mHostPort = hostPort;
    mTimeout = timeout;
    mProxyAddress = proxyAddress;
    mProxyPort = proxyPort;
    mProxyLogon = proxyLogon;
    mProxyPassword = proxyPassword;
    mContextCreated = true;
  }

  public String SubmitTransaction(String request) {
    if (!mContextCreated) {
      return "RESULT=-1&RESPMSG=No context created";
    }
    try {
      Proxy proxy = Proxy.NO_PROXY;
      if (mProxyAddress != null && mProxyAddress.length() > 0) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mProxyAddress, mProxyPort));
      }
      // This stub posts over plain HTTP, unlike the PayFlowPro SDK, which connects to the gateway
      // over SSL.
      HttpURLConnection connection = (HttpURLConnection)
          new URL("http", mHostAddress, mHostPort, "/").openConnection(proxy);
      if (proxy != Proxy.NO_PROXY && mProxyLogon != null && mProxyLogon.length() > 0) {
        String credentials = mProxyLogon + ":" + mProxyPassword;
        connection.setRequestProperty("Proxy-Authorization", "Basic " +
            Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      }
      connection.setConnectTimeout(mTimeout * 1000);
      connection.setReadTimeout(mTimeout * 1000);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      try (OutputStream body = connection.getOutputStream()) {
        body.write(request.getBytes(StandardCharsets.UTF_8));
      }
      return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException | IllegalArgumentException e) {
      return "RESULT=-1&RESPMSG=Failed to connect to host";
    }
  }

  public void DestroyContext() {
    mContextCreated = false;
  }
}
