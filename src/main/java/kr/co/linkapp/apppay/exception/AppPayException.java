/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package kr.co.linkapp.apppay.exception;

/**
 * Thrown when the app cannot store or change a transaction in its own database.
 */
public class AppPayException extends Exception {
	public AppPayException(String message) {
		super(message);
	}
}
