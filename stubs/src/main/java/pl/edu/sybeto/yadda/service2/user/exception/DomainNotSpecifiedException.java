/* Stand-in for the user catalog's DomainNotSpecifiedException: a call that needs a domain got none. */
package pl.edu.sybeto.yadda.service2.user.exception;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;

/**
 * Thrown when a user catalog call needs a domain and none is given.
 */
public class DomainNotSpecifiedException extends ServiceException {

	private static final long serialVersionUID = 1L;

	public DomainNotSpecifiedException(String message) {
		super(message);
	}
}
