// Stand-in for the host framework's service base class: console logging (info and error always on,
// debug off unless set) and the start and stop hooks that a service overrides.
package atg.nucleus;

public class GenericService {

  private boolean mLoggingDebug = false;

  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  public void setLoggingDebug(boolean loggingDebug) {
    mLoggingDebug = loggingDebug;
  }

  public boolean isLoggingInfo() {
    return true;
  }

  public boolean isLoggingError() {
    return true;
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
