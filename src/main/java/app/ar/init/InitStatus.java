/*
 * Holds a static initialization flag, false by default, and two error codes.
 */
package app.ar.init;

public class InitStatus {
    public static boolean initialized;
    public enum ErrorCode {
        INVALID_ARGUMENT,

        INIT_SANITY_CHECK_FAIL
    }
}
