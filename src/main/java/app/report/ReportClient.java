/*
 * Exposes a report logger through the ReportService interface as one shared instance. getInstance
 * creates the logger and the instance on the first call, and send and logCollect then hand their
 * work to that logger, so getInstance must run first.
 */
package app.report;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;

import app.rpc.ReportFactory;

import app.rpc.ReportLogger;

import app.model.ReportConverter;

import app.model.ReportInput;

import app.model.ReportResponse;

import org.json.JSONException;

public class ReportClient implements ReportService {
    public static ReportService instance;
    public static ReportLogger reportLogger;

    static public ReportService getInstance(Context context, String bizName) {
        if (context == null) {
            return null;
        }
        // Only the first call with a non-null context uses context and bizName. Later calls return
        // the same instance and ignore their arguments, while a null context still returns null.
        if (instance == null) {
            reportLogger = ReportFactory.create(context, bizName);
            instance = new ReportClient();
        }
        return instance;
    }

    @Override
    public ReportResponse send(ReportInput input) throws InterruptedException {
        DataReportRequest request = ReportConverter.toRequest(input);
        // Converts the input to a request, sends it through the logger, and converts the logger's
        // result back into a ReportResponse.
        return ReportConverter.toResponse(reportLogger.report(request));
    }

    @Override
    public boolean logCollect(String content) throws JSONException {
        return reportLogger.logCollect(content);
    }
}
