// Stand-in for the base mod's Fizzleable: an entity that a fizzler field destroys.
package net.bridazo.common.entities;

public interface Fizzleable {
    void onTouchingFizzler();
}
