// Stand-in for JBox2D 2.0's ContactResult (the game reads nothing from it).
package org.jbox2d.dynamics.contacts;

/**
 * Empty here; JBox2D's ContactResult carries the shapes, position, normal and impulses.
 */
public class ContactResult {
}
