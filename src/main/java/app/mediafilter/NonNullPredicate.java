/*
 * A String predicate that accepts every non-null value, including empty strings.
 */
package app.mediafilter;

import java.util.function.Predicate;

public final class NonNullPredicate implements Predicate<String> {

	@Override
	public boolean test(String s) {
		return s != null;
	}

}
