/*
 * Exact signed fractions: the sign is kept in _signal and the numerator and "nominator" as
 * non-negative longs. Factor lists for each are built lazily by Prime.factors. Multiplication and
 * division concatenate factor lists, and addition cross-multiplies by factor lists. reduce() then
 * cancels equal entries and recalc() multiplies the lists back into the two longs. Changing either
 * long through its setter drops its cached list so it is rebuilt on next use.
 */
package pt.opensoft.math;

import java.util.ArrayList;
import java.util.List;

/**
 * The following class represents a fraction number.
 */
public class Fraction extends Number implements Comparable
{
	public static final Fraction ZERO = new Fraction( 0, 1 );
	public static final Fraction ONE = new Fraction( 1, 1 );
	
	/**
	 * Mutates and returns a, skipping entries equal to 1. The append wrappers discard the return
	 * value and rely on the cached list being changed in place.
	 */
	protected static List append( List a, List b ) {
		if ( b==null ) return a;
		if ( a==null ) {
			a = new ArrayList( b.size() );
		}
		for (int i = 0; i < b.size(); i++) {
			Long prime = (Long) b.get(i);
			if ( prime.longValue()!=1 ) {
				a.add( prime );
			}
		}
		return a;
	}
	/**
	 * Shallow copy keeps null as null, so a copied fraction still builds its factor lists lazily.
	 */
	protected static List copy( List list ) {
		if ( list==null ) return null;
		if ( list.size()==0 ) return new ArrayList();
		List copy = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			copy.add(list.get(i));
		}
		return copy;
	}
	/**
	 * Removes 1s and cancels each numerator entry against one equal nominator entry.
	 * List.remove(Object) drops the first match, and i-- revisits the shifted index. Example:
	 * [2,2,3] over [2,3,5] becomes [2] over [5]. An emptied list becomes [1].
	 */
	protected static void reduce( List numerators, List nominators ) {
		for (int i = 0; i < numerators.size(); i++) {
			Long prime = (Long) numerators.get(i);
			if ( prime.longValue()==1 ) {
				numerators.remove(i);
				i--;
				continue;
			} else if ( nominators.contains(prime) ) {
				numerators.remove(i);
				i--;
				nominators.remove(prime);
			}
		}
		for (int i = 0; i < numerators.size(); i++) {
			Long prime = (Long) numerators.get(i);
			if ( prime.longValue()==1 && nominators.size()>1 ) {
				numerators.remove(i);
				i--;
			}
		}
		for (int i = 0; i < nominators.size(); i++) {
			Long prime = (Long) nominators.get(i);
			if ( prime.longValue()==1 && nominators.size()>1 ) {
				nominators.remove(i);
				i--;
			}
		}
		if ( numerators.size()==0 ) {
			numerators.add( new Long(1) );
		}
		if ( nominators.size()==0 ) {
			nominators.add( new Long(1) );
		}
	}

	/**
	 * Only carrier of the sign, always ±1. Both setters multiply it, so new Fraction(-1,-2) ends
	 * with sign 1 and value 1/2.
	 */
	protected int _signal = 1;
	protected long _numerator = 0;
	protected long _nominator = 0;
	protected List _numerators = null;
	protected List _nominators = null;
	

	public Fraction( String fraction ) {
		int pos = fraction.indexOf( "/" );
		if ( pos==-1 ) {
			init( Long.parseLong( fraction ), 1, false );
		} else {
			init( Long.parseLong(fraction.substring(0,pos)), Long.parseLong(fraction.substring(pos+1)), false );
		}
	}
	public Fraction( long numerator, long nominator ) {
		init( numerator, nominator, false );
	}
	/**
	 * Both constructors pass reduce=false, so 2/4 is stored as 2/4 until reduce() is called.
	 */
	protected void init( long numerator, long nominator, boolean reduce ) {
		if ( nominator==0 ) {
			throw new ArithmeticException( "division by 0: " + numerator + "/" + nominator );
		}
		setNumerator( numerator );
		setNominator( nominator );
		if ( reduce ) {
			reduce();
		}
	}
	
	protected void appendNumerators( List numerators ) {
		Fraction.append( getNumerators(), numerators );
	}
	protected void appendNominators( List nominators ) {
		Fraction.append( getNominators(), nominators );
	}
	/**
	 * The constructor sees non-negative values and leaves the sign 1, so the sign is copied
	 * explicitly. Lists are copied so that in-place appends on the copy leave this fraction's
	 * caches alone.
	 */
	public Fraction copy() {
		Fraction copy = new Fraction(_numerator,_nominator);
		copy._signal = _signal;
		copy._numerators = Fraction.copy( _numerators );
		copy._nominators = Fraction.copy( _nominators );
		return copy;
	}
	/**
	 * The sign is flipped rather than set, so callers that want a fresh sign reset _signal first,
	 * as add does.
	 */
	protected void setNumerator( long numerator ) {
		if ( _numerator!=numerator ) {
			_numerators = null;
		}
		if ( numerator<0 ) {
			_signal = _signal * -1; 
		}
		_numerator = Math.abs( numerator );
	}
	protected void setNominator( long nominator ) {
		if ( _nominator!=nominator ) {
			_nominators = null;
		}
		if ( nominator<0 ) {
			_signal = _signal * -1; 
		}
		_nominator = Math.abs( nominator );
	}
	public long getNumerator() {
		return _numerator;
	}
	public long getNominator() {
		return _nominator;
	}
	protected int getSignal() {
		return _signal;
	}
	protected List getNumerators() {
		if ( _numerators==null ) {
			_numerators = Prime.factors( _numerator );
		}
		return _numerators;
	}
	protected List getNominators() {
		if ( _nominators==null ) {
			_nominators = Prime.factors( _nominator );
		}
		return _nominators;
	}
	public void factorize() {
		getNumerators();
		getNominators();
	}
	public void reduce() {
		Fraction.reduce( getNumerators(), getNominators() );
		recalc();
	}
	/**
	 * Products use plain long multiplication and wrap beyond long range. The cached lists are left
	 * as they are, so they still match the new values.
	 */
	protected void recalc() {
		List numerators = getNumerators();
		_numerator = 1;
		for (int i = 0; i < numerators.size(); i++) {
			_numerator *= ((Long)numerators.get(i)).longValue();
		}
		List nominators = getNominators();
		_nominator = 1;
		for (int i = 0; i < nominators.size(); i++) {
			_nominator *= ((Long)nominators.get(i)).longValue();
		}
	}
	/**
	 * factorize() fills both caches so the fields can be read directly. Example output: "-(2 * 3)
	 * / 5".
	 */
	public String toFactorizedString() {
		factorize();
		StringBuffer buffer = new StringBuffer("");
		if ( _signal<0 ) {
			buffer.append("-");
		}
		if ( _numerators.size()>1 ) {
			buffer.append("(");
		}
		for (int i = 0; i < _numerators.size(); i++) {
			if ( i>0 ) {
				buffer.append(" * ");
			}
			Long prime = (Long)_numerators.get(i);
			buffer.append(prime.longValue());
		}
		if ( _numerators.size()>1 ) {
			buffer.append(")");
		}
		buffer.append(" / ");
		if ( _nominators.size()>1 ) {
			buffer.append("(");
		}
		for (int i = 0; i < _nominators.size(); i++) {
			if ( i>0 ) {
				buffer.append(" * ");
			}
			Long prime = (Long)_nominators.get(i);
			buffer.append(prime.longValue());
		}
		if ( _nominators.size()>1 ) {
			buffer.append(")");
		}
		return buffer.toString();
	}
	public Fraction add( Fraction fraction ) {
		return add( fraction, 1 );
	}
	/**
	 * For differing nominators, f1 is scaled by d/d, taking the operand's nominator factors. f2
	 * only gets this nominator's factors on its numerator, since only that numerator is read.
	 * Example: 1/2 + 1/3 gives f1=3/6, f2 numerator 2, sum 5, result 5/6.
	 */
	protected Fraction add( Fraction fraction, int signal ) {
		Fraction f1 = copy();
		Fraction f2 = fraction.copy();
		if ( getNominator()!=fraction.getNominator() ) {
			f1.appendNumerators( fraction.getNominators() );
			f1.appendNominators( fraction.getNominators() );
			f1.recalc();
			f2.appendNumerators( getNominators() );
			f2.recalc();
		}
		// The numerators are summed with their signs; setNumerator folds a negative sum into _signal.
		long sum = f1.getSignal()*f1.getNumerator() + signal*f2.getSignal()*f2.getNumerator();
		// The sum already includes f1's sign, so the sign is cleared to let setNumerator derive it
		// from the sum alone.
		f1._signal = 1;
		f1.setNumerator( sum );
		f1.reduce();
		return f1;
	}
	public Fraction subtract( Fraction fraction ) {
		return add( fraction, -1 );
	}
	/**
	 * Example: 2/3 * 3/4 gives [2,3] over [3,2,2], which reduces to [1] over [2], that is 1/2.
	 */
	public Fraction multiply( Fraction fraction ) {
		Fraction result = copy();
		result.appendNumerators( fraction.getNumerators() );
		result.appendNominators( fraction.getNominators() );
		result._signal *= fraction.getSignal();
		result.reduce();
		return result;
	}
	/**
	 * Division multiplies by the operand with its factor lists swapped.
	 */
	public Fraction divide( Fraction fraction ) {
		if ( fraction.isZero() ) {
			throw new ArithmeticException( "division by 0: " + this + " / " + fraction );
		}
		Fraction result = copy();
		result.appendNumerators( fraction.getNominators() );
		result.appendNominators( fraction.getNumerators() );
		result._signal *= fraction.getSignal();
		result.reduce();
		return result;
	}
	/**
	 * Compares magnitudes only, so -3/3 also returns true.
	 */
	public boolean isOne() {
		return getNumerator()==getNominator();
	}
	public boolean isZero() {
		return getNumerator()==0;
	}
	public boolean isPositive() {
		return getSignal()>=0;
	}
	public boolean isNegative() {
		return getSignal()<0;
	}
	public byte byteValue() {
		return (byte)longValue();
	}
	public double doubleValue() {
		return (double)_signal*getNumerator()/getNominator();
	}
	public float floatValue() {
		return (float)_signal*getNumerator()/getNominator();
	}
	public int intValue() {
		return (int)longValue();
	}
	/**
	 * Rounds via Math.round, so 1/2 gives 1 and -1/2 gives 0; the narrower conversions cast this
	 * result.
	 */
	public long longValue() {
		return Math.round( doubleValue() );
	}
	public short shortValue() {
		return (short)longValue();
	}
	/**
	 * Any zero equals any zero regardless of sign or nominator. Equal nominators are compared
	 * directly; otherwise reduced copies are compared.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Fraction)) return false;
		Fraction fraction = (Fraction) obj;
		if ( getNumerator()==0 ) {
			return fraction.getNumerator()==0;
		}
		if ( getNominator()==fraction.getNominator() ) {
			return getNumerator()==fraction.getNumerator() && getSignal()==fraction.getSignal();
		}
		Fraction f1 = copy();
		f1.reduce();
		Fraction f2 = fraction.copy();
		f2.reduce();
		return (f1.getNominator()==f2.getNominator()) && (f1.getNumerator()==f2.getNumerator()) && (f1.getSignal()==f2.getSignal()); 
	}
	/**
	 * Ordered by the sign of the difference as a double; a non-Fraction argument fails the cast.
	 */
	public int compareTo(Object obj) {
		Fraction fraction = subtract( (Fraction)obj );
		double dif = fraction.doubleValue();
		if ( dif>0 ) return 1;
		if ( dif<0 ) return -1;
		return 0;
	}
	public String toString() {
		StringBuffer buffer = new StringBuffer("");
		if ( _signal<0 ) {
			buffer.append("-");
		}
		buffer.append( _numerator );
		buffer.append("/");
		buffer.append( _nominator );
		return buffer.toString();
	}
	/**
	 * Hashes a reduced copy so that values equal under equals, such as 2/4 and 1/2, hash alike;
	 * zero maps to 0.
	 */
	public int hashCode() {
        if ( getNumerator()==0 ) return 0;
        Fraction f = copy();
        f.reduce();
        int result;
        result = f._signal;
        result = 29 * result + (int)(f._numerator ^ (f._numerator >>> 32));
        result = 29 * result + (int)(f._nominator ^ (f._nominator >>> 32));
        return result;
	}
	
	/**
	 * args[0] is the operator and the rest are operands folded left to right. An unrecognised
	 * operator leaves the result unchanged but still prints each step.
	 */
	public static void main( String args[] ) throws Throwable {
		Fraction result = new Fraction(args[1]);
		for (int i = 2; i < args.length; i++) {
			Fraction fraction = new Fraction(args[i]);
			System.out.print( result + " " + args[0] + " " + fraction + " = " );
			if ( args[0].equals("+") ) {
				result = result.add( fraction );
			} else if ( args[0].equals("-") ) {
				result = result.subtract( fraction );
			} else if ( args[0].equals("*") ) {
				result = result.multiply( fraction );
			} else if ( args[0].equals("/") ) {
				result = result.divide( fraction );
			}
			System.out.println( result );
		}
		System.out.println();
		System.out.println( result + " = " + result.toFactorizedString() );
	}
}
