package pt.prirotia.taxClient.v2008.modelo37.opensoftreader;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.Rosto;
import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NameValue;

/**
 * Class to manipulate Opensoft data for form Modelo37
 * Classe para manipular dados Opensoft para o Modelo37
 * 
 */
public class Modelo37Opensoft 
{
    protected Declaracao _declaracao;
	protected Map _fileData = new HashMap();

    public Modelo37Opensoft(Declaracao declaracao)
    {
        _declaracao = declaracao;
    }
    
    /**
     * Reads a Opensoft string
     * Le uma mensagem Opensoft
     * 
     * @param opensoftString string in the form "name=value name2=value2 ..."
     */
    public void read(String opensoftString, Map initialValues)
    {
    	NameValue nv = new NameValue(opensoftString);
        read(nv, initialValues);
    }

    /**
     * Reads a NameValue instance
     * Le um NameValue
     * 
     * @param nv instance to get values from
     */
    public void read(NameValue nv, Map initialValues)
    {
    	Rosto rosto = new Rosto();
    	// The rosto record is parsed from the "RetIRS" value. Only the version field is consumed,
    	// and it must be empty or "01", otherwise InvalidMessageException is thrown.
    	getRegistoRosto().readFrom(
    			new VariableSizeReader(nv.getString("RetIRS")), rosto, _fileData);
    	if (rosto != null)
    		_declaracao.addForm(DeclaracaoModelo37Params.ROSTO_ID, rosto);

        // Id and modification date are set after the form is added, on every read.
        _declaracao.setId("Modelo37");
        _declaracao.setLastModificationDate(new DateTime());
    }

    /**
     * Writes to a instance of NameValue
     * Escreve para um NameValue
     * 
     * @param nv NameValue to write values to
     */
    public void writeToNv(NameValue nv)
    {
    	// The field is protected and can be reassigned, so a null map is replaced before it
    	// reaches writeTo.
    	if (_fileData == null)
    		_fileData = new HashMap();
    	
    	StringWriter sWriter = new StringWriter();
        // Integer.MAX_VALUE as the writer limit puts no practical cap on the output length.
        VariableSizeWriter varWriter = new VariableSizeWriter(sWriter, Integer.MAX_VALUE);
        // The record from getRegistoRosto is the _Full variant, whose three-argument writeTo emits
        // nothing, so "RetIRS" is written empty.
        getRegistoRosto().writeTo(varWriter, (Rosto)_declaracao.getForm(DeclaracaoModelo37Params.ROSTO_ID), _fileData);

        nv.addNameValue("RetIRS", sWriter.getBuffer().toString());
    }
    
    /**
     * A new record handler is created on every call. Subclasses override this to change the record
     * format for both read and write.
     */
    protected Modelo37OpensoftRegisto_Rosto getRegistoRosto()
    {
    	return new Modelo37OpensoftRegisto_Rosto_Full();
    }
}
