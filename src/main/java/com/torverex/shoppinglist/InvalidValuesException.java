/*
 * A checked exception that carries only a message about rejected values.
 */
package com.torverex.shoppinglist;

public class InvalidValuesException extends Exception {

	private static final long serialVersionUID = -502898622059759898L;

	public InvalidValuesException(String message) {
		super(message);
	}
}
