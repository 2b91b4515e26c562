// Stand-in for the host framework's service base class: console logging (info and error on,
// debug off unless set) and the start and stop hooks that a service overrides.
package atg.nucleus;

public class GenericService {

  private boolean mLoggingDebug = false;
  private boolean mLoggingInfo = true;
  private boolean mLoggingError = true;

  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  public void setLoggingDebug(boolean loggingDebug) {
    mLoggingDebug = loggingDebug;
  }

  public boolean isLoggingInfo() {
    return mLoggingInfo;
  }

  public void setLoggingInfo(boolean loggingInfo) {
    mLoggingInfo = loggingInfo;
  }

  public boolean isLoggingError() {
    return mLoggingError;
  }

  public void setLoggingError(boolean loggingError) {
    mLoggingError = loggingError;
  }

  public void logDebug(String message) {
    System.out.println("debug " + getClass().getName() + ": " + message);
  }

  public void logInfo(String message) {
    System.out.println("info " + getClass().getName() + ": " + message);
  }

  public void logError(String message) {
    System.err.println("error " + getClass().getName() + ": " + message);
  }

  public void doStartService() throws ServiceException {
  }

  public void doStopService() throws ServiceException {
  }
}
