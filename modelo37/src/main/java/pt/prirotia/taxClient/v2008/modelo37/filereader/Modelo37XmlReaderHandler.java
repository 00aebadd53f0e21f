/*
 * Turns parsed XML elements into Modelo 37 form objects and registers each on the Declaracao, as
 * the first handler of the chain in Modelo37File.read. Form class names are resolved through the
 * application parameters, and form identifiers through DeclaracaoModelo37Params.IDS_MAP.
 */
package pt.prirotia.taxClient.v2008.modelo37.filereader;

import java.util.Map;

import pt.prirotia.taxClient.common.util.TaxClientXmlReaderHandler;
import pt.prirotia.taxClient.common.util.XmlProcessorHandler;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.data.FormId;
import pt.prirotia.taxClient.v2008.modelo37.app.Modelo37ApplicationParameters;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;

public class Modelo37XmlReaderHandler extends TaxClientXmlReaderHandler {

    private Map formIds;
    private Declaracao declaracao;

    public Modelo37XmlReaderHandler(String dataPackageName, Declaracao declaracao) {
        this(null, true, dataPackageName, declaracao);
    }

    public Modelo37XmlReaderHandler(XmlProcessorHandler handler, boolean stopChainOnError, String dataPackageName, Declaracao declaracao) {
        super(handler, stopChainOnError, dataPackageName);
        this.declaracao = declaracao;
        this.formIds = DeclaracaoModelo37Params.IDS_MAP;
    }

    @Override
    protected void addFormToDeclaration(String qName) {
        // dataId and data are inherited fields; a non-null dataId is appended to the element name
        // before the IDS_MAP lookup, so qName "Rosto" with dataId "2" looks up "Rosto2".
        String formId = dataId != null ? qName + dataId : qName;

        declaracao.addForm((FormId) formIds.get(formId), data);
    }

    @Override
    protected String getFormClassName(String formName) {
        // A property named modelo37.form.mapping.<formName> overrides the class name; without one,
        // the form name is returned unchanged, so "Rosto" stays "Rosto".
        Modelo37ApplicationParameters appParams = Modelo37ApplicationParameters.getInstance();
        return appParams.getString("modelo37.form.mapping." + formName, formName);
    }

    @Override
    protected String getSeparator() {
        return "<br>";
    }
}
