// Stand-in for JBox2D 2.0's ContactListener.
package org.jbox2d.dynamics;

import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

/**
 * Told by World.step about touching shapes: add when two shapes start touching, persist while
 * they touch, remove when they part.
 */
public interface ContactListener {

	void add(ContactPoint point);

	void persist(ContactPoint point);

	void remove(ContactPoint point);

	/**
	 * The stub's World.step never calls this, while JBox2D reports a result for each solved
	 * contact point.
	 */
	void result(ContactResult point);
}
