/* Stands in for the phone's Wireless Messaging API (javax.wireless.messaging): only what this project calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
