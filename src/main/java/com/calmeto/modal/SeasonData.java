/*
 * Simple XML model of a Temporada element, made of an optional name attribute and its episode
 * children.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One season of a series with its inline "capitulo" episodes.
 */
@Root(name = "Temporada")
public class SeasonData implements Serializable {

    @Attribute(required = false)
    private String name;

    /**
     * Episodes appear inline under Temporada; when there are none, the list keeps its initial
     * empty value.
     */
    @ElementList(inline = true, entry = "capitulo", required = false)
    private List<EpisodeData> episodes = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<EpisodeData> getEpisodes() {
        return episodes;
    }
}
