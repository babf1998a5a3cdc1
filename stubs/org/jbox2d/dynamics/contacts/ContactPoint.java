// Stand-in for JBox2D 2.0's ContactPoint: the two shapes of a contact.
package org.jbox2d.dynamics.contacts;

import org.jbox2d.collision.shapes.Shape;

public class ContactPoint {

	/**
	 * Only the shapes are set here; JBox2D's ContactPoint also gives position, normal and
	 * separation.
	 */
	public Shape shape1, shape2;
}
