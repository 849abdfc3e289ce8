// Stand-in for Mojang's DataFixerUpper Type: only named as a parameter type (always passed null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
