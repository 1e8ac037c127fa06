/*
 * Retrofit service interface in which each method maps to an HTTP GET and returns a Call that the
 * caller executes or enqueues. Relative paths resolve against the Retrofit instance's base URL,
 * and the last five methods use absolute URLs that replace it. @Query arguments are appended to
 * the query string, and @Path arguments replace the {path} segment, so one method can reach
 * different endpoint files. Several endpoints are shared between methods that differ only in the
 * response type used to parse the body.
 */
package com.calmeto.utility;

import com.calmeto.modal.AccountMessageData;
import com.calmeto.modal.AdultCategories;
import com.calmeto.modal.CategoriesResponse;
import com.calmeto.modal.ChannelResponse;
import com.calmeto.modal.ContentValidationResponse;
import com.calmeto.modal.LoginResponse;
import com.calmeto.modal.MovieResponse;
import com.calmeto.modal.MoviesResponse;
import com.calmeto.modal.SeriesData;
import com.calmeto.modal.SeriesResponse;
import com.calmeto.modal.VersionData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TvAppInterface {

    @GET("version2.php")
    Call<VersionData> getAppVersion();

    /**
     * Sends one query parameter, equipo, carrying the string s.
     */
    @GET("validaidroku.php")
    Call<LoginResponse> validateUser(@Query("equipo") String s);

    @GET("mensaje.php")
    Call<AccountMessageData> getAccountInformation(
            @Query("usera") String usera
    );

    @GET("validapin.php")
    Call<LoginResponse> validateUserPin(
            @Query("usera") String userName
    );

    /**
     * Same endpoint as validateContent, but the response is parsed as a LoginResponse.
     */
    @GET("validador.php")
    Call<LoginResponse> validateUsername(
            @Query("usera") String usera,
            @Query("passa") String passa,
            @Query("equipo") String equipo);

    /**
     * Adds content and type parameters to the same endpoint and parses the reply as a
     * ContentValidationResponse.
     */
    @GET("validador.php")
    Call<ContentValidationResponse> validateContent(
            @Query("equipo") String equipo,
            @Query("username") String username,
            @Query("usera") String usera,
            @Query("passa") String passa,
            @Query("password") String password,
            @Query("pelicula") String pelicula,
            @Query("Tipo") String tipo);

    /**
     * getCanales and getSubCategory have the same signature and response type; the caller's path
     * argument selects the endpoint.
     */
    @GET("{path}")
    Call<CategoriesResponse> getCanales(@Path("path") String path,
                                        @Query("user") String username);


    @GET("{path}")
    Call<CategoriesResponse> getSubCategory(@Path("path") String path,
                                            @Query("user") String username);

    /**
     * Like the category calls, the caller supplies the endpoint through path, but the body is
     * parsed as a MoviesResponse.
     */
    @GET("{path}")
    Call<MoviesResponse> getMovies(@Path("path") String path,
                                   @Query("user") String username);

    @GET("{path}")
    Call<SeriesResponse> getSeries(@Path("path") String path,
                                   @Query("user") String username);


    /**
     * Unlike the other path-based calls, this one sends no user parameter.
     */
    @GET("{path}")
    Call<AdultCategories> getAdultSubCategory(@Path("path") String path);

    @GET("getmovie.php")
    Call<MovieResponse> getMovieDetail(@Query("id") String id);

    @GET("getchannel.php")
    Call<ChannelResponse> getChannelDetail(@Query("id") String id,
                                           @Query("username") String username,
                                           @Query("usera") String usera,
                                           @Query("passa") String passa,
                                           @Query("password") String password);

    @GET("series_byname.php")
    Call<SeriesData> getSeriesDetailByName(@Query("seriename") String seriename);

    /**
     * An absolute URL, so this request ignores the base URL; the body is converted to a plain
     * String.
     */
    @GET("http://203.0.113.10/apk_app/get_tk.php")
    Call<String> getToken();

    @GET("http://203.0.113.10/apk_app/generaxml.php")
    Call<CategoriesResponse> getCategory();

    /**
     * The three search calls send the search text in the genero parameter and differ in endpoint
     * and response type.
     */
    @GET("http://203.0.113.10/apk_app/busquedas.php")
    Call<CategoriesResponse> searchAll(@Query("genero") String search);

    @GET("http://203.0.113.10/apk_app/busca_series_grid.php")
    Call<CategoriesResponse> searchSeries(@Query("genero") String search);

    @GET("http://203.0.113.10/apk_app/busca_peliculas.php")
    Call<MoviesResponse> searchMovies(@Query("genero") String search);
}
