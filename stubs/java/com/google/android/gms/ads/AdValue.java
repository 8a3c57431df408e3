// Stand-in for Google Mobile Ads (AdMob): the value of a paid impression. Also the one place the
// ad stand-ins (AdMob, LevelPlay/IronSource) read what a shown ad earns: price(), from
// stubs/resources/ad-prices.properties.
package com.google.android.gms.ads;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AdValue {
    private static Properties prices = null;

    private final int precisionType;
    private final long valueMicros;

    public AdValue(int precisionType, long valueMicros) {
        this.precisionType = precisionType;
        this.valueMicros = valueMicros;
    }

    /**
     * Stand-in only: the fields ad-prices.properties gives an ad unit: value in micros, then the
     * precision type (AdMob) or network and instance name (LevelPlay). An unlisted unit earns {"0"}.
     */
    public static synchronized String[] price(String adUnitId) {
        if (prices == null) {
            prices = new Properties();
            try (InputStream in = AdValue.class.getResourceAsStream("/ad-prices.properties")) {
                prices.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return prices.getProperty(adUnitId, "0").split(",");
    }

    /** Stand-in only: what a shown AdMob ad of this unit earns (unknown precision if unlisted). */
    public static AdValue forAdUnit(String adUnitId) {
        String[] price = price(adUnitId);
        return new AdValue(price.length > 1 ? Integer.parseInt(price[1]) : 0, Long.parseLong(price[0]));
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
