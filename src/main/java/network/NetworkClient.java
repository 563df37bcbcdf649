package network;

/**
 * Sends the UTS event logger's HTTP requests. Implementations answer failures with a
 * NetworkResponse that holds the exception, rather than throwing.
 */
public interface NetworkClient {
    NetworkResponse get(NetworkRequest networkRequest);

    NetworkResponse post(NetworkRequest networkRequest);
}
