package pt.opensoft.math;

import pt.opensoft.util.StringUtil;

/**
 * Fixed point number, held as a long value plus a number of decimal places.
 */
public class BigNumber
{
	/**
	 * Used by default for parsing and toString(). toXml() always uses '.' instead.
	 */
	protected static final char DECIMAL_SEPARATOR = ',';
	
	/**
	 * Unscaled value: the number is _value / 10^_decimalPlaces, so 12345 with 2 places is 123,45.
	 */
	protected long _value;
	protected int _decimalPlaces;
	protected char _decimalSeparator = DECIMAL_SEPARATOR;
	/**
	 * When set, toFLV() prefixes non-negative results with '+', which takes one position of the
	 * width.
	 */
	protected boolean _explicitSignal = false;

	/**
	 * No parse needed
	 * @param value value to be hold by this object
	 */
	public BigNumber( long value ) {
		setValue( value );
	}
	/**
	 * No parse needed, with a special decimal separator
	 * @param value value to be hold by this object
	 * @param decimalSeparator special decimal separator
	 */
	public BigNumber( long value, char decimalSeparator ) {
		setValue( value );
		_decimalSeparator = decimalSeparator;
	}
	/**
	 * Traditional constructor
	 * @param number input string
	 * @throws InvalidNumberException if the number contains more than one decimal separator,
	 * 									or it is not an integer
	 */
	public BigNumber( String number ) {
		parse( number );
	}
	/**
	 * Supports a special decimal separator
	 * @param number input string
	 * @param decimalSeparator special decimal separator
	 * @throws InvalidNumberException if the number contains more than one decimal separator,
	 * 									or it is not an integer
	 */
	public BigNumber( String number, char decimalSeparator ) {
		_decimalSeparator = decimalSeparator;
		parse( number );
	}
	
	public void setExplicitSignal( boolean explicitSignal ) {
		_explicitSignal = explicitSignal;
	}
	
	/**
	 * Supports direct setting of value and precision. 
	 * @param number unscaled input string
	 * @param precision precision of the number
	 * 
	 * 	 <li>E.g: <code>new BigNumber("0012",2)</code>, or <code>new BigNumber("000",3)</code>
	 */
	public BigNumber( String number, int precision ) {
		// No separator is parsed here. The string is the unscaled value, so ("0012",2) gives 0,12.
		try {
			// A single leading '+' is dropped. A '-' is left for Long.parseLong.
			if ( number!=null && number.startsWith("+") ) {
				number = number.substring(1);
			}
			_value = Long.parseLong(number);
		} catch ( NumberFormatException ex ) {
            throw new InvalidNumberException("Number is not valid:"+number);
		}
		_decimalPlaces = precision;
	}
	protected void parse( String number ) {
		// Null yields 0 with no decimal places instead of failing.
		if (null == number) {
			_value = 0L; // default value
			_decimalPlaces = 0;
			return;
		}
		number = number.trim();
		int idx = number.indexOf( _decimalSeparator );
		// With no separator idx is -1, so this searches the whole string and still finds none.
		if ( number.substring( idx+1 ).indexOf( _decimalSeparator )!=-1 ) {
            throw new InvalidNumberException("Number contains more than one decimal separator:"+number);
		}
		// "12," is rejected, while ",5" passes and parses as 5 with one place, that is 0,5.
		if ( idx==number.length()-1 ) {
            throw new InvalidNumberException("Number cannot end with a decimal separator:"+number);
		}
		String numberWithoutDecimalSeparator;
		if ( idx != -1 ) {
			numberWithoutDecimalSeparator = number.substring( 0, idx ) + number.substring( idx+1, number.length() );
			// The digits after the separator set the scale: "-12,345" gives _value -12345 with 3
			// places.
			_decimalPlaces = number.length() - idx - 1;
		} else {
			numberWithoutDecimalSeparator = number;
			_decimalPlaces = 0;
		}
		try {
			if ( numberWithoutDecimalSeparator!=null && numberWithoutDecimalSeparator.startsWith("+") ) {
				numberWithoutDecimalSeparator = numberWithoutDecimalSeparator.substring(1);
			}
			// Values outside the long range fail here as InvalidNumberException.
			_value = Long.parseLong( numberWithoutDecimalSeparator );
		} catch ( NumberFormatException ex ) {
            throw new InvalidNumberException("Number is not valid:"+number);
		}
	}
	public int getPrecision() {
		return _decimalPlaces;
	}
	public long getValue() {
		return _value;
	}
	public void setPrecision( int decimalPlaces ) {
		_decimalPlaces = decimalPlaces;
	}
	public void setValue( long value ) {
		_value = value;
	}
	public void setValue( String value ) {
		parse( value );
	}
	
