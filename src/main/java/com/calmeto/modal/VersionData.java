/*
 * Reads a float from the optional "version" child of a "root" element. When that child is absent,
 * the initial value -10.8f stays in place.
 */
package com.calmeto.modal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "root")
public class VersionData {

    @Element(name = "version", required = false)
    private float version = -10.8f;

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }
}
