/*
 * Validates the cover sheet (Rosto) of a Modelo 37 declaration and returns how many errors it
 * found. Each check adds a DeclError code, with links to the offending fields, to the table that
 * owns the fields. validate() runs the header checks for tables 1 to 5, then the line tables Q06
 * and Q07, and finally a check that at least one line table has data. Line checks share two kinds
 * of state: linesMap, which detects duplicate lines, and the expected line counters
 * numLinhaQ06Actual and numLinhaQ07Actual. External per-line callers must set these counters
 * through initNumLinhaQ06/initNumLinhaQ07 before calling validate_Q06_Line or validate_Q07_Line.
 * The NIF database and SF lookups are optional and are injected through setters.
 */
package pt.prirotia.taxClient.v2008.modelo37.validator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.validator.Validator;
import pt.prirotia.taxClient.v2008.modelo37.app.Modelo37ApplicationParameters;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_6;
import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_7;
import pt.prirotia.taxClient.v2008.modelo37.util.DBNifValidator;
import pt.prirotia.taxClient.v2008.modelo37.util.SFValidator;
import pt.opensoft.field.NifValidator;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

public class Modelo37Validator extends Validator
{
	private static final MessageFormat LINK_LINHA_Q06 = new MessageFormat("Rosto.t6.lQ06_01.l{0}.fQ06_01.c{1}");
	private static final MessageFormat LINK_LINHA_Q07 = new MessageFormat("Rosto.t7.lQ07_01.l{0}.fQ07_01.c{1}");
	
	/**
	 * Optional collaborators set through the setters below; while either one is null, the matching
	 * check (C-codes for NIF, C02 for SF) always passes.
	 */
	private SFValidator sfValidator;
	private DBNifValidator dbNifValidator;
	
	/**
	 * Codes that a Q06 line may use when it names a beneficiary (column 07); any other code, or no
	 * code, raises E48.
	 */
	private static final int[] Q06_E13_CODES = { 5, 13, 14, 16, 17, 21, 22, 23, 24, 25, 26, 27, 28 };
	/**
	 * Codes that raise E49 when the declaration year is before 2015 and the system clock is still
	 * before 2016.
	 */
	private static final int[] Q06_E49_CODES = { 21, 22, 23, 24, 25, 26, 27, 28 };
	
	/**
	 * Used as a set of line keys, with every value null. validate_Q06 and validate_Q07 each
	 * replace it, so duplicates are only detected within one table. Per-line external calls keep
	 * adding to whatever map is current.
	 */
	private Map linesMap = new HashMap();
	
	/**
	 * Number of the next line expected for the Rosto.t6.lQ06_01 table.
	 * -1 while the counter is not initialized.
	 */
	private int numLinhaQ06Actual = -1;
	
	/**
	 * Number of the next line expected for the Rosto.t7.lQ07_01 table.
	 * -1 while the counter is not initialized.
	 */
	private int numLinhaQ07Actual = -1;
	
	/**
	 * Same as the two-argument constructor, with no initial values.
	 */
	public Modelo37Validator(Declaracao declaracao)
	{
		this(declaracao, null);
	}
	
	public Modelo37Validator(Declaracao declaration, Map initialValues)
	{
		super(declaration, initialValues);
	}
	
	/**
	 * Sets the starting line number for table Q06. This is meant to be invoked
	 * by other validators (such as SAX) that want to trigger the validation per
	 * line and not per table. 
	 * 
	 * @param numLinhaQ06
	 */
	public void initNumLinhaQ06(int numLinhaQ06)
	{
		// The counters go back to -1 only in clearLineCounters at the end of validate(). A second
		// call without a full validate() run in between therefore throws.
		if (this.numLinhaQ06Actual != -1)
		{
			throw new RuntimeException("NumLinhaQ06 j\u00e1 foi inicializado!");
		}
		
		this.numLinhaQ06Actual = numLinhaQ06;
	}
	
	/**
	 * Sets the starting line number for table Q07. This is meant to be invoked
	 * by other validators (such as SAX) that want to trigger the validation per
	 * line and not per table.
	 * 
	 * @param numLinhaQ07
	 */
	public void initNumLinhaQ07(int numLinhaQ07)
	{
		// Same rule as initNumLinhaQ06, but for the Q07 counter.
		if (this.numLinhaQ07Actual != -1)
		{
			throw new RuntimeException("NumLinhaQ07 j\u00e1 foi inicializado!");
		}
		
		this.numLinhaQ07Actual = numLinhaQ07;
	}
	
