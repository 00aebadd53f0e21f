package pt.opensoft.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class Prime {
    private Prime() {
    }


    /**
     * Trial division by odd divisors up to the rounded-up square root. Negative input throws; 0
     * and 1 are not prime.
     */
    public static boolean isPrime(long number) {
        if (number < 0)
            throw new IllegalArgumentException("illegal negative number: " + number);
        if (number == 0)
            return false;
        if (number == 1)
            return false;
        if (number == 2) // prime
            return true;
        if (number % 2 == 0) // even
            return false;
        if (number == 3) // prime
            return true;

        // Rounding up keeps an exact root in range: for 25, max is 5, so divisor 5 is still
        // tested.
        final long max = (long) Math.ceil(Math.sqrt(number));
        // iterates over odd numbers
        for (long i = 3; i <= max; i += 2) {
            if (number % i == 0)
                return false;
        }

        return true;
    }

    /**
     * Returns prime factors in ascending order with repeats, e.g. 12 gives [2, 2, 3]. 0 and 1 each
     * give a one-element list of themselves.
     */
    protected static List factors(long number) {
        final List factors = new ArrayList();
        final long max = (long) Math.ceil(Math.sqrt(number));
        // iterates over 2 and then over odd numbers
        for (long i = 2; number > 3 && i <= max; i += 2) {
            while (number % i == 0) {
                factors.add(new Long(i));
                number /= i;
            }
            // Turning 2 into 1 makes the next step 3, so after 2 only odd divisors are tried.
            if (i == 2) { // set to odd
                --i;
            }
        }
        // A remainder above 1 is a prime factor larger than any divisor tried, or the leftover 2
        // or 3.
        if (number > 1)
            factors.add(new Long(number));
        if (number == 1 && factors.size() == 0) // self factor
            factors.add(new Long(number));
        if (number==0) // zero as its own factor
            factors.add(new Long(number));
        return factors;
    }
}
