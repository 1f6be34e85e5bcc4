/*
 * Content server stand-in op (see contentserver.ContentServer): the ranks a channel offers.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * channelID: 0 with RankEntryList.RankEntry (id, name, type: 1 rank, 2 category),
 * RankGroupList.RankGroup (id, name, OptionList.Option) and OptionList.Option (id, name); 3020 the
 * channel has no ranks.
 */
public class getRankChannelInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element channel = store.find("rankchannel", "id", call.param("channelID"));
        if (channel == null) {
            return Reply.error("3020");
        }
        StringBuilder entries = new StringBuilder();
        for (Element entry : Shop.children(channel, "rankentry")) {
            entries.append(Shop.wrap("RankEntry", new Shop.Xml().add("id", entry.getAttribute("id"))
                    .add("name", entry.getAttribute("name")).add("type", entry.getAttribute("type")).toString()));
        }
        StringBuilder groups = new StringBuilder();
        for (Element group : Shop.children(channel, "rankgroup")) {
            groups.append(Shop.wrap("RankGroup", new Shop.Xml().add("id", group.getAttribute("id"))
                    .add("name", group.getAttribute("name")).addXml(options(group)).toString()));
        }
        return Reply.ok().addXml(Shop.wrap("RankEntryList", entries.toString()))
                .addXml(Shop.wrap("RankGroupList", groups.toString())).addXml(options(channel));
    }

    private static String options(Element parent) {
        StringBuilder options = new StringBuilder();
        for (Element option : Shop.children(parent, "rankoption")) {
            options.append(Shop.wrap("Option", new Shop.Xml().add("id", option.getAttribute("id"))
                    .add("name", option.getAttribute("name")).toString()));
        }
        return Shop.wrap("OptionList", options.toString());
    }
}
