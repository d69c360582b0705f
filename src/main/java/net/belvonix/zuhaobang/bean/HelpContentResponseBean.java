/*
 * Maps a help-content response into a tree. Each DataBean holds a list of ChildrenBean, and each
 * ChildrenBean holds a list of its own type, so the nesting can go to any depth. Unlike the
 * fastjson beans nearby, it names its keys with Jackson @JsonProperty.
 */
package net.belvonix.zuhaobang.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class HelpContentResponseBean {

    @JsonProperty("code")
    public Integer code;
    @JsonProperty("message")
    public String message;
    @JsonProperty("success")
    public Boolean success;
    @JsonProperty("data")
    public List<DataBean> data;

    /**
     * At this level type is Integer and contentType is Object, the reverse of ChildrenBean. Code
     * that reads both levels must handle each typing.
     */
    public static class DataBean {

        @JsonProperty("id")
        public Integer id;
        @JsonProperty("pid")
        public Integer pid;
        @JsonProperty("level")
        public Integer level;
        @JsonProperty("type")
        public Integer type;
        @JsonProperty("content")
        public String content;
        @JsonProperty("contentType")
        public Object contentType;
        @JsonProperty("adminId")
        public Object adminId;
        @JsonProperty("adminName")
        public Object adminName;
        @JsonProperty("cdate")
        public Object cdate;
        @JsonProperty("udate")
        public Object udate;
        @JsonProperty("children")
        public List<ChildrenBean> children;

        /**
         * A recursive node: children uses this same class. Any walk over the tree has to stop when
         * children is null or empty.
         */
        public static class ChildrenBean {

            @JsonProperty("id")
            public Integer id;
            @JsonProperty("pid")
            public Integer pid;
            @JsonProperty("level")
            public Integer level;
            @JsonProperty("type")
            public Object type;
            @JsonProperty("content")
            public String content;
            @JsonProperty("contentType")
            public Integer contentType;
            @JsonProperty("adminId")
            public Object adminId;
            @JsonProperty("adminName")
            public Object adminName;
            @JsonProperty("cdate")
            public Object cdate;
            @JsonProperty("udate")
            public Object udate;
            @JsonProperty("children")
            public List<ChildrenBean> children;
        }
    }
}
