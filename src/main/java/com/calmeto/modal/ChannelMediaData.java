/*
 * Holds one stream variant of a channel, read from optional attributes of a "media" element. Its
 * quality label, address and bitrate are kept as raw strings, with no parsing or checking.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "media")
public class ChannelMediaData {

    @Attribute(required = false)
    private String streamQuality;
    @Attribute(required = false)
    private String streamUrl;
    @Attribute(required = false)
    private String streamBitrate;

    public String getStreamQuality() {
        return streamQuality;
    }

    public void setStreamQuality(String streamQuality) {
        this.streamQuality = streamQuality;
    }

    public String getStreamBitrate() {
        return streamBitrate;
    }

    public void setStreamBitrate(String streamBitrate) {
        this.streamBitrate = streamBitrate;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Debug text listing all three attributes; an absent one prints as "null".
     */
    @Override
    public String toString() {
        return
                "ClassPojo [" +
                        "streamQuality = " + streamQuality + ", " +
                        "streamUrl = " + streamUrl + ", " +
                        "streamBitrate = " + streamBitrate +
                        "]";
    }
}
