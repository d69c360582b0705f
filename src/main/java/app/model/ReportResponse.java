package app.model;

import java.util.Map;

/** The answer to a data report; success is false when no answer came. */
public class ReportResponse {
    public boolean success;
    public String resultCode;
    public Map<String, String> resultData;
}
