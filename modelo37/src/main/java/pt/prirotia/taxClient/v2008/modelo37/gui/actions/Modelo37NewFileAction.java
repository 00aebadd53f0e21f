/*
 * Extends NewFileAction so that a new declaration gets exactly one form, a Rosto built from the
 * launch values. Those values are stored at construction and handed on unchanged each time
 * createNewDeclaration runs.
 */
package pt.prirotia.taxClient.v2008.modelo37.gui.actions;

import java.util.Map;

import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;
import pt.prirotia.taxClient.v2008.common.gui.actions.NewFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.SaveFileAction;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.data.DefaultRosto;

public class Modelo37NewFileAction extends NewFileAction {

    private Map initialValues;

    public Modelo37NewFileAction(Titleable parent, DeclaracaoTreeModel declaracao, SaveFileAction save, Map initialValues) {
        super(parent, declaracao, save);
        this.initialValues = initialValues;
    }

    /** Um Rosto novo, preenchido com os valores de arranque. */
    protected void createNewDeclaration() {
        // The launch values map is passed as it was received, null included, so DefaultRosto
        // decides how to seed the form from it.
        _declaracao.addForm(DeclaracaoModelo37Params.ROSTO_ID, new DefaultRosto(initialValues));
    }
}
