package app.model;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/** Between the app's report types and the report service's request and result. */
public final class ReportConverter {
    private ReportConverter() {
    }

    public static DataReportRequest toRequest(ReportInput input) {
        DataReportRequest request = new DataReportRequest();
        if (input != null) {
            request.bizType = input.bizType;
            request.rpcVersion = input.rpcVersion;
            request.os = input.os;
            request.bizData = input.bizData;
            request.deviceData = input.deviceData;
        }
        return request;
    }

    /** A null result (no answer) is a failed response. */
    public static ReportResponse toResponse(DataReportResult result) {
        ReportResponse response = new ReportResponse();
        if (result != null) {
            response.success = result.success;
            response.resultCode = result.resultCode;
            response.resultData = result.resultData;
        }
        return response;
    }
}
