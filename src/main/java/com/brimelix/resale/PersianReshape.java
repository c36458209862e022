package com.brimelix.resale;

/** Held by showItem, which calls nothing on it. */
public class PersianReshape {
}
