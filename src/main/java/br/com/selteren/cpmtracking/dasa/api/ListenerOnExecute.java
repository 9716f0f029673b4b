/*
 * Callbacks that the API tasks use to report progress and results.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.os.Bundle;

public interface ListenerOnExecute {
    void onFinish(Bundle data);
    void onLoading(Bundle data);
}
