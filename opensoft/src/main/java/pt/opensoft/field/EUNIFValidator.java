/*
 * Checks EU VAT numbers by handing them to per-country ValidationRoutine objects from the VIES
 * common library, kept in VALIDATORS keyed by a two-letter code. testCountryNif looks up the
 * routine for a given country code, and each testVat method is a fixed-code shortcut to it.
 * validate instead finds the country by scanning the number's own prefix. For FI, LU and BG the
 * routine is wrapped so that null, empty or all-zero input is rejected before the library check
 * runs.
 */
package pt.opensoft.field;

import cec.taxud.fiscalis.vies.common.vat.CheckVat_AT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_BE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_BG;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_CY;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_CZ;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_DE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_DK;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_EE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_EL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_ES;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_FI;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_FR;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_GB;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_HU;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_IE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_IT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LU;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_LV;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_MT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_NL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_PL;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_PT;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_RO;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SE;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SI;
import cec.taxud.fiscalis.vies.common.vat.CheckVat_SK;
import cec.taxud.fiscalis.vies.common.vat.ValidationRoutine;

import java.util.HashMap;

public class EUNIFValidator
{
    /**
     * Reference for isNullVat: a number counts as null when it matches the start of this string,
     * which allows at most 13 zeros.
     */
    static final String NULVATSTRING = "0000000000000";

    /**
     * Each testVat method fixes the country code; GR has no such method and is reached only
     * through testCountryNif or validate.
     */
    public static boolean testVatAt(String vat)
    {
        return testCountryNif("AT", vat);
    }

    public static boolean testVatBe(String vat)
    {
        return testCountryNif("BE", vat);
    }

    public static boolean testVatDe(String vat)
    {
        return testCountryNif("DE", vat);
    }

    public static boolean testVatDk(String vat)
    {
        return testCountryNif("DK", vat);
    }

    public static boolean testVatEl(String vat)
    {
        return testCountryNif("EL", vat);
    }

    public static boolean testVatEs(String vat)
    {
        return testCountryNif("ES", vat);
    }

    public static boolean testVatFi(String vat)
    {
        return testCountryNif("FI", vat);
    }

    public static boolean testVatFr(String vat)
    {
        return testCountryNif("FR", vat);
    }

    public static boolean testVatGb(String vat)
    {
        return testCountryNif("GB", vat);
    }

    public static boolean testVatIe(String vat)
    {
        return testCountryNif("IE", vat);
    }

    public static boolean testVatIt(String vat)
    {
        return testCountryNif("IT", vat);
    }

    public static boolean testVatLu(String vat)
    {
        return testCountryNif("LU", vat);
    }
    public static boolean testVatNl(String vat)
    {
        return testCountryNif("NL", vat);
    }
    public static boolean testVatPt(String vat)
    {
        return testCountryNif("PT", vat);
    }
    public static boolean testVatSe(String vat)
    {
        return testCountryNif("SE", vat);
    }

    public static boolean testVatBg(String vat)
    {
        return testCountryNif("BG", vat);
    }

    public static boolean testVatCy(String vat)
    {
        return testCountryNif("CY", vat);
    }

    public static boolean testVatCz(String vat)
    {
        return testCountryNif("CZ", vat);
    }

    public static boolean testVatEe(String vat)
    {
        return testCountryNif("EE", vat);
    }

    public static boolean testVatHu(String vat)
    {
        return testCountryNif("HU", vat);
    }

    public static boolean testVatLt(String vat)
    {
        return testCountryNif("LT", vat);
    }

    public static boolean testVatLv(String vat)
    {
        return testCountryNif("LV", vat);
    }

    public static boolean testVatMt(String vat)
    {
        return testCountryNif("MT", vat);
    }

    public static boolean testVatPl(String vat)
    {
        return testCountryNif("PL", vat);
    }

    public static boolean testVatRo(String vat)
    {
        return testCountryNif("RO", vat);
    }

    public static boolean testVatSi(String vat)
    {
        return testCountryNif("SI", vat);
    }

