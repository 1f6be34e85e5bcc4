/*
 * Content server stand-in op (see contentserver.ContentServer): a monthly ticket vote.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Type 1 votes with one of the account's tickets: accounts hold none, so the answer is 7107 with
 * the ticket on sale (ticketCode, title, subtitle). Type 2 buys that ticket first (billing: 7114
 * unless a test marked it paid) and then votes: the content's ticket count and rank.
 */
public class submitMonthlyTicket extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null || !content.hasAttribute("ticketCode")) {
            return Reply.error("2002");
        }
        String code = content.getAttribute("ticketCode");
        if (!"2".equals(call.param("type"))) {
            return Reply.error("7107").add("contentId", content.getAttribute("id")).add("ticketCode", code)
                    .add("title", content.getAttribute("ticketName"))
                    .add("subtitle", content.getAttribute("ticketPrice"));
        }
        if (!code.equals(call.param("ticketCode")) || !store.isPaid(call.msisdn(), code)) {
            return Reply.error("7114");
        }
        int votes = parse(content.getAttribute("monthlyTickets")) + 1;
        content.setAttribute("monthlyTickets", String.valueOf(votes));
        return Reply.ok().add("contentId", content.getAttribute("id"))
                .add("monthlyTicketValue", String.valueOf(votes)).add("rankValue", "1");
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
