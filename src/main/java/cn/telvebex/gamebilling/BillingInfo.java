/*
 * Describes one purchasable item with its name, id, channel and price, and checks whether it is
 * complete enough for SMS or network billing.
 */
package cn.telvebex.gamebilling;

import android.text.TextUtils;
import android.util.Log;

public final class BillingInfo {

    public String productId;
    public String productName;
    public String channelId;
    public Integer price;

    public BillingInfo(String productName, String productId, String channelId, int price) {
        this.productId = null;
        this.productName = null;
        this.channelId = null;
        // The fields are reset, logged and then assigned from the arguments, so the final values
        // always equal the inputs.
        this.price = -1;
        Log.i("BillingInfo", new StringBuilder().append(productName).append(" ").append(productId)
                .append(" ").append(channelId).append(" ").append(price).toString());
        this.productId = productId;
        this.productName = productName;
        this.channelId = channelId;
        this.price = price;
    }

    public final boolean isSmsValid() {
        // SMS billing needs a non-null positive price and a non-empty name and channel; the
        // product id is not checked here.
        return (this.price != null) && (this.price.intValue() > 0)
                && (!TextUtils.isEmpty(this.productName)) && (!TextUtils.isEmpty(this.channelId));
    }

    public final boolean isNetValid() {
        // Network billing only needs a non-empty product id.
        return !TextUtils.isEmpty(this.productId);
    }

}
