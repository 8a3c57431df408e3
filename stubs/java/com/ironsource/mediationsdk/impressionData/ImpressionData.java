// Stand-in for the IronSource SDK: the revenue data of one impression (forAdUnit: a shown stand-in
// ad's, at the price stubs/resources/ad-prices.properties gives its unit).
package com.ironsource.mediationsdk.impressionData;

import com.google.android.gms.ads.AdValue;

import java.util.Arrays;

public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final Double revenue;

    public ImpressionData(String adUnit, String adNetwork, String instanceName, Double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.revenue = revenue;
    }

    /** Stand-in only: a shown ad of this format and unit, at the unit's price (AdValue.price). */
    public static ImpressionData forAdUnit(String adFormat, String adUnitId) {
        String[] price = Arrays.copyOf(AdValue.price(adUnitId), 3);
        return new ImpressionData(adFormat, price[1], price[2], Long.parseLong(price[0]) / 1e6);
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public Double getRevenue() {
        return revenue;
    }
}
