// Stand-in for Mojang's Brigadier: a message whose text is read with getString().
package com.mojang.brigadier;

public interface Message {
    String getString();
}
