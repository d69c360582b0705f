/*
 * Holds proxy connection settings. type defaults to hmsocks, and the other fields stay null until
 * set.
 */
package net.belvonix.zuhaobang.bean;

public class ProxyConfig {

    public String type = "hmsocks";
    public String ip;
    public Integer port;
    public String user;
    public String pass;
    public String method;
    public Long time;

}
