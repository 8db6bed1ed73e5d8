package android.taobao.windvane.jsbridge;

/**
 * Stand-in for the WindVane hybrid container's JS callback, which is not served. The container
 * hands the answer back to the calling page; with no page here, a host overrides these.
 */
public class WVCallBackContext {

    public void success() {
    }

    public void error() {
    }
}
