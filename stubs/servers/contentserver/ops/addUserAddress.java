/*
 * Content server stand-in op (see contentserver.ContentServer): adds a recipient address to an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; name, phone, provinceId, cityId, areaId, address, zipCode: 0 with
 * addressId (the account's first address becomes its default); 2006 unknown account; 3011 a field
 * missing or a region unknown.
 */
public class addUserAddress extends Op {

    static final String[] FIELDS = { "name", "phone", "provinceId", "cityId", "areaId", "address", "zipCode" };

    @Override
    public Reply handle(Call call, Store store) {
        String account = Shop.account(call, store);
        if (account == null) {
            return Reply.error("2006");
        }
        if (!valid(call, store)) {
            return Reply.error("3011");
        }
        Element address = store.catalog().createElement("address");
        address.setAttribute("id", Shop.newId(store, "address", "8800"));
        address.setAttribute("msisdn", account);
        for (String field : FIELDS) {
            address.setAttribute(field, call.param(field));
        }
        address.setAttribute("isDefault", Shop.addresses(store, account).isEmpty() ? "1" : "0");
        store.catalog().getDocumentElement().appendChild(address);
        return Reply.ok().add("addressId", address.getAttribute("id"));
    }

    /** Every field given; the province, city and area known (areas may be "" where a city has none). */
    static boolean valid(Call call, Store store) {
        for (String field : FIELDS) {
            if (call.param(field) == null) {
                return false;
            }
        }
        return store.find("province", "id", call.param("provinceId")) != null
                && store.find("city", "id", call.param("cityId")) != null
                && (call.param("areaId").length() == 0 || store.find("area", "id", call.param("areaId")) != null);
    }
}
