/*
 * A small value object pairing an int kind with a display name; toString returns that name.
 */
package androidx.appcompat.app;

/**
 * A named marker constant, compared by identity. c is the kind given by the holder, and d is the
 * name it shows.
 */
public final class c0_2 {

    public final int c;
    public final String d;

    public c0_2(int kind, String name) {
        this.c = kind;
        this.d = name;
    }

    @Override
    public final String toString() {
        return d;
    }
}
