/*
 * Pairs a string type with a string data payload. The no-argument constructor leaves type empty
 * and data null.
 */
package net.belvonix.zuhaobang.bean;

public class MessageBean {

    public String type = "";

    public String data = null;

    public MessageBean(){}

    public MessageBean(String type, String data){
        this.type = type;
        this.data = data;
    }
}
