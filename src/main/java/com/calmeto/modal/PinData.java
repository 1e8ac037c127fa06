package com.calmeto.modal;

/**
 * One number button of the PIN pad.
 */
public class PinData {
    private final int no;

    public PinData(int no) {
        this.no = no;
    }

    public int getNo() {
        return no;
    }
}
