package sms.demo.send;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Opens a client connection to the given address, builds a single text message, sends it and
 * closes the connection. The connection is used for one message per thread.
 */
public class SendThread extends Thread {
    private String strAddr = null;
    private String strContent = null;
    
    public SendThread(String addr, String content) {
        strAddr = addr;
        strContent = content;
    }
    
    public void run()
    {
        MessageConnection smsConn = null;
        try 
        {
            smsConn =(MessageConnection) Connector.open(strAddr) ;
            TextMessage msg = (TextMessage) smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
            // The message address is the same URL the connection was opened with.
            msg.setAddress(strAddr);
            msg.setPayloadText(strContent);
            smsConn.send(msg);
        }
        catch(IOException ioe)
        {
            
        }
        
        // The close sits outside the try, so it still runs when newMessage or send fails after the
        // open succeeded; an open that fails leaves smsConn null.
        if(smsConn != null)
        {
            try
            {
                smsConn.close();
            }
            catch(IOException ioe){}
            smsConn = null;
        }
    }
}
