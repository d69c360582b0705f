package app.rpc;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/** The report and log services of one business name (ReportFactory makes it). */
public class ReportLogger {
    static final long TIMEOUT_MS = 15_000;

    private final String bizName;
    private final DataReportService reports;
    private final BugTrackMessageService logs;

    public ReportLogger(String bizName, DataReportService reports, BugTrackMessageService logs) {
        this.bizName = bizName;
        this.reports = reports;
        this.logs = logs;
    }

    /**
     * Sends the report off the caller's thread and waits for it (at most TIMEOUT_MS); null when
     * no answer came. A report without a kind gets the business name.
     */
    public DataReportResult report(DataReportRequest request) throws InterruptedException {
        if (request.bizType == null) {
            request.bizType = bizName;
        }
        DataReportResult[] result = new DataReportResult[1];
        Thread call = new Thread(() -> {
            try {
                result[0] = reports.reportData(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, "report-" + bizName);
        call.start();
        call.join(TIMEOUT_MS);
        return result[0];
    }

    /** True when the log service answered {"success": true}. */
    public boolean logCollect(String content) throws JSONException {
        String reply = logs.logCollect(content);
        return reply != null && new JSONObject(reply).optBoolean("success");
    }
}
