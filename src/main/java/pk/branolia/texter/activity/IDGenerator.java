/*
 * Hands out increasing int values starting at 0, and getAndIncrement gives concurrent callers
 * distinct values.
 */
package pk.branolia.texter.activity;

import java.util.concurrent.atomic.AtomicInteger;

class IDGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    public static int nextValue() {
        return counter.getAndIncrement();
    }
};
