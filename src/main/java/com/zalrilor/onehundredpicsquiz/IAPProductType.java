package com.zalrilor.onehundredpicsquiz;

/**
 * Kind of an in-app product; every product the store lists is consumed after purchase.
 */
public enum IAPProductType {
    /**
     * This is the sole constant, so every IAPProduct has this type or null.
     */
    CONSUMABLE
}
