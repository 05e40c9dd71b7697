/*
 * Holds a lounge entry in public fields. The no-argument constructor leaves every field at its
 * default, and getLoungeId returns loungeNo under another name.
 */
package com.naver.plug.moot.model.lounge;

/**
 * A lounge (a language channel of the community) as the lounge list gives it.
 */
public class Lounge {
    public int loungeNo;
    public String regionName;
    public String coverUrl;

    public Lounge() {
    }

    public Lounge(int loungeNo) {
        this.loungeNo = loungeNo;
    }

    public int getLoungeId() {
        return loungeNo;
    }
}
