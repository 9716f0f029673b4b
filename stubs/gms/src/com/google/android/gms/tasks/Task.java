// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that is already complete: listeners run on the main thread, as the real ones do. */
public class Task<T> {
    private final T resultado;
    private final Exception erro;

    public Task(T resultado, Exception erro) {
        this.resultado = resultado;
        this.erro = erro;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (erro == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(resultado));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (erro != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(erro));
        return this;
    }

    /** Nothing here cancels a task. */
    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
