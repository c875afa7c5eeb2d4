/*
 * Stand-in for DSBridge's OnReturnValue (DSBridge is not served by any registry):
 * receives what the page answers to DWebView.callHandler.
 */
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
