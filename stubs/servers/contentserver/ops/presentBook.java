/*
 * Content server stand-in op (see contentserver.ContentServer): giving a book to another phone
 * number (the giver pays; billing: unpaid unless a test marks it paid).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.List;

/**
 * contentId alone: the offer, as GetPresentBookInfoRsp description. With presentMsisdn (one
 * number) and presentMessage: the gift, as PresentBookReqRsp with ResultList/Result/resultCode and
 * a description; 0 kept as &lt;present id msisdn contentId receiver&gt;message&lt;/present&gt;;
 * 7131 a wrong or second number; 2053 a priced book the giver has not paid (Store.isPaid of the
 * content); 2006 unknown account; 3101 unknown content.
 */
public class presentBook extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        int price = content == null ? 0 : Integer.parseInt("0" + content.getAttribute("price"));
        if (call.param("presentMsisdn") == null) {
            if (content == null) {
                return Reply.error("3101").as("GetPresentBookInfoRsp").add("description", "没有这本书");
            }
            String fee = price == 0 ? "免费" : (price / 100) + "." + String.format("%02d", price % 100) + "元";
            return Reply.ok().as("GetPresentBookInfoRsp").add("description",
                    "赠送《" + content.getAttribute("name") + "》，" + fee + "，由您支付。");
        }
        String msisdn = Social.account(store, call);
        List<String> numbers = Social.numbers(call.param("presentMsisdn"));
        if (msisdn == null) {
            return result("2006", "请先登录");
        }
        if (content == null) {
            return result("3101", "没有这本书");
        }
        if (numbers == null || numbers.size() != 1) {
            return result("7131", "请填写一个正确的手机号码");
        }
        if (price > 0 && !store.isPaid(msisdn, content.getAttribute("id"))) {
            return result("2053", "余额不足，赠送未完成");
        }
        Element present = Social.add(store, "present", msisdn, content.getAttribute("id"));
        present.setAttribute("receiver", numbers.get(0));
        present.setTextContent(call.param("presentMessage") == null ? "" : call.param("presentMessage"));
        return result("0", "《" + content.getAttribute("name") + "》已赠送给" + numbers.get(0));
    }

    private static Reply result(String code, String description) {
        return new Reply(code).as("PresentBookReqRsp")
                .addXml("<ResultList><Result><resultCode>" + code + "</resultCode></Result></ResultList>")
                .add("description", description);
    }
}
