/*
 * Holds the app's shared constants: server addresses and endpoint file names, content type
 * strings, intent and preference keys, playback timings, card sizes and media type codes. Some
 * endpoints are full URLs built from BASE_URL or BASE_URL2 when the class loads. Others are bare
 * file names with no base attached.
 */
package com.calmeto.utility;

public class Constants {
    public static final String URL_DUMMY_IMAGE = "https://url.upwork.com/_01dsupOazQmq7D5hlJWtumUs0G3LFfcOWt";
    public static final String BASE_URL = "http://203.0.113.10/apk_app/";
    /**
     * BASE_URL2 holds the same value as BASE_URL; only the adult sub-category endpoint is built
     * from it here.
     */
    public static final String BASE_URL2 = "http://203.0.113.10/apk_app/";
    public static final String URL_VALIDATE_USER = "validaidroku.php";
    public static final String URL_VALIDATE_PIN = "validapin.php";
    /**
     * URL_VALIDATE_USERNAME and URL_CONTENT_VALIDATOR name the same file.
     */
    public static final String URL_VALIDATE_USERNAME = "validador.php";
    public static final String URL_CONTENT_VALIDATOR = "validador.php";
    public static final String URL_USER_ACCOUNT_INFORMATION = "mensaje.php";

    public static final  String URL_GET_TOKEN = BASE_URL+"get_tk.php";

    public static final String URL_CATEGORY = BASE_URL+"generaxml.php";

    public static final String URL_SERIES_BY_NAME = "series_byname.php";

    public static final String URL_CHANNEL_DETAIL = "getchannel.php";
    public static final String URL_MOVIE_DETAIL = "getmovie.php";

    public static final String URL_ADULT_SUB_CATEGORIES = BASE_URL2+"index_adult_apk.php";

    public static final String URL_SEARCH_ALL = BASE_URL + "busquedas.php";
    public static final String URL_SEARCH_MOVIES = BASE_URL + "busca_peliculas.php";
    public static final String URL_SEARCH_SERIES = BASE_URL + "busca_series_grid.php";
    public static final String URL_APP_VERSION = "version2.php";
    public static final String STORAGE_FOLDER_NAME = "jodatv";
    public static final String UPDATE_APP_URL = "http://update.example/app.apk";


    public static final String TYPO_MOVIES = "movies";
    public static final String TYPO_TV_SHOWS = "tvshows";
    public static final String TYPO_CHANNEL = "canales";
    public static final String TYPO_ADULT = "adultos";
    /**
     * TYPO_SERIES and TYPE_CONTENT_SHOW share the value "Serie", so both match the same string.
     */
    public static final String TYPO_SERIES = "Serie";

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_SELECTED_FOLDER = "key_selected_folder";
    public static final String KEY_SELECTED_GROUP= "key_selected_group";
    public static final String PREFS_TOKEN= "prefs_token";

    public static final String START_APP_UPDATE_DOWNLOAD= "com.jodatvstartDownload";

    public static final String ACTION_UPDATE_ADULT_SECTION= "update_adult_section";


    public static final String TYPE_CONTENT_CHANNEL = "Channel";
    public static final String TYPE_CONTENT_MOVIE = "Pelicula";
    public static final String TYPE_CONTENT_SHOW = "Serie";

    /**
     * The seek step is 150000 ms, two and a half minutes, and the test player screen uses it for
     * both forward and backward seeks.
     */
    public static final int TIME_SEEK_FORWARD = 150000;
    /**
     * 10000 ms here and 600000 ms below are 10 seconds and 10 minutes.
     */
    public static final  int TIME_DELAY_VIDEO_RESUME = 10000 ;
    public static final  int MIN_TIME_FOR_VIDEO_RESUME_PLAY = 600000 ;
    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes. CurrentSession waits this long before
     * broadcasting the adult-section update and clearing isPinEntered.
     */
    public static final long TIME_RE_ENTER_PIN = 5 * 60 * 1000; // 1 min =  1 * 60 * 1000 ms


    public static  final  int CARD_WIDTH_HORIZONTAL_CONTENT = 450 ;
    /**
     * Keeps a 5:3 shape with integer math: 450 * 3 / 5 = 270, with the multiplication done before
     * the division.
     */
    public static  final  int CARD_HEIGHT_HORIZONTAL_CONTENT= CARD_WIDTH_HORIZONTAL_CONTENT *3/5 ;
    public static  final  int CARD_WIDTH_VERTICAL_CONTENT = 270 ;
    /**
     * Portrait card at 2:3: 270 * 3 / 2 = 405.
     */
    public static  final  int CARD_HEIGHT_VERTICAL_CONTENT= CARD_WIDTH_VERTICAL_CONTENT *3/2 ;
    public static  final  int CARD_HEIGHT_TEXT_CONTENT= 62 ;


    /**
     * Media type codes run from 0 to 5, with 0 covering all types.
     */
    public static final int MEDIA_TYPE_ALL = 0 ;
    public static final int MEDIA_TYPE_MOVIES = 1 ;
    public static final int MEDIA_TYPE_EPISODE = 2 ;
    public static final int MEDIA_TYPE_CHANNEL = 3 ;
    public static final int MEDIA_TYPE_SERIES = 4 ;
    public static final int MEDIA_TYPE_ADULT = 5 ;


    /**
     * Returns STORAGE_FOLDER_NAME unchanged.
     */
    public static String getVideoFileStorageFolderName() {
        return Constants.STORAGE_FOLDER_NAME ;
    }
}
