/*
 * Maps a Simple XML "result" element describing account status into fields. getContent joins the
 * non-null text fields into one newline-separated block, while the title and the active flag are
 * read on their own.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class AccountMessageData {

    @Element(name = "Activo")
    private int active;

    @Element(name = "Mensaje")
    private String message;

    @Element(name = "titulo")
    private String titulo;

    @Element(name = "notas")
    private String notes;

    @Element(name = "UltimaFecha")
    private String ultimaFecha;

    @Element(name = "totalcapitulos")
    private String totalChannel;

    @Element(name = "totalseries")
    private String totalSeries;

    @Element(name = "totalmovies")
    private String totalMovies;

    @Element
    private String user;

    /**
     * Appends fields in a fixed order: user, movies total, chapters total, series total, last
     * date, message, notes. Each present field adds its value plus a trailing newline, so with
     * only user "u1" and message "ok" the result is "u1\nok\n", and with none it is the empty
     * string.
     */
    public String getContent() {
        StringBuilder content = new StringBuilder();

        if (user != null) {
            content
                    .append(user)
                    .append("\n");
        }

        if (totalMovies != null) {
            content
                    .append(totalMovies)
                    .append("\n");
        }

        if (totalChannel != null) {
            content
                    .append(totalChannel)
                    .append("\n");
        }
        if (totalSeries != null) {
            content
                    .append(totalSeries)
                    .append("\n");
        }

        if (ultimaFecha != null) {
            content
                    .append(ultimaFecha)
                    .append("\n");
        }

        if (message != null) {
            content
                    .append(message)
                    .append("\n");
        }

        if (notes != null) {
            content
                    .append(notes)
                    .append("\n");
        }
        return content.toString();
    }

    public String getTitulo() {
        return titulo;
    }

    public int getActive() {
        return active;
    }

    public String getMessage() {
        return message;
    }
}
