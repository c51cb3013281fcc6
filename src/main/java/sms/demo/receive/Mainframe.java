/*
 * Listens for incoming SMS text messages on a port the user types and shows each one in an alert.
 * The receive command starts openThread. That thread closes any earlier connection, opens a server
 * connection on the chosen port, registers this MIDlet as its listener and shows the waiting
 * alert. Each arrival makes the platform call notifyIncomingMessage, which starts a receiveThread
 * to read the message and put its sender and text into that same alert. The smsconn field is
 * shared between these threads and destroyApp, which all reach it while holding this MIDlet's
 * monitor.
 */
package sms.demo.receive;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class Mainframe extends MIDlet 
                               implements CommandListener, MessageListener{
    
    private Alert m_altInfo = null;
    private Display ds = null;
    /**
     * Used only for the alert's first title; openThread replaces that title with the URL built
     * from the typed port.
     */
    private static final String smsPort = "5500";
    private TextField portNum = null;
    
    private Form m_recvForm = new Form("接收短信");
    private Command m_cmdRecv = new Command("接收", Command.SCREEN, 0);
    private Command m_cmdExit = new Command("Exit", Command.EXIT, 0);
    
    private Command m_cmdBack = new Command("返回",Command.SCREEN,0);
    
    /**
     * Server connection opened by openThread; it is null until the first successful open and again
     * after destroyApp.
     */
    MessageConnection smsconn = null;
    
    /**
     * One error alert is reused for the empty-port check and for I/O errors, with its text
     * overwritten each time.
     */
    Alert errAlert = new Alert("错误","",null, AlertType.ERROR);
    
    public Mainframe() {
        init();
    }
    
    private void init(){
        m_altInfo = new Alert("sms://:" + smsPort,
                                "waiting....", null, AlertType.INFO);
        // FOREVER keeps the alert up until the back command, so it stays visible while waiting and
        // after a message text is written into it.
        m_altInfo.setTimeout(Alert.FOREVER);
        m_altInfo.addCommand(m_cmdBack);
        m_altInfo.setCommandListener(this);
        
        // NUMERIC allows digits only, up to 40 of them, but an empty value is still possible and
        // is rejected in openThread.
        portNum = new TextField("端口号", "", 40, TextField.NUMERIC);
        m_recvForm.append(portNum);
        m_recvForm.addCommand(m_cmdRecv);
        m_recvForm.addCommand(m_cmdExit);
        m_recvForm.setCommandListener(this);
        
        errAlert.setTimeout(1000);
        
        ds = Display.getDisplay(this);
        // The form is shown from the constructor, which is why startApp is empty.
        ds.setCurrent(m_recvForm);
    }
    
    
     public void commandAction(Command command,
                                Displayable displayable){
        if(command == m_cmdExit) 
        {
            try{
                // Closes the connection before notifyDestroyed; destroyApp here never throws, so
                // the empty catch is never reached.
                destroyApp(true);
            }
            catch(MIDletStateChangeException msce){
            }
            this.notifyDestroyed();
        }
        else if(command == m_cmdRecv){
                // Opening the connection runs on its own thread so that the command callback
                // returns at once.
                new openThread(this).start();
        }
        else if(command == m_cmdBack){
            // Only switches screens; the connection stays open and its listener stays registered.
            ds.setCurrent(m_recvForm);
        }
    }
    
    /**
     * Synchronized so that closing cannot interleave with openThread replacing smsconn.
     */
    protected synchronized void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        if(smsconn != null)
        {
            try{
                smsconn.close();
                smsconn = null;
            }
            catch(IOException ioe)
            {
                
            }
        }
    }
    
    protected void pauseApp() {
        
    }
    
    protected void startApp()
            throws MIDletStateChangeException {
    }

    static class openThread extends Thread{
    	Mainframe owner;
    	
    	openThread(Mainframe owner){
    		this.owner = owner;
    	}
    	
    	public void run(){
    		if(owner.portNum.getString().length() == 0){
            	owner.errAlert.setString("端口号不能为空！");
            	// The two-argument setCurrent shows the alert for its 1000 ms timeout, then
            	// returns to the form.
            	owner.ds.setCurrent(owner.errAlert, owner.m_recvForm);
            	return;
            }
            String smsConnection = "sms://:" + owner.portNum.getString();
            synchronized(owner){
            try{
                // Closing the old connection first means that pressing receive again replaces it
                // instead of leaving it open.
                if(owner.smsconn != null)
                {
                    owner.smsconn.close();
                    owner.smsconn = null;
                }
                
                
                owner.smsconn = (MessageConnection)Connector.open(smsConnection);
                // From here on, each arriving message triggers notifyIncomingMessage on this
                // MIDlet.
                owner.smsconn.setMessageListener(owner);
                
                owner.m_altInfo.setTitle(smsConnection);
                owner.m_altInfo.setString("正在接收中...");
                
                owner.ds.setCurrent(owner.m_altInfo);
            }
            catch(IOException ioe){
                owner.errAlert.setTitle("IOException");
                owner.errAlert.setString(ioe.getMessage());
                owner.ds.setCurrent(owner.errAlert, owner.m_recvForm);
            }
            catch(IllegalArgumentException ilae){
                // Connector.open throws IllegalArgumentException for a malformed connection
                // string.
                owner.errAlert.setTitle("无效的参数");
                owner.errAlert.setString(ilae.getMessage());
                owner.ds.setCurrent(owner.errAlert, owner.m_recvForm);
            }
            }
    	}
    }
    
    static class receiveThread extends Thread{
    	Mainframe owner;
    	receiveThread(Mainframe owner){
    		this.owner = owner;
    	}
    	
    	public void run(){
            Message msg = null;
            MessageConnection conn;
            // Only the reference is copied under the lock; the blocking receive below runs outside
            // it, so destroyApp and openThread are not held up while waiting.
            synchronized(owner){
                conn = owner.smsconn;
            }
            try{
                msg = conn.receive();
                // A message that is not a TextMessage is still consumed but leaves the alert
                // unchanged.
                if(msg instanceof TextMessage){
                    TextMessage tm = (TextMessage)msg;
                    // Sender address and text are joined with no separator.
                    owner.m_altInfo.setString(msg.getAddress() + tm.getPayloadText());
                }
            }
            catch(IOException ioe){
                owner.errAlert.setTitle("IOException");
                owner.errAlert.setString(ioe.getMessage());
                owner.ds.setCurrent(owner.errAlert, owner.m_recvForm);
            }
    	}
    }
    
    public void notifyIncomingMessage(MessageConnection _smsconn){
        // Only prints on a mismatch; receiveThread reads from smsconn regardless of which
        // connection was passed in.
        if( _smsconn != smsconn)
            System.out.println("not equal");            
        // One thread is started per notification, and each reads one message.
        new receiveThread(this).start();
    }
}
