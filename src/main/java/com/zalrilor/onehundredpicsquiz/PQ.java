package com.zalrilor.onehundredpicsquiz;

/**
 * Holds only a shared log tag.
 */
public class PQ {
    public static final String TAG = "PQ";
}
