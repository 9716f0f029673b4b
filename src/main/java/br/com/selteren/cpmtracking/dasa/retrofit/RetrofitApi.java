/*
 * Declares the server calls made through ApiUtils. Each method only builds a Call<String>, which
 * the caller runs with execute or enqueue; with ApiUtils, the enqueue callbacks come back on the
 * main thread. The map entries become the form fields one for one, and Retrofit rejects a map that
 * has a null key or value.
 */
package br.com.selteren.cpmtracking.dasa.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The company's server: each call posts its fields as a form to urlDominio + pathMobile +
 * "<method>.php" and reads the answer as text.
 */
public interface RetrofitApi {

    /**
     * FieldMap requires FormUrlEncoded; Retrofit reports a method that lacks it as an error when
     * that method is first used.
     */
    @FormUrlEncoded
    @POST("ativaCel.php")
    Call<String> ativaCel(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("buscaRotas.php")
    Call<String> buscaRotas(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("buscaVersao.php")
    Call<String> buscaVersao(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("buscaPontosEnderecos.php")
    Call<String> buscaPontosEnderecos(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("buscaSolDZero.php")
    Call<String> buscaSolDZero(@FieldMap Map<String, String> dados);

    /**
     * These paths are relative and are resolved against the base URL, which Retrofit requires to
     * end in a slash.
     */
    @FormUrlEncoded
    @POST("iniciarRotaDedicada.php")
    Call<String> iniciarRotaDedicada(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncAssinatura.php")
    Call<String> syncAssinatura(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncColetaInsumo.php")
    Call<String> syncColetaInsumo(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncColetaEtiquetadora.php")
    Call<String> syncColetaEtiquetadora(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncFimJornadaDedicada.php")
    Call<String> syncFimJornadaDedicada(@FieldMap Map<String, String> dados);

    /**
     * The syncMov* calls cover six kinds: Apoio, Privado, Hub, Publico, PublicoCaixa and Insumo.
     */
    @FormUrlEncoded
    @POST("syncMovApoio.php")
    Call<String> syncMovApoio(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncMovPrivado.php")
    Call<String> syncMovPrivado(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncMovHub.php")
    Call<String> syncMovHub(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncMovPublico.php")
    Call<String> syncMovPublico(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncMovPublicoCaixa.php")
    Call<String> syncMovPublicoCaixa(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncMovInsumo.php")
    Call<String> syncMovInsumo(@FieldMap Map<String, String> dados);

    /**
     * The syncDedicado* calls repeat five of those kinds, all but Insumo, each on its own path.
     */
    @FormUrlEncoded
    @POST("syncDedicadoMovApoio.php")
    Call<String> syncDedicadoMovApoio(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncDedicadoMovPrivado.php")
    Call<String> syncDedicadoMovPrivado(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncDedicadoMovHub.php")
    Call<String> syncDedicadoMovHub(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncDedicadoMovPublico.php")
    Call<String> syncDedicadoMovPublico(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncDedicadoMovPublicoCaixa.php")
    Call<String> syncDedicadoMovPublicoCaixa(@FieldMap Map<String, String> dados);

    /**
     * Photo calls are declared like all the others, with form fields in and text out; their longer
     * timeouts come only from building the API with getAPIServiceImg.
     */
    @FormUrlEncoded
    @POST("syncFoto.php")
    Call<String> syncFoto(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncFotoFolha.php")
    Call<String> syncFotoFolha(@FieldMap Map<String, String> dados);

    @FormUrlEncoded
    @POST("syncFormulario.php")
    Call<String> syncFormulario(@FieldMap Map<String, String> dados);
}
