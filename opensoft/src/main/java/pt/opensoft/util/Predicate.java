/*
 * Tests one object and answers whether it meets a condition.
 */
package pt.opensoft.util;

public interface Predicate
{
	public boolean evaluate(Object obj);
}