    public static boolean testVatSk(String vat)
    {
        return testCountryNif("SK", vat);
    }

    /**
     * Filled once by the static block below. GR and EL point to the same CheckVat_EL instance, so
     * either code reaches one routine.
     */
    public final static HashMap VALIDATORS = new HashMap();

    static
    {
        VALIDATORS.put("AT", new CheckVat_AT());
        VALIDATORS.put("BE", new CheckVat_BE());
        VALIDATORS.put("DE", new CheckVat_DE());
        VALIDATORS.put("DK", new CheckVat_DK());
        VALIDATORS.put("GR", new CheckVat_EL());
        VALIDATORS.put("EL", VALIDATORS.get("GR"));
        VALIDATORS.put("ES", new CheckVat_ES());
        VALIDATORS.put("FI", 
                new CheckVat_FI() {

                    // Null, empty or all-zero numbers fail here; anything else goes on to
                    // CheckVat_FI.check.
                    public boolean check(String nifStr) {
                        if( isNullVat(nifStr)) return false;
                        return super.check(nifStr);
                    }                    
                });
        VALIDATORS.put("FR", new CheckVat_FR());
        VALIDATORS.put("GB", new CheckVat_GB());
        VALIDATORS.put("IE", new CheckVat_IE());
        VALIDATORS.put("IT", new CheckVat_IT());
        VALIDATORS.put("LU", 
                new CheckVat_LU()
                {
                    public boolean check(String uid)
                    {
                        if( isNullVat(uid)) return false;
                        return super.check(uid);
                    }
                });
        VALIDATORS.put("NL", new CheckVat_NL());
        VALIDATORS.put("PT", new CheckVat_PT());
        VALIDATORS.put("SE", new CheckVat_SE());
        VALIDATORS.put("BG", 
                new CheckVat_BG()
                {

                    public boolean check(String nifStr)
                    {
                        if( isNullVat(nifStr)) return false;
                        return super.check(nifStr);
                    }                    
                    
                });
        VALIDATORS.put("CY", new CheckVat_CY());
        VALIDATORS.put("CZ", new CheckVat_CZ());
        VALIDATORS.put("EE", new CheckVat_EE());
        VALIDATORS.put("HU", new CheckVat_HU());
        VALIDATORS.put("LT", new CheckVat_LT());
        VALIDATORS.put("LV", new CheckVat_LV());
        VALIDATORS.put("MT", new CheckVat_MT());
        VALIDATORS.put("PL", new CheckVat_PL());
        VALIDATORS.put("RO", new CheckVat_RO());
        VALIDATORS.put("SI", new CheckVat_SI());
        VALIDATORS.put("SK", new CheckVat_SK());
    }
    
    private static boolean isNullVat(String vat)
    {
        if( vat == null) return true;
        if(vat.length() == 0) return true;
        
        // regionMatches compares vat with the first vat.length() characters of NULVATSTRING, so
        // "000" is true and "0001" is false. Any input longer than 13 characters is false, because
        // the region runs past the end of NULVATSTRING.
        return vat.regionMatches(0,NULVATSTRING,0,vat.length());
    }

    public static boolean validate(String vat)
    {
        // Tries ever longer prefixes from the start, and the first one that is a key wins, with
        // the rest of the string checked. For "PT123456789" the prefixes "" and "P" miss and "PT"
        // hits, so CheckVat_PT checks "123456789". A number with no known prefix returns false; a
        // null number throws NullPointerException.
        for(int i = 0; i< vat.length(); i++)
        {
            String prefix = vat.substring(0,i);
            ValidationRoutine routine = (ValidationRoutine)VALIDATORS.get(prefix);
            if( routine != null) 
                return routine.check(vat.substring(i));
        }
        
        return false;
    }
    
    public static boolean testCountryNif(String country, String vat)
    {
        // Exact, case-sensitive lookup; an unknown code such as "pt" returns false without any
        // check.
        ValidationRoutine routine = (ValidationRoutine)VALIDATORS.get(country);
        if( routine == null) return false;
        return routine.check(vat);
    }

}
