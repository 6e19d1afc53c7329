package com.renraro.version.exception;

/**
 * A request that did not bring back an answer: no connection, an I/O error or a status other than 2xx.
 */
public class MbaException extends Exception {

	private static final long serialVersionUID = 1L;

	public MbaException(String message) {
		super(message);
	}

	public MbaException(Throwable cause) {
		super(cause);
	}
}
