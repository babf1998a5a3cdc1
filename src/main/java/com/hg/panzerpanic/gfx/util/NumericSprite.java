package com.hg.panzerpanic.gfx.util;

/**
 * RenderThread only declares a field of this type.
 */
public class NumericSprite {
}
