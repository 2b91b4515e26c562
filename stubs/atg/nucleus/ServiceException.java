// Stand-in for the host framework's exception for a service that fails to start or stop.
package atg.nucleus;

public class ServiceException extends Exception {
}
