/* Stand-in for the common PaginationResult: one page of the results of a search. */
package pl.edu.sybeto.yadda.common.pagination;

import java.util.List;

/**
 * A page of results.
 */
public class PaginationResult<T> {

	private final List<T> results;

	public PaginationResult(List<T> results) {
		this.results = results;
	}

	public List<T> getResults() {
		return results;
	}
}
