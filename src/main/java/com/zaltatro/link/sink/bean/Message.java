/*
 * Text message tagged with a name, ip and port.
 */
package com.zaltatro.link.sink.bean;

public class Message {
    public String message;
    /**
     * Private and never assigned elsewhere, so every instance carries "Message", the same value as
     * Cmd.MESSAGE, and toString shows it.
     */
    private String cmd = MESSAGE;
    public String name;
    public String ip;
    public int port;

    public static final String MESSAGE = "Message";

    @Override
    public String toString() {
        return "Message{" +
                "message='" + message + '\'' +
                ", cmd='" + cmd + '\'' +
                ", name='" + name + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
