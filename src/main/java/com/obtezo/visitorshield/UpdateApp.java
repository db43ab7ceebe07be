/*
 * Holds a single int given at construction and exposes it read-only.
 */
package com.obtezo.visitorshield;

public class UpdateApp {
    int later;

    public UpdateApp(int later){
        this.later = later;
    }

    public int getLater() {
        return later;
    }
}