	public String toString() {
		return toString( _decimalSeparator );
	}
	public String toString( char decimalSeparator ) {
		if ( _decimalPlaces>0 ) {
			// Value 5 with 2 places prints 0,05, and -5 with 2 places prints -0,05.
			String decimalPart = getDecimalPart().equals("")?"0":getDecimalPart();
			String integerPart = getIntegerPart().equals("")?"0":getIntegerPart();
			return integerPart + decimalSeparator + decimalPart;
		} else {
			// With no decimal places the unscaled value is printed without a separator.
			return _value + "";
		}
	}
	public String toXml() {
		return toString('.');
	}
    /**
     * Formats the object as Number
     * @return Returns the value formatted as a number
     */
    public String format() {
    	// Only the integer part is grouped, with '.' every three digits. 1234567 with 2 places
    	// gives 12.345,67.
    	String value = getIntegerPart();
		StringBuffer buffer = new StringBuffer();
		
		//Parse the value from right to left, dividing it into slices of 3 digits
		int currentIdx = value.length()-1, ternoIdx = 0;
		while ( currentIdx>2 ) {
			for (ternoIdx = 0; ternoIdx < 3; ternoIdx++) {
				buffer.append(value.charAt(currentIdx));
				currentIdx--;
			}
			// No group dot is placed before a leading sign, so -123456 gives -123.456.
			if ( value.charAt(currentIdx)!='-' && value.charAt(currentIdx)!='+' ) {
				buffer.append(".");
			}
		}
		// Handle the remainer
		while ( currentIdx>=0 ) {
			buffer.append(value.charAt(currentIdx));
			currentIdx--;
		}
		
		String decimalPart = getDecimalPart();
		if ( !decimalPart.equals("") ) {
			return buffer.reverse().toString() + _decimalSeparator + decimalPart;
		} else {
			return buffer.reverse().toString();
		}
    }
	/**
	 * Asume o decimal separator vazio
	 * @param length tamanho do float 
	 * @param precision precisão do float
	 * @return string formatada para floating point values
	 */
	public String toFLV( int length, int precision ) {
		return toFLV( length, precision, (char)-1 );
	}
	/**
	 * Fixed length representation; (char)-1 as decimal separator means no separator.
	 * @param length
	 * @param precision
	 * @param decimalSeparator
	 * @return
	 */
	public String toFLV( int length, int precision, char decimalSeparator ) {
		String flv;
		// Trailing fraction zeros don't count against precision, so 1,500 fits precision 1.
		String decimalPart = StringUtil.trimRight( getDecimalPart(), '0' );
		if ( decimalPart.length()>precision ) {
            throw new InvalidNumberException("Trying to cut precision: some digits would be lost: "+toString());
		}
		decimalPart = StringUtil.appendChars( decimalPart, '0', precision ); 
		// (char)-1 means no separator. When present, the separator counts toward length.
		if ( decimalSeparator!=(char)-1 && !StringUtil.isEmpty(decimalPart) ) {
			flv = getIntegerPart() + decimalSeparator + decimalPart;
		} else {
			flv = getIntegerPart() + decimalPart;
		}
		if ( flv.length()>length || ( _explicitSignal && !flv.startsWith("-") && flv.length()>length-1 ) ) {
            throw new InvalidNumberException("Trying to cut precision: some digits would be lost: "+toString());
		}
		// The sign stays in front of the zero padding and uses one length position. 12,5 at length
		// 6, precision 2 with no separator gives 001250, and -12,5 gives -01250.
		if ( flv.startsWith("-") ) {
			return "-" + StringUtil.prependChars( flv.substring(1), '0', length-1 );
		} else {
			if ( _explicitSignal ) {
				return "+" + StringUtil.prependChars( flv, '0', length-1 );
			} else {
				return StringUtil.prependChars( flv, '0', length );
			}
		}
	}
	/**
	 * Converts the given big number to a double (standard Java conversion tools)
	 * @return Corresponding double instance
	 */
	public Double getDouble() {
		// Built from the '.' form because Double's parser does not accept a comma.
		return new Double( toString('.') );
	}
	
	protected String getDecimalPart() {
		if ( _decimalPlaces==0 ) return "";
		String numberWithoutDecimalSeparator;
		// Digits come from the absolute value, so the sign appears only in the integer part.
		if ( _value<0 ) {
			numberWithoutDecimalSeparator = (_value*-1) + "";
		} else {
			numberWithoutDecimalSeparator = _value + "";
		}
		// Padding to _decimalPlaces keeps leading fraction zeros: 5 with 3 places gives 005.
		numberWithoutDecimalSeparator = StringUtil.prependChars( numberWithoutDecimalSeparator, '0', _decimalPlaces );
		numberWithoutDecimalSeparator = numberWithoutDecimalSeparator.substring( numberWithoutDecimalSeparator.length()-_decimalPlaces );
		return numberWithoutDecimalSeparator;
	}
	protected String getIntegerPart() {
		String numberWithoutDecimalSeparator;
		String signal = "";
		if ( _value<0 ) {
			numberWithoutDecimalSeparator = (_value*-1) + "";
			signal  = "-";
		} else {
			numberWithoutDecimalSeparator = _value + "";
		}
		// Padding to _decimalPlaces+1 leaves at least one integer digit: 5 with 2 places gives 0.
		numberWithoutDecimalSeparator = StringUtil.prependChars( numberWithoutDecimalSeparator, '0', _decimalPlaces+1 );
		return signal + numberWithoutDecimalSeparator.substring( 0, numberWithoutDecimalSeparator.length()-_decimalPlaces );
	}
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BigNumber)) return false;
		BigNumber bigNumber = (BigNumber) o;
		if (_decimalPlaces != bigNumber._decimalPlaces) return false;
		// Scale and separator are part of equality, so 1,50 and 1,5 are unequal, and so are equal
		// values with different separators.
		if (_decimalSeparator != bigNumber._decimalSeparator) return false;
		if (_value != bigNumber._value) return false;
		return true;
	}
	public int hashCode() {
        int result;
        result = (int)(_value ^ (_value >>> 32));
        result = 29 * result + _decimalPlaces;
        result = 29 * result + (int)_decimalSeparator;
        return result;
	}
}
