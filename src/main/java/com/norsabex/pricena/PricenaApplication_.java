package com.norsabex.pricena;

import com.norsabex.pricena.properties.AppSettings_;

/**
 * The generated subclass of the @EApplication PricenaApplication: it injects the @Pref field and
 * keeps the instance for the static getInstance().
 */
public final class PricenaApplication_
    extends PricenaApplication
{
    private static PricenaApplication INSTANCE_;

    public static PricenaApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        this.preferences = new AppSettings_(this);
    }
}
