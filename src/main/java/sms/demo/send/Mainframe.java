/*
 * Sends one SMS text message in two screens: a form for the number and port, then a text box for
 * the message. The next command checks that both fields are non-empty before moving on. The send
 * command builds the address, passes it and the text to a SendThread, and shows a short info alert
 * before returning to the form. pauseApp and startApp save and restore the current screen through
 * resumeScreen.
 */
package sms.demo.send;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mainframe extends MIDlet implements CommandListener {
    
    private Form mainForm = null;
    
    private TextField address = null;
    private TextField portNum = null;
    private TextBox messageContent = null;
    
    private Command cmdExit = null;
    private Command cmdNext = null;
    private Command cmdBack = null;
    private Command cmdSend = null;
    
    private Display ds = null;
    
    /**
     * Screen to show on startApp; it starts as mainForm, so the first launch opens the form.
     */
    private Displayable resumeScreen = null;
    
    
    public Mainframe() {
        initResources();
    }
    
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
    }
    
    protected void pauseApp() {
        // Remembers whichever screen is current, the form or the text box, so a resume returns to
        // it.
        resumeScreen = ds.getCurrent();
    }
    
    protected void startApp()
            throws MIDletStateChangeException {
        ds.setCurrent(resumeScreen);
    }

    
    private void initResources(){
        mainForm = new Form("短信发送Demo");
        
        address = new TextField("电话号码","",40,TextField.NUMERIC);
        portNum = new TextField("端口号","",40, TextField.NUMERIC);
        
        // The text box accepts up to 100 characters of any kind.
        messageContent = new TextBox("短信内容","",100, TextField.ANY);
        
        cmdExit = new Command("退出",Command.EXIT, 0);
        cmdNext = new Command("下一步",Command.SCREEN,0);
        cmdBack = new Command("返回",Command.BACK,0);
        cmdSend = new Command("发送",Command.SCREEN,0);
        
        mainForm.append(address);
        mainForm.append(portNum);
        mainForm.addCommand(cmdExit);
        mainForm.addCommand(cmdNext);
        mainForm.setCommandListener(this);
        
        messageContent.addCommand(cmdBack);
        messageContent.addCommand(cmdSend);
        messageContent.setCommandListener(this);
        
        ds = Display.getDisplay(this);
        resumeScreen = mainForm;
    }
    

    public void commandAction(Command command, Displayable displayable) {
        if(command == cmdExit){
            // No destroyApp work is needed, since each SendThread opens and closes its own
            // connection.
            this.notifyDestroyed();
        }
        else if(command == cmdNext)
        {
            // A new alert is made on every press; the one-argument setCurrent shows it and then
            // returns to the screen that was current before, the form.
            Alert errAlert = new Alert("错误","",null, AlertType.ERROR);
            errAlert.setTimeout(1000);
            if(address.getString().length() == 0)
            {
                errAlert.setString("号码不能为空！");
                ds.setCurrent(errAlert);
                return;
            }
            if(portNum.getString().length() == 0)
            {
                errAlert.setString("端口号不能为空！");
                ds.setCurrent(errAlert);
                return;
            }
            ds.setCurrent(messageContent);
        }
        else if(command == cmdBack){
            ds.setCurrent(mainForm);
        }
        else if(command == cmdSend){             
            String addr = "sms://+"+ address.getString() + ":" +  portNum.getString();
            // Sending runs on its own thread, so the alert below appears without waiting for the
            // send.
            new SendThread(addr,messageContent.getString()).start();
            
            Alert sendAlt = new Alert("提示","正在发送中....",null, AlertType.INFO);
            sendAlt.setTimeout(1000);        
            // The alert is followed by the form; the text box keeps its text for the next visit.
            ds.setCurrent(sendAlt, mainForm);
        }
    }

}
