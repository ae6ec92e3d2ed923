// Stands in for the Siemens SDK class com.siemens.mp.resource.Resource: getCenterKeyIcon gives the character of a
// built-in centre-key glyph. The phone's glyphs are not known here, so glyph id n is the private-use character
// U+E000 + n (distinct per id; microemu draws no centre-key icon).
package com.siemens.mp.resource;

public class Resource {

	public static char getCenterKeyIcon(int id) {
		return (char) ('\uE000' + id);
	}
}
