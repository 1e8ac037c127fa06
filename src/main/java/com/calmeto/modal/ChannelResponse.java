/*
 * Root of a "channel" XML document: each inline "item" child becomes a ChannelData in channelData.
 * The list is initialised empty, so getChannelData returns a non-null list on an instance that was
 * never parsed.
 */
package com.calmeto.modal;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "channel")
public class ChannelResponse {

    @ElementList(inline = true, name = "item")
    private List<ChannelData> channelData = new ArrayList<>();

    public List<ChannelData> getChannelData() {
        return channelData;
    }

    public void setChannelData(List<ChannelData> channelData) {
        this.channelData = channelData;
    }

    @Override
    public String toString() {
        return
                "ClassPojo [" +
                        "channelData = " + channelData +
                        "]";
    }

}
