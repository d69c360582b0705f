package app.rpc;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.report.general.DataReportService;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import java.util.HashMap;
import java.util.Map;

import app.api.CloudApi;
import net.belvonix.zuhaobang.bean.ResponseBean;

/** Makes the report services of a business name; they post to the backend's log (CloudApi). */
public final class ReportFactory {
    static final String LOG_PATH = "api/log/app";

    private ReportFactory() {
    }

    public static ReportLogger create(Context context, String bizName) {
        DataReportService reports = request -> {
            ResponseBean<Object> reply = post(bizName, JSON.toJSONString(request));
            DataReportResult result = new DataReportResult();
            result.success = reply != null && reply.isSucceed();
            result.resultCode = reply == null || reply.code == null ? null : String.valueOf(reply.code);
            return result;
        };
        BugTrackMessageService logs = content -> {
            ResponseBean<Object> reply = post(bizName, content);
            return reply == null ? null : JSON.toJSONString(reply);
        };
        return new ReportLogger(bizName, reports, logs);
    }

    private static ResponseBean<Object> post(String bizName, String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("message", bizName + ": " + message);
        body.put("time", System.currentTimeMillis());
        return CloudApi.getInstance().post(LOG_PATH, body, new TypeReference<ResponseBean<Object>>() {
        });
    }
}
