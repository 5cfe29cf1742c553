package com.norsabex.pricena;

import android.content.Context;
import android.content.Intent;
import com.norsabex.pricena.properties.AppSettings_;

public final class GPSCheck_
    extends GPSCheck
{


    private void init_(Context context) {
        this.preferences = new AppSettings_(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }
}