	/**
	 * Order matters: the counters must be ready before the Q06/Q07 line loops run, and they are
	 * reset afterwards so that a later external init is accepted. Each section's count is added to
	 * the total.
	 */
	public int validate()
	{
		// Without this step the counters would still be -1 while the loops pass index 0, and every
		// line would raise E95/E96.
		initLineCounters();
				
		int numErros = 0;
		Rosto rosto  = (Rosto) declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID);

		numErros = numErros + validate_Q01_Declarante(rosto);
		numErros = numErros + validate_Q02_Ano(rosto);
		numErros = numErros + validate_Q03_SF(rosto);
		numErros = numErros + validate_Q04_TOC(rosto);
		// Here the type is mandatory, so a missing value raises E07.
		numErros = numErros + validate_Q05_Tipo(rosto,true);
		numErros = numErros + validate_Q06(rosto);
		numErros = numErros + validate_Q07(rosto);
		numErros = numErros + validate_rosto_empty(rosto);
		
		// Puts both counters back to -1 so that initNumLinhaQ06/initNumLinhaQ07 can be called
		// again.
		clearLineCounters();
		
		return numErros;
	}
	
	private void initLineCounters()
	{
		// If both counters were set externally, they are kept. If either is unset, both start at
		// 0, matching the zero-based loop index in validate_Q06/validate_Q07.
		if (this.numLinhaQ06Actual == -1 || this.numLinhaQ07Actual == -1)
			this.numLinhaQ06Actual = this.numLinhaQ07Actual = 0;
	}
	
	private void clearLineCounters()
	{
		this.numLinhaQ06Actual = -1;
		this.numLinhaQ07Actual = -1;
	}

	/**
	 * Raises E99 when both line tables have no lines; lines that exist but are empty are handled
	 * per line (E98/E97).
	 */
	public int validate_rosto_empty(Rosto rosto)
	{
		int numErrors = 0;
		if (rosto.t6.lQ06_01.isEmpty() &&
			rosto.t7.lQ07_01.isEmpty())
		{
			rosto.addError(new DeclError("E99"));
			numErrors++;
		}
		return numErrors;
	}
	
	
	/**
	 * Valida se o Nif do declarante é válido
	 * 
	 * @param nif
	 * @return true se o Nif for válido
	 */
	public static boolean isNIFValid(long nif)
	{
		return NifValidator.validate(nif);
	}
	
	/**
	 * Declarant NIF. E01 (missing or bad check digit) and C01 (rejected by the NIF database) are
	 * exclusive, because the database is only consulted for a NIF that passes the format check.
	 * E02 and C02 are checked independently.
	 */
	public int validate_Q01_Declarante(Rosto rosto)
	{
		int numErrorsQ01 = 0;
				
		if (!rosto.t1.hasFQ01_Declarante || !isNifValid(rosto.t1.getFQ01_Declarante()))
		{
			rosto.t1.addError(new DeclError("E01",  new String[] { "Rosto.t1.fQ01_Declarante" }));

			numErrorsQ01++;
		}
		else
		{
			if (rosto.t1.hasFQ01_Declarante && !validateNif(rosto.t1.getFQ01_Declarante()))
			{
				rosto.t1.addError(new DeclError("C01", new String[] { }, new String[] {Long.toString(rosto.t1.getFQ01_Declarante())}));
	
				numErrorsQ01++;
			}
		}

		// The declarant NIF must start with one of the listed prefixes: for example 501234567
		// passes, while 123456789 raises E02.
		if (rosto.t1.hasFQ01_Declarante &&
			(!startsWith(rosto.t1.getFQ01_Declarante(), new String[] {"5", "6", "72", "90", "98", "99"})))
		{
			rosto.t1.addError(new DeclError("E02", new String[] {"Rosto.t1.fQ01_Declarante"}));

			numErrorsQ01++;
		}
		
		
		// C02 needs both the NIF and the tax office (SF). It is skipped when either is absent, or
		// when no SFValidator has been set.
		if (rosto.t3.hasFQ03_SF && rosto.t1.hasFQ01_Declarante && !validateSF(rosto.t1.getFQ01_Declarante(), rosto.t3.getFQ03_SF()))
		{
			rosto.t1.addError(new DeclError("C02", new String[] {}));
			numErrorsQ01++;
		}

		return numErrorsQ01;
	}

	public int validate_Q02_Ano(Rosto rosto)
	{
		// The upper limit for the declaration year comes from the current system date, so the
		// accepted range moves with the clock.
		long year = new DateTime().getYear();

		int numErrorsQ02 = 0;
		if (!rosto.t2.hasFQ02_Ano)
		{
			rosto.t2.addError(new DeclError("E04",  new String[] { "Rosto.t2.fQ02_Ano" }));

			numErrorsQ02++;
		}

		// The year must be in [2004, current year). For example, when the clock reads 2024, Ano
		// 2023 passes and 2024 raises E05.
		if (rosto.t2.hasFQ02_Ano && (rosto.t2.getFQ02_Ano() < 2004 || rosto.t2.getFQ02_Ano() >= year))
		{
			rosto.t2.addError(new DeclError("E05",  new String[] { "Rosto.t2.fQ02_Ano" }));

			numErrorsQ02++;
		}

		return numErrorsQ02;
	}

	public int validate_Q03_SF(Rosto rosto)
	{
		int numErrorsQ03 = 0;
		if (!rosto.t3.hasFQ03_SF)
		{
			rosto.t3.addError(new DeclError("E06",  new String[] { "Rosto.t3.fQ03_SF" }));

			numErrorsQ03++;
		}

		return numErrorsQ03;
	}

	/**
	 * The accountant NIF is optional. When present, E03 (bad check digit or prefix other than 1,
	 * 2, 3) and C03 (database rejection) are tested separately, so one value can raise both.
	 */
	public int validate_Q04_TOC(Rosto rosto)
	{
		int numErrorsQ04 = 0;
		if ((rosto.t4.hasFQ04_TOC) &&
			(!isNifValid(rosto.t4.getFQ04_TOC()) || !startsWith(rosto.t4.getFQ04_TOC(), new String[] {"1", "2", "3"})))
		{
			rosto.t4.addError(new DeclError("E03",  new String[] { "Rosto.t4.fQ04_TOC" }));

			numErrorsQ04++;
		}
		if (rosto.t4.hasFQ04_TOC && !validateNif(rosto.t4.getFQ04_TOC()))
		{
			rosto.t4.addError(new DeclError("C03", new String[] { }, new String[] {Long.toString(rosto.t4.getFQ04_TOC())}));

			numErrorsQ04++;
		}

		return numErrorsQ04;
	}

	/**
	 * obrigatorio decides whether a missing type counts as E07. A present value must be exactly 1
	 * or 2.
	 */
	public int validate_Q05_Tipo(Rosto rosto, boolean obrigatorio)
	{
		int numErrorsQ05 = 0;
		if ((!rosto.t5.hasFQ05_Tipo && obrigatorio) || (rosto.t5.hasFQ05_Tipo && (rosto.t5.getFQ05_Tipo() != 1 && rosto.t5.getFQ05_Tipo() != 2)))
		{
			rosto.t5.addError(new DeclError("E07",  new String[] { "Rosto.t5.fQ05_Tipo" }));

			numErrorsQ05++;
		}

		return numErrorsQ05;
	}

	/**
	 * Iterates the Q06 lines with a zero-based index, which becomes the lineNumber used in links
	 * and in the E95 sequence check.
	 */
	public int validate_Q06(Rosto rosto)
	{
		int numErrorsQ06 = 0;
		int numLinha = 0;
		
		//Refresh do mapa com as linhas existentes
		linesMap = new HashMap();
		
		if (!rosto.t6.lQ06_01.isEmpty())
		{
			for(Iterator it = rosto.t6.lQ06_01.iterator(); it.hasNext(); numLinha++)
			{
				Table_6.Line_Q06_01 l = (Table_6.Line_Q06_01)it.next();

				numErrorsQ06 = numErrorsQ06 + validate_Q06_Line(rosto, l, numLinha);
				
				// The cap is tested only after a whole line has been checked, so the returned
				// count can exceed VALIDATE_MAX_ERRORS by up to that line's errors.
				if (numErrorsQ06 >= Modelo37ApplicationParameters.VALIDATE_MAX_ERRORS)
					break;
			}
		}
		return numErrorsQ06;
	}
	
	/**
	 * Runs the column checks first and EndLine last. EndLine advances numLinhaQ06Actual, so
	 * calling it more than once per line would shift every later E95 comparison.
	 */
	public int validate_Q06_Line(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		int numErr = 0;
		
		numErr = numErr + validate_Q06_01_06(rosto, line, lineNumber);
		numErr = numErr + validate_Q06_01_07(rosto, line, lineNumber);
		numErr = numErr + validate_Q06_01_08(rosto, line, lineNumber);
		numErr = numErr + validate_Q06_01_09(rosto, line, lineNumber);
		numErr = numErr + validate_Q06_01_10(rosto, line, lineNumber);
		numErr = numErr + validate_Q06_01_EndLine(rosto, line, lineNumber); 
		
		return numErr;
	}
	
	/**
	 * Per-line checks that involve the whole line: emptiness (E98), duplicates within the table
	 * (E26) and the line sequence (E95).
	 */
	public int validate_Q06_01_EndLine(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_06" });
		String linkBeneficiario = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_07" });
		String linkCodigo = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_08" });
		String linkApolice = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_09" });
		
		if (line.isEmpty())
		{
			rosto.t6.addError(new DeclError("E98",  new String[] { linkNif }));
		
			numErr++;
		}
		// A key is built only when at least one of columns 06 to 09 has a value, so fully empty
		// lines never enter linesMap. The amount (column 10) is not part of the key: two lines
		// that differ only in amount count as duplicates.
		if (line.hasFQ06_01_06 || line.hasFQ06_01_07 || line.hasFQ06_01_08 || line.fQ06_01_09 != null)
		{
			String hashKey = "";
			hashKey += line.hasFQ06_01_06 ? Long.toString(line.getFQ06_01_06()) : "";
			hashKey += line.hasFQ06_01_07 ? Long.toString(line.getFQ06_01_07()) : "";
			hashKey += line.hasFQ06_01_08 ? Long.toString(line.getFQ06_01_08()) : "";
			hashKey += line.fQ06_01_09 != null ? line.getFQ06_01_09() : "";
	
			// The first occurrence of a key is recorded without error; each later line with the
			// same key raises E26.
			if (!linesMap.containsKey(hashKey))
				linesMap.put(hashKey, null);
			else
			{
				rosto.t6.addError(new DeclError("E26",  new String[] { linkNif, linkBeneficiario, linkCodigo, linkApolice }));
				numErr++;
			}
		}
		
		// E95 reports the expected number. The counter advances even on a mismatch, so with an
		// external start of 5, lines passed as 5, 6, 8 make the third line report 7, and the
		// counter then becomes 8 and continues from there.
		if (lineNumber != this.numLinhaQ06Actual)
		{
			rosto.t6.addError(new DeclError("E95",  new String[] { linkNif }, new String[] { String.valueOf(this.numLinhaQ06Actual) }));
			numErr++;
		}
		
		//Incrementar o numLinhaActual
		this.numLinhaQ06Actual++;
		
		return numErr;
	}
	
	/**
	 * The NIF (column 06) uses the same E09/C04 pairing as the declarant: database validation only
	 * happens after the format check passes. The prefix must be 1, 2 or 3 (E10).
	 */
	public int validate_Q06_01_06(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		String linkNif = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_06" });
	
		int numErr = 0;

		if (!line.hasFQ06_01_06 || !isNifValid(line.getFQ06_01_06()))
		{
			rosto.t6.addError(new DeclError("E09",  new String[] { linkNif }));

			numErr++;
		}
		else
		{
			if (line.hasFQ06_01_06 && !validateNif(line.getFQ06_01_06()))
			{
				rosto.t6.addError(new DeclError("C04", new String[] { }, new String[] {Long.toString(line.getFQ06_01_06())}));

				numErr++;
			}
		}
		
		if (line.hasFQ06_01_06 && !startsWith(line.getFQ06_01_06(), new String[] {"1", "2", "3"}))
		{
			rosto.t6.addError(new DeclError("E10",  new String[] { linkNif }));

			numErr++;
		}

		return numErr;
	}
	
	/**
	 * Every beneficiary check applies only when column 07 is filled. Filling it requires a NIF in
	 * column 06 (E13) and a code from Q06_E13_CODES (E48).
	 */
	public int validate_Q06_01_07(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		String linkBeneficiario = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_07" });
		String linkCodigo = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_08" });
		String linkNif = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_06" });
		
		int numErr = 0;


		if (line.hasFQ06_01_07 && !isNifValid(line.getFQ06_01_07()))
		{
			rosto.t6.addError(new DeclError("E11",  new String[] { linkBeneficiario }));

			numErr++;
		}

		if (line.hasFQ06_01_07 && !startsWith(line.getFQ06_01_07(), new String[] {"1", "2", "3"}))
		{
			rosto.t6.addError(new DeclError("E12",  new String[] { linkBeneficiario }));

			numErr++;
		}

		if (line.hasFQ06_01_07 && !line.hasFQ06_01_06)
		{
			rosto.t6.addError(new DeclError("E13",  new String[] { linkBeneficiario, linkNif }));

			numErr++;
		}

		if (line.hasFQ06_01_07 &&
			(!line.hasFQ06_01_08 || !arrayContains(Q06_E13_CODES, line.getFQ06_01_08())))
		{
			rosto.t6.addError(new DeclError("E48",  new String[] { linkBeneficiario, linkCodigo }));

			numErr++;
		}
		
		if (line.hasFQ06_01_07 && !validateNif(line.getFQ06_01_07()))
		{
			rosto.t6.addError(new DeclError("C05", new String[] { }, new String[] {Long.toString(line.getFQ06_01_07())}));

			numErr++;
		}

		return numErr;
	}
	
	/**
	 * Code checks for column 08. Several of them depend on the declaration year from table 2 and
	 * are skipped when that year is absent.
	 */
	public int validate_Q06_01_08(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		String linkNif    = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_06" });
		String linkCodigo = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_08" });
		int    systemYear = new DateTime().getYear();		
		
		int numErr = 0;

		// E15 is a code without a NIF, and E17 below is the reverse case. Between them, either
		// both fields are filled or neither is.
		if (line.hasFQ06_01_08 && !line.hasFQ06_01_06)
		{
			rosto.t6.addError(new DeclError("E15",  new String[] { linkCodigo, linkNif }));

			numErr++;
		}
		
		// E16: the code is not among the configured valid codes.
		numErr += validateQ6Codes(rosto, line, linkCodigo);
		
		if (!line.hasFQ06_01_08 && line.hasFQ06_01_06)
		{
			rosto.t6.addError(new DeclError("E17",  new String[] { linkCodigo }));

			numErr++;
		}
		
		// Code 11 is accepted only for the single declarant NIF written here. The check is skipped
		// when the declarant is missing.
		if (line.hasFQ06_01_08 && rosto.t1.hasFQ01_Declarante && line.getFQ06_01_08() == 11 &&
		    rosto.t1.getFQ01_Declarante() != 504863797L)
		{
			rosto.t6.addError(new DeclError("E41",  new String[] { linkCodigo, "Rosto.t1.fQ01_Declarante" }));

			numErr++;
		}

		// Codes 3 and 4 are rejected for years after 2010, while codes 16 and 18 (next check) are
		// rejected before 2011.
		if (line.hasFQ06_01_08 && (line.getFQ06_01_08() == 3 || line.getFQ06_01_08() == 4) &&
		    rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() > 2010)
		{
			rosto.t6.addError(new DeclError("E43",  new String[] { linkCodigo, "Rosto.t2.fQ02_Ano" }));

			numErr++;
		}
				
		if (line.hasFQ06_01_08 && (line.getFQ06_01_08() == 16 || line.getFQ06_01_08() == 18) &&
		   rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() < 2011)
		{
			rosto.t6.addError(new DeclError("E44",  new String[] { linkCodigo, "Rosto.t2.fQ02_Ano" }));

			numErr++;
		}
				
		// E49 applies only while the system year is below 2016, so it depends on both the declared
		// year and the clock.
		if (line.hasFQ06_01_08 && arrayContains(Q06_E49_CODES, line.getFQ06_01_08()) &&
		   rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() < 2015 && systemYear < 2016)
		{
			rosto.t6.addError(new DeclError("E49",  new String[] { linkCodigo }));

			numErr++;
		}
		
		return numErr;
	}
	
	/**
	 * Looks the code up among the values (not keys) of VALID_Q06_CODES, compared as decimal
	 * strings: for example, code 7 is matched against "7".
	 */
	public int validateQ6Codes(Rosto rosto, Table_6.Line_Q06_01 line, String linkCodigo)
	{
		int numErr = 0;
		if (line.hasFQ06_01_08 && !Modelo37ApplicationParameters.VALID_Q06_CODES.containsValue(Long.toString(line.getFQ06_01_08())))
		{
			rosto.t6.addError(new DeclError("E16",  new String[] { linkCodigo }));

			numErr++;
		}
		return numErr;
	}
	
	/**
	 * Policy number (column 09) rules, which depend on the code in column 08 and, for the
	 * required-policy cases, on the declaration year.
	 */
	public int validate_Q06_01_09(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkCodigo  = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_08" });
		String linkApolice = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_09" });
		
		// A policy counts as missing when it is empty or consists only of zeros: "000" becomes "
		// " and trims to empty, while "0012" becomes "12". Codes 3, 4 and 5 require it before 2011
		// (E20).
		if (line.hasFQ06_01_08 && (line.getFQ06_01_08() == 3 || line.getFQ06_01_08() == 4 || line.getFQ06_01_08() == 5) &&
		    (StringUtil.isEmpty(line.fQ06_01_09) || StringUtil.isEmpty(line.fQ06_01_09.replace('0', ' ').trim())) &&
		    rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() < 2011)
		{
			rosto.t6.addError(new DeclError("E20",  new String[] { linkApolice }));

			numErr++;
		}
		
		// From 2011 only codes 3 and 4 still require a policy (E46); code 5 no longer does.
		if (line.hasFQ06_01_08 && (line.getFQ06_01_08() == 3 || line.getFQ06_01_08() == 4) &&
			(StringUtil.isEmpty(line.fQ06_01_09) || StringUtil.isEmpty(line.fQ06_01_09.replace('0', ' ').trim())) &&
			rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() >= 2011)
		{
			rosto.t6.addError(new DeclError("E46",  new String[] { linkApolice }));

			numErr++;
		}
				
		// A non-empty policy is allowed only with codes 3, 4, 5, 6, 16 or 17; any other code
		// raises E21. A policy with no code at all raises E22.
		if (!StringUtil.isEmpty(line.fQ06_01_09) && line.hasFQ06_01_08 && 
			line.getFQ06_01_08() != 3 && line.getFQ06_01_08() != 4 &&
			line.getFQ06_01_08() != 5 && line.getFQ06_01_08() != 6 &&
			line.getFQ06_01_08() != 16 && line.getFQ06_01_08() != 17)
		{
			rosto.t6.addError(new DeclError("E21",  new String[] { linkCodigo, linkApolice }));

			numErr++;
		}

		if (!StringUtil.isEmpty(line.fQ06_01_09) && !line.hasFQ06_01_08)
		{
			rosto.t6.addError(new DeclError("E22",  new String[] { linkApolice, linkCodigo }));

			numErr++;
		}

		return numErr;
	}

	/**
	 * Amount (column 10): a zero amount raises E23. The amount and the NIF must be filled together
	 * (E24 and E25).
	 */
	public int validate_Q06_01_10(Rosto rosto, Table_6.Line_Q06_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif   = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_06" });
		String linkValor = LINK_LINHA_Q06.format(new Object[] { Long.toString(lineNumber), "Q06_01_10" });
		
		if (line.hasFQ06_01_10 && line.getFQ06_01_10() == 0)
		{
			rosto.t6.addError(new DeclError("E23",  new String[] { linkValor }));

			numErr++;
		}

		if (line.hasFQ06_01_10 && !line.hasFQ06_01_06)
		{
			rosto.t6.addError(new DeclError("E24",  new String[] { linkValor, linkNif }));

			numErr++;
		}

		if (!line.hasFQ06_01_10 && line.hasFQ06_01_06)
		{
			rosto.t6.addError(new DeclError("E25",  new String[] { linkValor }));

			numErr++;
		}

		return numErr;
	}


	/**
	 * Same loop and error cap as validate_Q06. Replacing linesMap here means Q06 keys never
	 * collide with Q07 keys.
	 */
	public int validate_Q07(Rosto rosto)
	{
		int numErrorsQ07 = 0;
		int numLinha = 0;
				
		//Refresh do mapa com as linhas existentes
		linesMap = new HashMap();
				
		if (!rosto.t7.lQ07_01.isEmpty())
		{
			for(Iterator it = rosto.t7.lQ07_01.iterator(); it.hasNext(); numLinha++)
			{
				Table_7.Line_Q07_01 l = (Table_7.Line_Q07_01)it.next();

				numErrorsQ07 = numErrorsQ07 + validate_Q07_Line(rosto, l, numLinha);
				if (numErrorsQ07 >= Modelo37ApplicationParameters.VALIDATE_MAX_ERRORS)
					break;
			}
		}

		return numErrorsQ07;
	}
	
	public int validate_Q07_Line(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;

		numErr += validate_Q07_01_11(rosto, line, lineNumber);
		numErr += validate_Q07_01_12(rosto, line, lineNumber);
		numErr += validate_Q07_01_13(rosto, line, lineNumber);
		numErr += validate_Q07_01_14(rosto, line, lineNumber);
		numErr += validate_Q07_01_15(rosto, line, lineNumber);
		numErr += validate_Q07_01_EndLine(rosto, line, lineNumber);

		return numErr;
	}

	/**
	 * Q07 counterpart of validate_Q06_01_EndLine. Here the duplicate check (E40) runs before the
	 * emptiness check (E97), which only changes the order in which errors are added.
	 */
	public int validate_Q07_01_EndLine(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;

		String linkNif    = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_11" });
		String linkCodigo = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_12" });
		String linkApolice = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_13" });
		String linkAno = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_14" });
		
		// The key uses columns 11 to 14 and leaves out the amount (column 15), so lines that
		// differ only in amount count as duplicates.
		if (line.hasFQ07_01_11 || line.hasFQ07_01_12 || line.fQ07_01_13 != null || line.hasFQ07_01_14)
		{
			String hashKey = "";
			hashKey += line.hasFQ07_01_11 ? Long.toString(line.getFQ07_01_11()) : "";
			hashKey += line.hasFQ07_01_12 ? Long.toString(line.getFQ07_01_12()) : "";
			hashKey += line.fQ07_01_13 != null ? line.getFQ07_01_13() : "";
			hashKey += line.hasFQ07_01_14 ? Long.toString(line.getFQ07_01_14()) : "";
	
			if (!linesMap.containsKey(hashKey))
				linesMap.put(hashKey, null);
			else
			{
				rosto.t7.addError(new DeclError("E40",  new String[] { linkNif, linkCodigo, linkApolice, linkAno }));
				numErr++;
			}
		}
		
		if (line.isEmpty())
		{
			rosto.t7.addError(new DeclError("E97",  new String[] { linkNif }));
		
			numErr++;
		}
		
		// Same sequence rule as E95, using the Q07 counter; the counter advances on every call.
		if (lineNumber != this.numLinhaQ07Actual)
		{
			rosto.t7.addError(new DeclError("E96",  new String[] { linkNif }, new String[] { String.valueOf(this.numLinhaQ07Actual) }));
			numErr++;
		}
		
		//Incrementar o numLinhaActual
		this.numLinhaQ07Actual++;
		
		return numErr;
	}
	
	/**
	 * Q07 NIF: E27 and C06 are exclusive in the same way as E09/C04, and the prefix must be 1, 2
	 * or 3 (E28).
	 */
	public int validate_Q07_01_11(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_11" });
		if (!line.hasFQ07_01_11 || !isNifValid(line.getFQ07_01_11()))
		{
			rosto.t7.addError(new DeclError("E27",  new String[] { linkNif }));

			numErr++;
		}
		else
		{
			if (line.hasFQ07_01_11 && !validateNif(line.getFQ07_01_11()))
			{
				rosto.t7.addError(new DeclError("C06", new String[] { }, new String[] {Long.toString(line.getFQ07_01_11())}));

				numErr++;
			}
		}

		if (line.hasFQ07_01_11 && !startsWith(line.getFQ07_01_11(), new String[] {"1", "2", "3"}))
		{
			rosto.t7.addError(new DeclError("E28",  new String[] { linkNif }));

			numErr++;
		}
		
		return numErr;
	}
	
	/**
	 * Code and NIF must be filled together (E29 and E31). E30 is checked between them through the
	 * configured code list.
	 */
	public int validate_Q07_01_12(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif    = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_11" });
		String linkCodigo = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_12" });
		
		if (line.hasFQ07_01_12 && !line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E29", new String[] { linkCodigo, linkNif }));

			numErr++;
		}
		
		numErr += validateQ7Codes(rosto, line, linkCodigo);
		
		if (!line.hasFQ07_01_12 && line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E31", new String[] { linkCodigo }));

			numErr++;
		}

		// Code 12 is refused for years before 2008, and codes 19 and 20 (next check) for years
		// before 2011. Both checks are skipped when the year is missing.
		if (line.hasFQ07_01_12 && line.getFQ07_01_12() == 12 &&
			rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() < 2008)
		{
			rosto.t7.addError(new DeclError("E42",  new String[] { linkCodigo }));

			numErr++;
		}
		
		if (line.hasFQ07_01_12 && (line.getFQ07_01_12() == 19 || line.getFQ07_01_12() == 20) &&
		rosto.t2.hasFQ02_Ano && rosto.t2.getFQ02_Ano() < 2011)
		{
			rosto.t7.addError(new DeclError("E45",  new String[] { linkCodigo }));

			numErr++;
		}

		return numErr;
	}
	
	/**
	 * Same lookup as validateQ6Codes, against the values of VALID_Q07_CODES.
	 */
	public int validateQ7Codes(Rosto rosto, Table_7.Line_Q07_01 line, String linkCodigo)
	{
		int numErr = 0;
		
		if (line.hasFQ07_01_12 && !Modelo37ApplicationParameters.VALID_Q07_CODES.containsValue(Long.toString(line.getFQ07_01_12())))
		{
			rosto.t7.addError(new DeclError("E30", new String[] { linkCodigo }));

			numErr++;
		}
		
		return numErr;
	}
	
	public int validate_Q07_01_13(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkApolice = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_13" });
		String linkCodigo = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_12" });

		// Codes 8 and 19 always require a policy that is not blank or all zeros, whatever the
		// year.
		if (line.hasFQ07_01_12 && (line.getFQ07_01_12() == 8 || line.getFQ07_01_12() == 19) &&
		    (StringUtil.isEmpty(line.fQ07_01_13) || StringUtil.isEmpty(line.getFQ07_01_13().replace('0', ' ').trim())))
		{
			rosto.t7.addError(new DeclError("E32",  new String[] { linkApolice }));

			numErr++;
		}
		
		// A policy with no code raises E33.
		if (!StringUtil.isEmpty(line.fQ07_01_13) && !line.hasFQ07_01_12)
		{
			rosto.t7.addError(new DeclError("E33",  new String[] { linkApolice, linkCodigo }));

			numErr++;
		}

		return numErr;		
	}

	public int validate_Q07_01_14(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_11" });
		String linkAno = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_14" });


		// The year in column 14 must lie in [1989, declaration year]; when the declaration year is
		// missing, only the lower bound applies. For example, with Ano 2010, a value of 2011
		// raises E34.
		if (line.hasFQ07_01_14 && (line.getFQ07_01_14() < 1989 || (rosto.t2.hasFQ02_Ano && line.getFQ07_01_14() > rosto.t2.getFQ02_Ano())))
		{
			rosto.t7.addError(new DeclError("E34",  new String[] { linkAno }));

			numErr++;
		}
		if (line.hasFQ07_01_14 && !line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E35",  new String[] { linkAno, linkNif }));

			numErr++;
		}
		if (!line.hasFQ07_01_14 && line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E36",  new String[] { linkAno }));

			numErr++;
		}

		return numErr;
	}

	/**
	 * Same three amount rules as column 10 of Q06: not zero, and filled together with the NIF.
	 */
	public int validate_Q07_01_15(Rosto rosto, Table_7.Line_Q07_01 line, long lineNumber)
	{
		int numErr = 0;
		
		String linkNif   = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_11" });
		String linkValor = LINK_LINHA_Q07.format(new Object[] { Long.toString(lineNumber), "Q07_01_15" });
		
		if (line.hasFQ07_01_15 && line.getFQ07_01_15() == 0)
		{
			rosto.t7.addError(new DeclError("E37",  new String[] { linkValor }));

			numErr++;
		}

		if (line.hasFQ07_01_15 && !line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E38",  new String[] { linkValor, linkNif }));

			numErr++;
		}

		if (!line.hasFQ07_01_15 && line.hasFQ07_01_11)
		{
			rosto.t7.addError(new DeclError("E39",  new String[] { linkValor }));

			numErr++;
		}
	
		return numErr;
	}

	
	// ---------------------------------------------------------------------------
	// Utility methods
	// ---------------------------------------------------------------------------
	
	/**
	 * Verifica se value está presente no array values. Serve para efectuar validações em que existam índices
	 * representados por números.
	 * @param value Valor a validar se existe no array values
	 * @param values Valores onde procurar value
	 * @return true se value existir em values
	 */
	public static boolean in(int value, int[] values)
	{
		// Linear search over the array; a null or empty array gives false.
		if (values == null || values.length == 0) return false;
		
		for (int i=0; i <values.length;i++)
		{
			final int valueInArray = values[i];
			if (value==valueInArray) return true;
		}
		return false;
	}

	public static boolean startsWith(long number, String[] values)
	{
		// Compares the decimal form of the number: 123456789 with {"1","2","3"} gives true.
		return startsWith(String.valueOf(number), values);
	}
	
	public static boolean startsWith(String str, String[] values)
	{
		// Returns true on the first matching prefix; an empty values array gives false.
		for (int i = 0; i < values.length; i++)
		{
			String startingChars = values[i];
			if (str.startsWith(startingChars))
				return true;
		}
		return false;
	}

	public static boolean isChecked(String field)
	{
		// Only the exact, case-sensitive "S" counts as checked; null gives false.
		return field != null && field.equals("S");
	}

	public void setDbNifValidator(DBNifValidator dbNifValidator)
	{
		this.dbNifValidator = dbNifValidator;
	}

	public void setSfValidator(SFValidator sfValidator)
	{
		this.sfValidator = sfValidator;
	}

	private boolean validateSF(long nif, long sf)
	{
		// The SF is passed to the lookup as a decimal string and the NIF as a long.
		if (sfValidator == null) return true;
		
		return sfValidator.hasNif(Long.toString(sf), nif);
	}
	
	private boolean validateNif(long nif)
	{
		// With no database validator set, every NIF passes, so C01 and C03 to C06 cannot occur.
		if (dbNifValidator == null) return true;
	
		return dbNifValidator.validate(nif);
	}
	
	/**
	 * Same linear search as in(), without the null check on the array.
	 */
	private boolean arrayContains(int[] array, int number)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == number)
				return true;
		}
		
		return false;
	}

}
