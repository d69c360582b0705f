/*
 * Holds a task outcome as a code and a message. It can nest further results of the same type
 * through subResult, which forms a tree.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class HmyTaskResult implements Serializable{

    public String taskId;
    public Integer code;
    public String msg;
    public List<HmyTaskResult> subResult;

}
