// Stand-in for Mojang's Brigadier: read-only view of a StringReader, used to give errors a position.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead();

    char peek();
}
