/*
 * Model of a tag that carries only its name, exposed read-only through getName.
 */
package com.ixbenia.model;

public class Tag {

	private String name;
	public String getName() { return this.name; }

}
