package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob cloud SDK (not served): why a query failed.
 */
public class BmobException extends Exception {

    public BmobException(String message, Throwable cause) {
        super(message, cause);
    }
}
