// Stand-in for the host framework's message helper: reads texts from a named resource bundle.
package atg.payment;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Message {

  private ResourceBundle mBundle;

  public Message(String bundleName) {
    mBundle = ResourceBundle.getBundle(bundleName);
  }

  public String getString(String key) {
    return mBundle.getString(key);
  }

  public String format(String key, Object argument) {
    return MessageFormat.format(mBundle.getString(key), argument);
  }
}
