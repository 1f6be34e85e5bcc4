/*
 * Queries the account's Migu coin balance through PayHostRequest and parses the total, charged and
 * donated counts into Longs. Transport and signature failures pass through unchanged; a reply that
 * cannot be parsed is reported as 9000.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询咪咕币余额：总数、充值部分、赠送部分
 */
public class MiguMoneyRemainingUtil {

    public interface MiguMoneyRemainListener {
        void success(Long total, Long charged, Long donate);

        void fail(String code, String message);
    }

    private final Context context;
    private final String passId;

    public MiguMoneyRemainingUtil(Context context, String passId) {
        this.context = context;
        this.passId = passId;
    }

    public void getMiguMoneyRemain(final MiguMoneyRemainListener listener) {
        // No extra fields; the request carries only the signed header entries PayHostRequest adds.
        PayHostRequest.post(context, "/query/queryMiguMoney.do", passId, new HashMap<String, String>(),
                new PayHostRequest.Reply() {
                    @Override
                    public void success(Map<String, String> reply) {
                        try {
                            // A missing or non-numeric count makes Long.valueOf throw
                            // NumberFormatException, so one bad value fails the whole result
                            // instead of giving a partial balance.
                            listener.success(Long.valueOf(reply.get("totalCount")),
                                    Long.valueOf(reply.get("chargedCount")), Long.valueOf(reply.get("donateCount")));
                        } catch (NumberFormatException e) {
                            listener.fail("9000", "系统内部错误");
                        }
                    }

                    @Override
                    public void fail(String code, String message) {
                        listener.fail(code, message);
                    }
                });
    }
}
