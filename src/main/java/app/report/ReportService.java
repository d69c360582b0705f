package app.report;

import app.model.ReportInput;
import app.model.ReportResponse;

import org.json.JSONException;

/** Sends data reports and collected logs (see ReportClient). */
public interface ReportService {
    ReportResponse send(ReportInput input) throws InterruptedException;

    boolean logCollect(String content) throws JSONException;
}
