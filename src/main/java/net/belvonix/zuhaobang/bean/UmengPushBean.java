/*
 * Holds a parsed push message as private fields with getters and setters. Property names keep the
 * snake_case of the payload keys, such as msg_id and display_type. The message content sits in a
 * nested BodyBean with title, text, ticker, after_open and custom.
 */
package net.belvonix.zuhaobang.bean;

/**
 * 友盟 透传参数，解析之后协议的数据结构体容器
 */

public class UmengPushBean {

    private String msg_id;
    private BodyBean body;
    private String display_type;

    /**
     * Returns null until a body has been set.
     */
    public BodyBean getBody() {
        return body;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * All five fields are strings with plain accessors. custom is kept as raw text, so the caller
     * must parse any structure inside it.
     */
    public static class BodyBean {

        private String title;
        private String text;
        private String ticker;
        private String after_open;
        private String custom;

        public String getAfter_open() {
            return after_open;
        }

        public String getCustom() {
            return custom;
        }

        public String getText() {
            return text;
        }

        public String getTicker() {
            return ticker;
        }

        public String getTitle() {
            return title;
        }

        public void setAfter_open(String after_open) {
            this.after_open = after_open;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
