// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A failure the user can fix on a system screen: startResolutionForResult opens it for a result. */
public class ResolvableApiException extends ApiException {
    private final Intent resolucao;

    public ResolvableApiException(int statusCode, Intent resolucao) {
        super(statusCode);
        this.resolucao = resolucao;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolucao, requestCode);
    }
}
