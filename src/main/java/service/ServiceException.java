package service;

/**
 * A web service call that failed before an answer came back, wrapping the cause.
 */
public class ServiceException extends Exception {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
