package ch.schiller.services.spi.net;

/**
 * How the device exchanges data with an electronic medical record.
 */
public enum EEmrIntegration {
    /** No exchange. */
    None,
    /** Exchange through the server that the server connection names. */
    Server
}
