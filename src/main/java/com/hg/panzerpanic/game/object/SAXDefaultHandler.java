/*
 * SAX callbacks that turn a plist of outlines into float arrays in Debris's two tables. characters
 * gathers the text of each element; endElement then remembers a key, switching the target table
 * when the key is a section name, appends each real or integer to values, and on a closing array
 * stores the collected numbers under the last key. table, key and values carry over between
 * callbacks, so they rely on the parser's document order.
 */
package com.hg.panzerpanic.game.object;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads shapes.plist: the top-level keys "wrecks" and "obstacles" each hold a dict of outlines
 * (name -> array of reals x0,y0,x1,y1,... in pixels), which go into Debris.wrecks and
 * Debris.obstacles.
 */
public class SAXDefaultHandler extends DefaultHandler {

	/** Table that the outlines read now go into */
	private Hashtable<String, float[]> table;
	/** Last key read */
	private String key;
	/** Numbers of the current array */
	private Vector<Float> values = new Vector<Float>(16);
	private StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// The text is cleared on every opening tag, so a closing tag only sees the text of that
		// element and not the whitespace between tags.
		text.setLength(0);
		if (qName.equals("array")) {
			// Each array starts with no numbers, so outlines never share values.
			values.removeAllElements();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("key")) {
			key = text.toString().trim();
			// Top-level keys choose the table, the keys inside name the outlines.
			if (key.equals("wrecks")) {
				table = Debris.wrecks;
			} else if (key.equals("obstacles")) {
				table = Debris.obstacles;
			}
		} else if (qName.equals("real") || qName.equals("integer")) {
			values.addElement(Float.valueOf(text.toString().trim()));
		} else if (qName.equals("array")) {
			float[] shape = new float[values.size()];
			for (int i = 0; i < shape.length; i++) {
				shape[i] = values.elementAt(i);
			}
			// key is the outline name read just before this array, for example a wreck's name
			// inside the wrecks dict.
			table.put(key, shape);
		}
	}
}
