package br.com.selteren.cpmtracking.dasa.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import br.com.selteren.cpmtracking.dasa.R;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the RetrofitApi on urlDominio + pathMobile. Callbacks run on the main thread, as on a
 * device, because the screens touch their views in them. getAPIServiceImg waits longer, for the
 * image parts.
 */
public class ApiUtils {

    public static RetrofitApi getAPIService(Context context) {
        return criar(context, 30);
    }

    public static RetrofitApi getAPIServiceImg(Context context) {
        return criar(context, 120);
    }

    private static RetrofitApi criar(Context context, int segundos) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(segundos, TimeUnit.SECONDS)
                .readTimeout(segundos, TimeUnit.SECONDS)
                .writeTimeout(segundos, TimeUnit.SECONDS)
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.urlDominio) + context.getString(R.string.pathMobile))
                .client(client)
                .callbackExecutor(main::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(RetrofitApi.class);
    }
}
