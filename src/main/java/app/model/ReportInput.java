package app.model;

import java.util.Map;

/** One data report: its kind, versions, business data and device data. */
public class ReportInput {
    public String bizType;
    public String rpcVersion;
    public String os = "android";
    public Map<String, String> bizData;
    public Map<String, String> deviceData;
}
