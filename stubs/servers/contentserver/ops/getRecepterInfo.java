/*
 * Content server stand-in op (see contentserver.ContentServer): the regions a cp delivers to.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * cpId, provinceId, cityId (all optional; every cp delivers everywhere): 0 with ProvinceList.Province
 * (provinceId, provinceName, CityList.City (cityId, cityName, AreaList.Area (areaId, areaName))).
 */
public class getRecepterInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        StringBuilder provinces = new StringBuilder();
        for (Element province : store.all("province")) {
            StringBuilder cities = new StringBuilder();
            for (Element city : Shop.children(province, "city")) {
                StringBuilder areas = new StringBuilder();
                for (Element area : Shop.children(city, "area")) {
                    areas.append(Shop.wrap("Area", new Shop.Xml().add("areaId", area.getAttribute("id"))
                            .add("areaName", area.getAttribute("name")).toString()));
                }
                cities.append(Shop.wrap("City", new Shop.Xml().add("cityId", city.getAttribute("id"))
                        .add("cityName", city.getAttribute("name")).addXml(Shop.wrap("AreaList", areas.toString()))
                        .toString()));
            }
            provinces.append(Shop.wrap("Province", new Shop.Xml().add("provinceId", province.getAttribute("id"))
                    .add("provinceName", province.getAttribute("name"))
                    .addXml(Shop.wrap("CityList", cities.toString())).toString()));
        }
        return Reply.ok().addXml(Shop.wrap("ProvinceList", provinces.toString()));
    }
}
