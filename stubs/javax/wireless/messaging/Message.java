/* Stands in for the phone's Wireless Messaging API (javax.wireless.messaging): only what this project calls. */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String addr);
}
